/*
 * Loses 简单 level 1 of 迷题初探 by dropping every piece where it appears, then checks that the same
 * level's intro returns with attempt 2 and that the attempt count rises by one in memory and in
 * the save.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 迷题初探: a level lost by running out of pieces counts an attempt. */
public class PuzzleLossTest {
    @Test
    public void aLevelLostByRunningOutOfPiecesCountsAnAttempt() throws Exception {
        PuzzleModeTest.toMenu();
        GameCanvas.tutorialSeen[0] = 1; // the tutorial was seen
        PuzzleModeTest.keys("555"); // 开始, 迷题初探, 简单
        GameScene g = PuzzleModeTest.startLevel();
        int attempts = GameCanvas.totalAttempts[0];
        // Up to 20 drops, while gameState stays 1.
        for (int i = 0; i < 20 && g.gameState == 1; i++) {
            Emulator.press('5'); // each piece dropped where it comes
        }
        assertEquals(3, g.gameState);
        assertTrue(Emulator.runUntil(GameScreen.class, 500));
        assertEquals(6, GameScreen.screenState); // the same level's intro again
        assertEquals(1, GameCanvas.levelNumber);
        assertEquals(2, GameCanvas.attemptNumber);
        assertEquals(attempts + 1, GameCanvas.totalAttempts[0]);
        // Byte 155 is the low byte of the big-endian count, so the check holds only while the
        // count stays below 128.
        assertEquals(attempts + 1, GameBase.saveData[155]); // saved (4 bytes from 152)
    }
}
