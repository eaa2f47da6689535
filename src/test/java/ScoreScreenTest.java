/*
 * Opens the scores screen from menu row 3 and checks that keys 4 and 6 move between its three
 * tabs, stopping at each end, and that OK there brings up the upload prompt.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScoreScreenTest {
    static final int LEFT = '4', RIGHT = '6';

    static void openScores() throws Exception {
        MenuTest.open(3); // 得分
        assertTrue(MenuTest.reached(ScoreScreen.class));
        Emulator.tick(8);
    }

    @Test
    public void threeTabsByLeftAndRightBackToTheMenuAndOkToTheUploadPrompt() throws Exception {
        openScores();
        // Tabs stop at the ends and do not wrap: LEFT on tab 0 stays on 0, and the third RIGHT
        // stays on 2.
        int[] keys = {LEFT, RIGHT, RIGHT, RIGHT, LEFT};
        int[] tabs = {0, 1, 2, 2, 1};
        for (int i = 0; i < keys.length; i++) {
            Emulator.key(keys[i]);
            assertEquals(tabs[i], ((ScoreScreen) GameCanvas.getCurrentScene()).selected);
        }
        MenuTest.backTo(4);
        openScores();
        Emulator.key(MenuTest.OK);
        assertTrue(GameScreen.showAd);
        MenuTest.backTo(4); // 取消
    }
}
