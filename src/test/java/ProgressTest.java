/*
 * Sets counters in memory, then wins 中等 of 智力大冲浪 with a prepared drop so that the game writes the
 * save. It then resets the canvas and checks that every counter and the menu's hidden-row list
 * come back from the save once the menu loads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Leaving a game stores the counters; after a restart the menu reads them back. */
public class ProgressTest {
    /**
     * Bytes 288 to 293 each hold one node number; true if any of them equals node.
     */
    static boolean storedHidden(int node) throws Exception {
        for (int i = 288; i < 294; i++) {
            if (ModePlay.stored(i, 1) == node) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void progressSurvivesARestart() throws Exception {
        ModePlay.toMenu();
        PuzzleMenuScreen.modeCleared[1] = 1; // 中等 of 智力大冲浪 bought
        GameCanvas.levelAttempts[3] = 7; // progress made before
        GameCanvas.nextLevels[3] = 60;
        GameCanvas.totalAttempts[2] = 9;
        GameCanvas.bestScores[2] = 1234;
        GameCanvas.helperCounts[3] = 4;
        GameScene g = ModePlay.enter(ModePlay.TIMED, 1);
        assertEquals(1, GameCanvas.difficulty);
        assertTrue(storedHidden(20)); // 困难 of 智力大冲浪 is still hidden
        Emulator.press('5');
        ModePlay.arrangeClearingDrop(g);
        // Seventy seconds are taken off the clock, so the recorded best time must be at least 70
        // and below 180.
        g.levelStartTime -= 70000;
        Emulator.press('5'); // clears 中等: a time, a trophy and 困难
        assertTrue(Emulator.runUntil(GameScreen.class, 200));
        int time = GameCanvas.bestTimes[1];
        assertTrue(time >= 70 && time < 180);
        assertEquals(time, ModePlay.stored(172, 4));
        // One byte at 211 holds 2, the value trophies[1] must read back as after the restart.
        assertEquals(2, ModePlay.stored(211, 1));
        assertTrue(!storedHidden(20) && storedHidden(23));

        // flags is zeroed so that reset takes the path a fresh start takes.
        GameCanvas.flags = 0; // as a fresh start has it
        Emulator.canvas.reset(); // the game starts again
        // Right after reset, before the menu loads the save, the defaults show: time 180 and no
        // trophy.
        assertEquals(180, GameCanvas.bestTimes[1]);
        assertEquals(0, GameCanvas.trophies[1]);
        assertTrue(Emulator.runUntil(PuzzleMenuScreen.class, 600));
        Emulator.tick(10);
        assertEquals(time, GameCanvas.bestTimes[1]); // scores
        assertEquals(2, GameCanvas.trophies[1]); // trophies
        assertEquals(60, GameCanvas.nextLevels[3]); // level select
        assertEquals(7, GameCanvas.levelAttempts[3]);
        assertEquals(9, GameCanvas.totalAttempts[2]);
        assertEquals(1234, GameCanvas.bestScores[2]);
        assertEquals(4, GameCanvas.helperCounts[3]);
        assertTrue(!storedHidden(20) && storedHidden(23)); // the menu keeps 困难 shown
    }
}
