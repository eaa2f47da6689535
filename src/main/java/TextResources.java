/**
 * Holds the program's display text as public static fields, almost all of them String arrays
 * written as Unicode escapes with a few plain ASCII pieces. The class has no methods, so callers
 * choose text only by field and index. The fields are not final, so any code can replace an array
 * or one of its elements, and every later reader sees the change because all readers share the one
 * static copy. An index outside 0 to length minus one throws ArrayIndexOutOfBoundsException, so
 * each array's length is the bound its callers must keep.
 */
public final class TextResources {
    /**
     * Seven entries, so the valid indices run from 0 to 6.
     */
    public static String[] menuLabels = new String[]{
        "\u9000\u51fa",
        "\u9009\u9879",
        "\u5173\u4e8e",
        "\u5f97\u5206",
        "\u8bf4\u660e",
        "\u5956\u54c1",
        "\u5f00\u59cb"
    };
    /**
     * Three entries; scoreTitles repeats these same three strings in reverse order at its indices
     * 1 to 3.
     */
    public static String[] gameTitles = new String[]{
        "\u751f\u5b58\u9a6c\u62c9\u677e",
        "\u667a\u529b\u5927\u51b2\u6d6a",
        "\u8ff7\u9898\u521d\u63a2"
    };
    /**
     * Five entries; for i from 0 to 3, endModeMessages[i] begins with modeNames[4 - i], and
     * difficultyNames holds the first two characters of indices 4, 3 and 2.
     */
    public static String[] modeNames = new String[]{
        "\u91cd\u65b0\u4f53\u9a8c",
        "\u7279\u6b8a\u6a21\u5f0f",
        "\u56f0\u96be\u6a21\u5f0f",
        "\u4e2d\u7b49\u6a21\u5f0f",
        "\u7b80\u5355\u6a21\u5f0f"
    };
    /**
     * Three entries; index 1 holds the same string as operationNames[0].
     */
    public static String[] helpTopics = new String[]{
        "\u4f7f\u7528\u89c4\u5219",
        "\u64cd\u4f5c\u65b9\u6cd5",
        "\u6e38\u620f\u63cf\u8ff0"
    };
    /**
     * Holds the same two strings as noYesAnswers but in the opposite order, so yesNoAnswers[0]
     * equals noYesAnswers[1].
     */
    public static String[] yesNoAnswers = new String[]{
        "\u662f",
        "\u5426"
    };
    /**
     * Reverses yesNoAnswers, so code that swaps one array for the other must also swap its index
     * or the chosen answer flips.
     */
    public static String[] noYesAnswers = new String[]{
        "\u5426",
        "\u662f"
    };
    /**
     * Eighteen short fragments in a fixed order; the ASCII key lists such as "2,4,6,8:" sit in
     * their own element, with their text in the element right after, so such pairs must be moved
     * together.
     */
    public static String[] ruleLines = new String[]{
        "\u53ea\u6709\u5f53\u77e9\u5f62\u6216",
        "\u6b63\u65b9\u5f62\u662f\u5355\u4e00",
        "\u989c\u8272\u624d\u4f1a\u4ece\u5c4f",
        "\u5e55\u4e0a\u6d88\u5931",
        "\u901a\u8fc7\u5b89\u6392\u5185\u88e4",
        "\u5148\u751f\u7ed9\u4f60\u7684\u56fe",
        "\u5f62\u6d88\u9664\u5c3d\u53ef\u80fd",
        "\u591a\u7684\u5f62\u72b6",
        "\u6bcf\u4e00\u9053\u9898\u76ee\u6709",
        "\u4e0d\u540c\u7684\u7a8d\u95e8",
        "2,4,6,8:",
        "\u79fb\u52a8",
        "5:\u786e\u5b9a",
        "1,3,7,9:",
        "\u8f6c\u52a8",
        "\u5982\u679c\u4e0d\u662f\u540c\u4e00",
        "\u79cd\u989c\u8272\u7684\u8bdd\u53ef",
        "\u4ee5\u53e0\u8d77\u6765."
    };
    /**
     * The only field that is a single String rather than an array, so it is read directly and not
     * by index.
     */
    public static String rulesTitle = "\u6e38\u620f\u89c4\u5219";
    /**
     * Two entries; index 0 holds the same string as attemptSuffix[0], and the two arrays differ
     * only at index 1.
     */
    public static String[] levelPrefix = new String[]{
        "\u7b2c",
        "\u5173"
    };
    /**
     * Three entries matching the first two characters of modeNames[4], modeNames[3] and
     * modeNames[2], in that order.
     */
    public static String[] difficultyNames = new String[]{
        "\u7b80\u5355",
        "\u4e2d\u7b49",
        "\u56f0\u96be"
    };
    public static String[] attemptSuffix = new String[]{
        "\u7b2c",
        "\u6b21"
    };
    /**
     * Eight entries that alternate between just two distinct strings, so the text depends only on
     * whether the index is even or odd: index 5 gives the same text as index 1, and index 6 the
     * same as index 0.
     */
    public static String[] congratsMessages = new String[]{
        "\u8bf7\u7ee7\u7eed\u52aa\u529b",
        "\u606d\u559c\u4f60\u6210\u529f\u4e86",
        "\u8bf7\u7ee7\u7eed\u52aa\u529b",
        "\u606d\u559c\u4f60\u6210\u529f\u4e86",
        "\u8bf7\u7ee7\u7eed\u52aa\u529b",
        "\u606d\u559c\u4f60\u6210\u529f\u4e86",
        "\u8bf7\u7ee7\u7eed\u52aa\u529b",
        "\u606d\u559c\u4f60\u6210\u529f\u4e86"
    };
    /**
     * Nine fragments kept in reading order.
     */
    public static String[] storyLines = new String[]{
        "\u8fd9\u4e2a\u7a7f\u957f\u7b52\u88e4\u7684\u5bb6\u4f19",
        "\u5c31\u662f\u5185\u88e4\u5148\u751f\uff0c\u4e00\u4e2a",
        "\u5185\u8863\u8bbe\u8ba1\u5e08\u3002\u4ed6\u603b\u662f",
        "\u628a\u521b\u610f\u80e1\u4e71\u5730\u6254\u51fa\u6765",
        "\u8ba9\u6211\u4eec\u5927\u4f24\u8111\u7b4b\u3002\u8fd9",
        "\u662f\u4e2a\u4ee4\u4eba\u773c\u82b1\u7f2d\u4e71\u7684",
        "\u6e38\u620f\uff0c\u9700\u8981\u7684\u4e0d\u4ec5\u662f",
        "\u667a\u6167\uff0c\u66f4\u662f\u5bf9\u4f53\u529b\u3001",
        "\u610f\u5fd7\u7684\u8003\u9a8c\uff01"
    };
    /**
     * Seven entries; indices 1, 3, 4 and 5 begin with the plain key text "2,4,6,8:", "1,3,7,9:",
     * "5:" and "*:".
     */
    public static String[] operationNames = new String[]{
        "\u64cd\u4f5c\u65b9\u6cd5",
        "2,4,6,8:",
        "\u79fb\u52a8\u62fc\u56fe",
        "1,3,7,9:\u8f6c\u52a8\u62fc\u56fe",
        "5:\u786e\u5b9a",
        "*:\u5e2e\u52a9",
        ""
    };
    /**
     * Four entries; index 0 stands alone, and scoreTitles[i] equals gameTitles[3 - i] for i from 1
     * to 3, so scoreTitles[1] is gameTitles[2].
     */
    public static String[] scoreTitles = new String[]{
        "\u5f97\u5206",
        "\u8ff7\u9898\u521d\u63a2",
        "\u667a\u529b\u5927\u51b2\u6d6a",
        "\u751f\u5b58\u9a6c\u62c9\u677e"
    };
    /**
     * Twenty-six entries mixing escaped text and plain ASCII, with some items split over
     * consecutive elements; order is the only structure, so inserting or removing one entry shifts
     * every later index.
     */
    public static String[] creditLines = new String[]{
        "\u5ba2\u670d\u7535\u8bdd:",
        "555-0100",
        "\u5ba2\u670d EMAIL",
        "support@",
        "mail.example",
        "\u5185\u88e4\u5148\u751f\u624b\u673a\u7248\u662f",
        "\u7531ACME\u516c\u53f8\u5f00\u53d1\u7684\u4e00",
        "\u6b3e\u6e38\u620f\u79fb\u690d\u800c\u6765.",
        "\u7531Globex\u516c\u53f8",
        "2005\u5e74\u51fa\u54c1.",
        "Globex\u516c\u53f8\u7f51\u7ad9:",
        "www.publisher.example",
        "Initech\u516c\u53f8\u7248\u6743\u6240\u6709.",
        "\u5236\u4f5c\u4eba\u5458",
        "\u7a0b\u5e8f\u5458:",
        "Alex Martin",
        "\u7f8e\u5de5:",
        "Sam Porter",
        "\u7b56\u5212:",
        "Jordan Lee",
        "\u6d4b\u8bd5:",
        "Chris Taylor",
        "\u4ea7\u54c1\u7ecf\u7406:",
        "Pat Morgan",
        "\u51fa\u54c1\u4eba:",
        "Robin Hayes"
    };
    /**
     * Five entries; index 0 begins with modeNames[4], index 3 begins with modeNames[1], and the
     * last entry equals gameTitles[2].
     */
    public static String[] endModeMessages = new String[]{
        "\u7b80\u5355\u6a21\u5f0f\u7ed3\u675f",
        "\u4e2d\u7b49\u6a21\u5f0f\u7ed3\u675f",
        "\u56f0\u96be\u6a21\u5f0f\u7ed3\u675f",
        "\u7279\u6b8a\u6a21\u5f0f\u7ed3\u675f",
        "\u8ff7\u9898\u521d\u63a2"
    };
    /**
     * Two entries, so the valid indices are 0 and 1.
     */
    public static String[] attemptHintSuffixes = new String[]{
        "\u6b21\u5c1d\u8bd5",
        "\u6b21\u5e2e\u52a9"
    };
    /**
     * Four fragments that must stay in this order.
     */
    public static String[] victoryParts = new String[]{
        "\u606d\u559c\u4f60",
        "\u4f60\u5df2\u7ecf",
        "\u8d62\u5f97\u4e00",
        "\u5c0a\u94dc\u50cf"
    };
    /**
     * Fifteen entries, with indices 0 to 14.
     */
    public static String[] puzzleShapeNames = new String[]{
        "\u7b80\u5355",
        "\u590d\u5199",
        "\u65cb\u8f6c",
        "\u5706\u73af",
        "\u52a8\u8111\u7b4b",
        "\u56db\u4f4d",
        "\u5341\u5b57\u5f62",
        "\u591a\u65af\u8482\u514b",
        "\u706b\u8f66",
        "\u6212\u6307",
        "\u623f\u5b50",
        "\u9634\u9633",
        "\u732a",
        "\u8fea\u65af\u79d1",
        "U\u578b\u5f2f"
    };
    /**
     * Twenty entries, with indices 0 to 19.
     */
    public static String[] trapNames = new String[]{
        "\u95ed\u9501",
        "\u706b\u7bad",
        "\u5e73\u5206",
        "\u94c1\u9524",
        "\u7bad\u5934",
        "\u6ed1\u677f",
        "\u673a\u5668\u4eba",
        "\u8fc2\u56de\u524d\u8fdb",
        "\u65af\u6d3e\u6d1b",
        "\u9ec4\u8272\u6f5c\u8247",
        "\u5438\u5c18\u5668",
        "\u6c7d\u8f66",
        "\u8003\u7531\u7b2c",
        "\u8759\u8760",
        "\u5c0f\u9e21",
        "\u5973\u4eba",
        "\u6d77\u9f9f\u7403",
        "\u94c1\u94f2",
        "\u5b9a\u4f4d",
        "\u56db\u4e2a\u7bad\u5934"
    };
    /**
     * Twenty entries; index 2 is the plain ASCII letter "H".
     */
    public static String[] iconNames = new String[]{
        "\u95ee\u53f7",
        "\u4e0b\u6c34\u9053",
        "H",
        "\u6d77\u8c5a",
        "\u5929\u4f7f",
        "\u732b\u5934\u9e70",
        "\u5c0f\u516c\u9e21",
        "\u9e1f\u7b3c",
        "\u53cd\u5411",
        "\u98de\u673a",
        "\u718a",
        "\u523a\u732c",
        "\u8349\u8393",
        "\u7267\u573a",
        "\u624b\u673a",
        "\u6559\u5802",
        "\u8336\u58f6",
        "\u7a3b\u8349\u4eba",
        "\u8717\u725b",
        "\u5934\u50cf"
    };
    /**
     * Ten entries; index 4 begins with the ASCII digit 2.
     */
    public static String[] vehicleNames = new String[]{
        "\u5e06\u8239",
        "\u98de\u8239",
        "\u9a6c\u8f66",
        "\u4eba\u5934",
        "2\u4e2a\u7bad\u5934",
        "\u732b\u5934\u9e70",
        "\u540a\u8f66",
        "\u97f3\u7b26",
        "\u846b\u82a6",
        "\u5154\u5b50"
    };
    /**
     * Four fragments kept in order.
     */
    public static String[] hintLines = new String[]{
        "\u5e2e\u52a9\u5728\u624b,\u6211\u77e5\u9053",
        "\u63ed\u5f00\u8ff7\u9898\u7684\u597d\u65b9\u6cd5.",
        "\u4e5f\u8bb8\u6211\u5e94\u8be5\u7ed9\u4e00\u4e9b",
        "\u6697\u793a."
    };
    /**
     * Two fragments; the second contains the same "*" key that operationNames[5] lists.
     */
    public static String[] helpLines = new String[]{
        "\u6211\u53ea\u80fd\u5728\u5f00\u59cb\u7ed9\u4f60",
        "\u5e2e\u52a9,\u9700\u8981\u6211\u8bf7\u6309*."
    };
    /**
     * Four entries, with indices 0 to 3.
     */
    public static String[] tutorialLines = new String[]{
        "\u653e\u4e0b\u8fd9\u7247\u540e\u6211\u5c06",
        "\u544a\u8bc9\u4f60\u662f\u5426\u6b63\u786e",
        "\u6211\u6f14\u793a\u4e00\u4e0b\u8be5\u653e\u5230\u54ea\u513f",
        "\u5e94\u8be5\u653e\u5230\u8fd9\u91cc"
    };
}
