/*
 * Replays easy level 1 of 迷题初探 from level select twice, losing once and winning once, and checks
 * that each play returns to screenState 11 with progress and attempt counts left as they were.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 重新体验: a level replayed from level select (gameMode 3) returns to level select. */
public class PuzzleReplayTest {
    @Test
    public void aLevelReplayedFromLevelSelectReturnsToLevelSelect() throws Exception {
        PuzzleModeTest.toMenu();
        // nextLevels of 2 makes level 1 available to replay.
        GameCanvas.nextLevels[0] = 2; // level 1 was solved
        int attempts = GameCanvas.totalAttempts[0];
        PuzzleModeTest.keys("5525"); // 开始, 迷题初探, up to 重新体验
        for (int play = 0; play < 2; play++) { // lost, then won
            assertTrue(Emulator.runUntil(GameScreen.class, 500));
            assertEquals(11, GameScreen.screenState);
            Emulator.tick(10);
            PuzzleModeTest.keys("5");
            GameScene g = PuzzleModeTest.game();
            assertEquals(3, GameCanvas.gameMode);
            if (play == 0) {
                Emulator.press('5'); // dropped where it comes
            } else {
                PuzzleModeTest.solve(g);
            }
            // One tick lets gameState settle: 3 after the loss, 4 after the win.
            Emulator.tick(1);
            assertEquals(3 + play, g.gameState);
        }
        assertTrue(Emulator.runUntil(GameScreen.class, 500));
        assertEquals(11, GameScreen.screenState);
        assertEquals(2, GameCanvas.nextLevels[0]); // progress untouched
        // The replay loss adds no attempt, where a loss in normal play does.
        assertEquals(attempts, GameCanvas.totalAttempts[0]);
    }
}
