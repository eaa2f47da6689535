/*
 * Checks that choosing a difficulty of the timed or marathon game type first shows the score
 * screen on that type's tab. OK there starts the game in scene 7 with the chosen type and
 * difficulty. Going back from the table leads to the game types instead.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScoreTableTest {
    @Test
    public void theTableBeforeATimedOrMarathonGameStartsItOrGoesBack() throws Exception {
        MenuTest.top();
        PuzzleMenuScreen.modeUnlocked[0] = 1; // both game types bought
        PuzzleMenuScreen.modeUnlocked[1] = 1;
        MenuTest.open(6);
        Emulator.key(MenuTest.DOWN);
        Emulator.key(MenuTest.DOWN);
        Emulator.key(MenuTest.OK); // 生存马拉松
        assertEquals(97, PuzzleMenuScreen.screenState);
        Emulator.key(MenuTest.DOWN);
        Emulator.key(MenuTest.OK); // 中等 is not bought
        assertTrue(MenuTest.menu().showLockNotice);
        // The right soft key dismisses the lock notice without buying anything, and leaves the
        // cursor on the medium row.
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.key(MenuTest.UP);
        Emulator.key(MenuTest.OK); // 简单
        assertTrue(MenuTest.reached(ScoreScreen.class));
        assertEquals(4, ScoreScreen.phase);
        assertEquals(2, ((ScoreScreen) GameCanvas.getCurrentScene()).selected);
        Emulator.tick(8);
        MenuTest.backTo(18);
        Emulator.key(Emulator.RIGHT_SOFT); // the game types, cursor on the first
        Emulator.key(MenuTest.DOWN);
        Emulator.key(MenuTest.OK); // 智力大冲浪
        Emulator.key(MenuTest.OK); // 简单
        assertTrue(MenuTest.reached(ScoreScreen.class));
        // The timed type gives phase 3 and tab 1, and the marathon type gives phase 4 and tab 2,
        // so the tab index matches gameMode.
        assertEquals(3, ScoreScreen.phase);
        assertEquals(1, ((ScoreScreen) GameCanvas.getCurrentScene()).selected);
        Emulator.tick(8);
        Emulator.key(MenuTest.OK);
        assertTrue(MenuTest.reached(GameScene.class));
        assertEquals(7, ((GameScene) GameCanvas.getCurrentScene()).screenId);
        // Game type 1 and difficulty 0 are the row values chosen just before the table was shown.
        assertEquals(1, GameCanvas.gameMode);
        assertEquals(0, GameCanvas.difficulty);
    }
}
