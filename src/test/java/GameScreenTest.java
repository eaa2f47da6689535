/*
 * Follows a new player's first level from the intro page, through the status board, to the
 * tutorial scene. enterStageList is shared with the other GameScreen tests and starts the emulator
 * itself, so any of them can run first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Level intro (scene 6), status board, then play: a new player's first level is the tutorial. */
public class GameScreenTest {

    /** From a fresh main menu: 开始, 迷题初探, then the given row of that list. */
    static void enterStageList(int row) throws Exception {
        Emulator.start();
        assertTrue(Emulator.runUntil(PuzzleMenuScreen.class, 500));
        Emulator.tick(8);
        // The first 5 opens 开始 and the second opens 迷题初探.
        Emulator.key('5');
        Emulator.key('5');
        // Each 8 moves down one row, so row 1 needs none.
        for (int i = 1; i < row; i++) {
            Emulator.key('8');
        }
        Emulator.key('5');
        assertTrue(Emulator.runUntil(GameScreen.class, 50));
        // Two more ticks pass before a test reads the new screen's state.
        Emulator.tick(2);
    }

    @Test
    public void introThenStatusBoardThenPlay() throws Exception {
        enterStageList(1); // 简单
        assertEquals(6, GameScreen.screenState);
        assertEquals(0, GameCanvas.flags); // "press any key": no soft keys drawn
        // A key held over several ticks leaves the intro for the status board, and no further.
        Emulator.canvas.keyPressed('5');
        Emulator.tick(3);
        Emulator.canvas.keyReleased('5');
        Emulator.tick(1);
        assertTrue(GameCanvas.getCurrentScene() instanceof GameScreen);
        assertEquals(999, GameScreen.screenState);
        assertEquals(3, GameCanvas.flags); // OK and back
        Emulator.key('5');
        assertTrue(Emulator.runUntil(GameScene.class, 100));
        assertEquals(20, ((GameScene) GameCanvas.getCurrentScene()).screenId); // the tutorial
    }
}
