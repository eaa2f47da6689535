/**
 * Text strings used by the game screens.
 */
public final class TextStrings {

    // ======== Main menu items ========
    public static String[] menuItems = new String[]{"退出", "选项", "关于", "得分", "说明", "奖品", "开始"};

    // ======== Game titles ========
    public static String[] gameTitles = new String[]{"生存马拉松", "智力大冲浪", "迷题初探"};

    // ======== Menu and dialog options ========
    public static String[] modeLabels = new String[]{"重新体验", "特殊模式", "困难模式", "中等模式", "简单模式"};
    public static String[] helpSections = new String[]{"使用规则", "操作方法", "游戏描述"};
    /**
     * yesNo and noYes hold the same two words in opposite order. Index 0 means yes in one array
     * and no in the other, so a caller must read the array that matches its index order.
     */
    public static String[] yesNo = new String[]{"是", "否"};
    public static String[] noYes = new String[]{"否", "是"};

    // ======== Gameplay hint text ========
    public static String[] hintLines = new String[]{
        "只有当矩形或", "正方形是单一", "颜色才会从屏", "幕上消失",
        "通过安排内裤", "先生给你的图", "形消除尽可能", "多的形状",
        "每一道题目有", "不同的窍门", "2,4,6,8:", "移动", "5:确定",
        "1,9:", "转动", "如果不是同一", "种颜色的话可", "以叠起来."
    };

    // ======== Rules, level and help text ========
    public static String rulesTitle = "游戏规则";
    public static String[] levelPrefix = new String[]{"第", "关"};
    public static String[] difficultyNames = new String[]{"简单", "中等", "困难"};
    public static String[] timesSuffix = new String[]{"第", "次"};
    /**
     * The entries alternate between two messages, so only the parity of the index decides which
     * text is shown. Even indices give the first message and odd indices the second.
     */
    public static String[] resultMessages = new String[]{
        "请继续努力", "恭喜你成功了", "请继续努力", "恭喜你成功了",
        "请继续努力", "恭喜你成功了", "请继续努力", "恭喜你成功了"
    };
    /**
     * HelpScreen draws the story from TextResources.storyLines at indices 0 to 8, not from this
     * six-entry array.
     */
    public static String[] storyLines = new String[]{
        "这个穿长筒裤的人", "是内裤先生，一个", "内衣设计师。他总是",
        "把创意胡乱扔出来", "让我们大伤脑筋。", "真是令人眼花缭乱。"
    };
    /**
     * HelpScreen.paintRules reads indices 0 to 6 of these seven entries at fixed y positions.
     * Removing an entry would push index 6 out of range.
     */
    public static String[] controlHelp = new String[]{
        "操作方法", "2,4,6,8:", "移动拼图", "1,9:转动拼图",
        "5:确定", "*:帮助", ""
    };
    /**
     * Entries 1 to 3 are gameTitles in reverse order: gameTitles[2], [1] and then [0].
     */
    public static String[] scoreLabels = new String[]{"得分", "迷题初探", "智力大冲浪", "生存马拉松"};
    /**
     * Twenty-six entries that HelpScreen reads by fixed index, six per credits page. Pages 0 to 3
     * take 6p to 6p+5, and page 4 takes 24 and 25. Inserting or removing a line shifts every later
     * page, and the case blocks in paintRules must change with it.
     */
    public static String[] creditLines = new String[]{
        "客服电话:", "021-55501234", "客服 EMAIL", "support@",
        "service.example", "内裤先生手机版是", "由Acme公司开发的一",
        "款游戏移植而来.", "由Globex公司", "2005年出品.",
        "Globex公司网站:", "www.publisher.example", "Initech公司版权所有.",
        "制作人员", "程序员:", "Alex Martin", "美工:",
        "Sam Taylor", "策划:", "Chris Walker", "测试:",
        "Jordan  Blake", "产品经理:", "Robin Gray", "出品人:",
        "Casey Morgan"
    };

    // ======== End-of-round result text ========
    public static String[] modeEndMessages = new String[]{
        "简单模式结束", "中等模式结束", "困难模式结束", "特殊模式结束", "迷题初探"
    };
    public static String[] attemptSuffixes = new String[]{"次尝试", "次帮助"};
    public static String[] rewardTexts = new String[]{"恭喜你", "你已经", "赢得一", "尊铜像"};

    // ======== Puzzle figure names (first set) ========
    public static String[] easyLevelNames = new String[]{
        "简单", "复写", "旋转", "圆环", "动脑筋", "四位",
        "十字形", "多斯蒂克", "火车", "戒指", "房子",
        "阴阳", "猪", "迪斯科", "U型弯"
    };

    // ======== Puzzle figure names (second set) ========
    public static String[] mediumLevelNames = new String[]{
        "闭锁", "火箭", "平分", "铁锤", "箭头", "滑板",
        "机器人", "迂回前进", "斯派洛", "黄色潜艇", "吸尘器",
        "汽车", "考由第", "蝙蝠", "小鸡", "女人",
        "海龟球", "铁铲", "定位", "四个箭头"
    };

    // ======== Puzzle figure names (third set) ========
    public static String[] hardLevelNames = new String[]{
        "问号", "下水道", "H", "海豚", "天使", "猫头鹰",
        "小公鸡", "鸟笼", "反向", "飞机", "熊", "刺猬",
        "草莓", "牧场", "手机", "教堂", "茶壶", "稻草人",
        "蜗牛", "头像"
    };

    // ======== Puzzle figure names (fourth set) ========
    public static String[] specialLevelNames = new String[]{
        "帆船", "飞船", "马车", "人头", "2个箭头", "猫头鹰",
        "吊车", "音符", "葫芦", "兔子"
    };

    // ======== Tip and help text ========
    public static String[] tipLines = new String[]{
        "帮助在手,我知道", "揭开迷题的好方法.", "也许我应该给一些",
        "暗示."
    };
    public static String[] introTips = new String[]{
        "我只能在开始给你", "帮助,需要我请按*."
    };
    public static String[] tutorialLines = new String[]{
        "放下这片后我将", "告诉你是否正确", "我演示一下该放到哪儿",
        "应该放到这里"
    };

}
