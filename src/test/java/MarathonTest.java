/*
 * Plays 生存马拉松 (gameMode 2) through ModePlay.enter and the Emulator, and checks four things: points
 * from drops, the time-up path that records a best score in GameCanvas and in the save store,
 * chain scoring on a board built by hand, and a loss on a full board. Scenes and statics are
 * shared by every test in the JVM. So each test either ends at the menu or leaves the next enter
 * to go back there.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 生存马拉松: score while the snake runs; a chain multiplies; at 5:00 the best score is kept; a full board loses. */
public class MarathonTest {
    /**
     * Sends one key that many times, each through Emulator.press; a count of zero or less sends
     * nothing.
     */
    static void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            Emulator.press(key);
        }
    }

    @Test
    public void atTimeUpTheBestScoreIsKept() throws Exception {
        GameScene g = ModePlay.enter(ModePlay.MARATHON, 0);
        assertEquals(2, GameCanvas.gameMode);
        Emulator.press('5'); // closes the start text
        Emulator.press('5'); // three drops far apart: 30 points each
        press('6', 4);
        press('8', 4);
        Emulator.press('5');
        press('2', 4);
        press('4', 4);
        Emulator.press('5');
        // The drops may clear nothing, or the total would no longer be exactly 3 × 30.
        assertEquals(90, g.totalScore);
        g.levelStartTime -= 300000; // 5:00 of play
        assertTrue(Emulator.runUntil(GameScreen.class, 200)); // first time: the award page (13)
        // The score is read again after time-up, so the checks use whatever the game holds at the
        // end.
        int best = g.totalScore;
        assertEquals(best, GameCanvas.bestScores[0]);
        assertEquals(1, GameCanvas.trophies[2]);
        // The four big-endian bytes at 182 must already match the in-memory best while the award
        // page shows, before any exit.
        assertEquals(best, ModePlay.stored(182, 4));

        g = ModePlay.enter(ModePlay.MARATHON, 0); // a lower score leaves the best alone
        Emulator.press('5');
        g.levelStartTime -= 300000;
        // The second time-up has to reach the menu on its own within 200 ticks, with no key
        // pressed on an award page.
        assertTrue(Emulator.runUntil(PuzzleMenuScreen.class, 200));
        assertTrue(g.totalScore < best);
        assertEquals(best, GameCanvas.bestScores[0]);
        assertEquals(best, ModePlay.stored(182, 4));
    }

    @Test
    public void eachRectangleOfAChainCountsItsPlaceOnce() throws Exception {
        GameScene g = ModePlay.enter(ModePlay.MARATHON, 0);
        Emulator.press('5');
        // tileCount and tileTypeCount are cleared along with the cells and then raised per cell,
        // so the counters always match the board.
        java.util.Arrays.fill(GameScene.board, (byte) 0);
        java.util.Arrays.fill(GameScene.tileTypeCount, (byte) 0);
        GameScene.tileCount = 0;
        // These are (top row, left column) pairs: (1,1), (1,10) and (9,1), each the corner of a
        // rectangle 3 rows high and 2 columns wide in colour r+1; for r = 1 the cells run from row
        // 1, column 10 to row 3, column 11, at index y*13+x.
        int[] tops = {1, 1, 1, 10, 9, 1}; // three 2x3 rectangles, apart, in three colours
        for (int r = 0; r < 3; r++) {
            for (int y = tops[r * 2]; y < tops[r * 2] + 3; y++) {
                for (int x = tops[r * 2 + 1]; x < tops[r * 2 + 1] + 2; x++) {
                    GameScene.board[y * 13 + x] = (byte) (r + 1);
                    GameScene.tileCount++;
                    GameScene.tileTypeCount[r]++;
                }
            }
        }
        // Runs the group search on the prepared board, which is the step a drop would start.
        g.markGroups();
        // Waits up to 200 ticks for the first rectangle to score, one tick at a time, so single
        // holds one rectangle's points only.
        for (int i = 0; i < 200 && g.totalScore == 0; i++) {
            Emulator.tick(1);
        }
        int single = g.totalScore;
        assertTrue(single > 0);
        // Forty more ticks let the other two rectangles score; with single = n the total must be n
        // + 2n + 3n.
        Emulator.tick(40);
        assertEquals(single * (1 + 2 + 3), g.totalScore); // shown as n, nx2, nx3
        ModePlay.toMenu();
    }

    @Test
    public void aFullBoardLoses() throws Exception {
        GameScene g = ModePlay.enter(ModePlay.MARATHON, 0);
        int best = GameCanvas.bestScores[0];
        Emulator.press('5');
        // Stops when the scene changes or after 3000 ticks, whichever comes first.
        for (int i = 0; i < 3000 && GameCanvas.getCurrentScene() == g; i++) {
            Emulator.tick(1); // the snake lays its trail over the whole board
        }
        // 169 = 13 × 13, one cell of trail for every board cell.
        assertTrue(g.pathLength >= 169);
        assertTrue(Emulator.runUntil(GameScene.class, 100));
        assertNotSame(g, GameCanvas.getCurrentScene()); // the retry: a new 生存马拉松 game
        assertEquals(2, GameCanvas.gameMode);
        // A loss leaves bestScores[0] as it was.
        assertEquals(best, GameCanvas.bestScores[0]);
        ModePlay.toMenu();
    }
}
