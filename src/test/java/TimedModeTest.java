/*
 * Drives the timed game through ModePlay, bending time by moving levelStartTime back. A prepared
 * drop wins the game, a jump past three minutes times it out, and a direct placeNextPieces call
 * tests the setup. In the first test, bestTimes and the stored values carry the first win into the
 * second game, so its steps must run in that order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 智力大冲浪: clear the board within 3:00; the best time is kept; a time-out means a retry. */
public class TimedModeTest {
    @Test
    public void clearingTheBoardKeepsTheBestTime() throws Exception {
        GameScene g = ModePlay.enter(ModePlay.TIMED, 0);
        assertEquals(1, GameCanvas.gameMode);
        Emulator.press('5'); // closes the start text
        ModePlay.arrangeClearingDrop(g);
        g.levelStartTime -= 100000; // the player took 100 s
        Emulator.press('5'); // the drop clears the last rectangle
        assertTrue(Emulator.runUntil(GameScreen.class, 200)); // first clear: the award page (13)
        int time = GameCanvas.bestTimes[0];
        // Moving the start back 100 s gives 100 s plus the few real milliseconds played; the range
        // up to 102 allows for slow runs and shows the time is kept in whole seconds.
        assertTrue("time " + time, time >= 100 && time <= 102);
        assertEquals(1, GameCanvas.trophies[1]);
        assertEquals(time, ModePlay.stored(168, 4));
        assertEquals(1, ModePlay.stored(211, 1));

        g = ModePlay.enter(ModePlay.TIMED, 0); // a slower clear leaves the record alone
        Emulator.press('5');
        ModePlay.arrangeClearingDrop(g);
        g.levelStartTime -= 150000;
        Emulator.press('5');
        assertTrue(Emulator.runUntil(PuzzleMenuScreen.class, 200));
        assertEquals(time, GameCanvas.bestTimes[0]);
        assertEquals(time, ModePlay.stored(168, 4));
    }

    @Test
    public void theClockHoldsDuringTheStartTextAndATimeOutRetries() throws Exception {
        GameScene g = ModePlay.enter(ModePlay.TIMED, 0);
        int record = GameCanvas.bestTimes[0];
        g.levelStartTime -= 60000; // a minute spent on the start text
        Emulator.tick(2);
        // The clock did not run during the start text: a minute moved back there still leaves the
        // full 180 seconds.
        assertEquals(180, g.remainingSec);
        Emulator.press('5');
        g.levelStartTime -= 181000; // more than 3:00 of play
        Emulator.tick(2);
        assertEquals(0, g.remainingSec);
        // At most 200 ticks for the timed-out scene to go; the retry is then a new GameScene.
        for (int i = 0; i < 200 && GameCanvas.getCurrentScene() == g; i++) {
            Emulator.tick(1); // the end wipe
        }
        assertTrue(Emulator.runUntil(GameScene.class, 100));
        assertNotSame(g, GameCanvas.getCurrentScene()); // the retry: a new 智力大冲浪 game
        assertEquals(1, GameCanvas.gameMode);
        assertEquals(180, ((GameScene) GameCanvas.getCurrentScene()).remainingSec);
        assertEquals(record, GameCanvas.bestTimes[0]);
        ModePlay.toMenu();
    }

    @Test
    public void aRectangleMadeInTheSetupGoesAtOnce() throws Exception {
        GameScene g = ModePlay.enter(ModePlay.TIMED, 0); // the start text is up
        g.pieceCol = 3; // the first place the setup tries
        g.pieceRow = 0;
        g.randomValue = 1; // no turn before that try
        ModePlay.arrangeClearingDrop(g);
        // With 12 pieces placed, this call places the 13th, and the rectangle it completes is
        // cleared at once with no animation left running.
        g.pieceCount = 12; // one piece to go
        g.placeNextPieces();
        assertEquals(13, g.pieceCount);
        assertEquals(0, g.clearAnimTimer);
        for (int i = 0; i < 169; i++) {
            assertEquals(0, GameScene.board[i]); // no cell left marked, unseen, for after the start text
        }
        assertEquals(0, GameScene.tileCount);
        ModePlay.toMenu();
    }

    @Test
    public void aClockEndingIn00StillSeedsTheRandomPieces() throws Exception {
        ModePlay.toMenu();
        GameCanvas.gameMode = 1;
        GameScene g = new GameScene(7);
        // Runs the setup only as far as initStep 9, so that the next update is the one that seeds.
        while (g.initStep < 9) {
            g.update();
        }
        // Busy-waits until the low 8 bits of the millisecond clock are all zero, the case the
        // seeding must survive.
        while ((System.currentTimeMillis() & 255) != 0) {
            Thread.yield();
        }
        g.update(); // seeds from the clock's low byte
        // A zero state deals the same piece for ever: the 中等 setup would never end.
        assertTrue(GameBase.rngState1 != 0 || GameBase.rngState2 != 0);
    }
}
