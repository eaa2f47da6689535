/*
 * Checks the two ways into the pause: the back soft key and a hideNotify/showNotify pair. Both
 * must set GameScene.paused and menuState 1, and remainingSec must not drop while levelStartTime
 * is moved back a minute. 继续游戏 must resume the same scene object.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Key 10 and a hidden canvas pause the game: 继续游戏 goes on, 返回菜单 leaves; the clock stands still. */
public class PauseTest {
    @Test
    public void key10PausesThenContinuesOrLeaves() throws Exception {
        GameScene g = ModePlay.enter(ModePlay.TIMED, 0);
        Emulator.press('5'); // closes the start text
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue(GameScene.paused);
        assertEquals(1, GameCanvas.menuState);
        int left = g.remainingSec;
        // Moving the start back 60000 ms is how the test passes a minute; the two ticks would
        // recompute remainingSec if the clock ran.
        g.levelStartTime -= 60000; // a minute in the pause menu
        Emulator.tick(2);
        assertEquals(left, g.remainingSec);
        Emulator.press('5'); // 继续游戏
        assertFalse(GameScene.paused);
        assertEquals(0, GameCanvas.menuState);
        assertSame(g, GameCanvas.getCurrentScene());

        Emulator.press(Emulator.RIGHT_SOFT);
        // The second row of the pause menu, then OK, leaves for the menu.
        Emulator.press('8'); // 返回菜单
        Emulator.press('5');
        assertTrue(Emulator.runUntil(PuzzleMenuScreen.class, 100));
    }

    @Test
    public void hidingTheCanvasPausesTheGame() throws Exception {
        GameScene g = ModePlay.enter(ModePlay.MARATHON, 0);
        Emulator.press('5');
        int left = g.remainingSec;
        Emulator.canvas.hideNotify(); // a call comes in
        g.levelStartTime -= 60000;
        Emulator.canvas.showNotify();
        Emulator.canvas.cancelTimers();
        Emulator.tick(2);
        // The pause appears on the ticks after showNotify, even with no key pressed.
        assertTrue(GameScene.paused); // the continue menu is up
        assertEquals(1, GameCanvas.menuState);
        assertEquals(left, g.remainingSec);
        Emulator.press('5'); // 继续游戏
        assertFalse(GameScene.paused);
        assertEquals(0, GameCanvas.menuState);
        assertSame(g, GameCanvas.getCurrentScene());
        ModePlay.toMenu();
    }

    @Test
    public void aNewGameStartsUnpausedOnContinue() throws Exception {
        ModePlay.enter(ModePlay.TIMED, 0);
        ModePlay.toMenu(); // leaves by 返回菜单
        // A hide and show in the menu must not leave the next game paused.
        Emulator.canvas.hideNotify(); // a call comes in while in the menu
        Emulator.canvas.showNotify();
        Emulator.canvas.cancelTimers();
        GameScene g = ModePlay.enter(ModePlay.TIMED, 0);
        assertFalse(GameScene.paused);
        assertEquals(0, GameCanvas.menuState);
        Emulator.press('5');
        Emulator.press(Emulator.RIGHT_SOFT);
        // Back then OK at once shows that the pause menu opens on its first row.
        Emulator.press('5'); // the highlight is on 继续游戏
        assertFalse(GameScene.paused);
        assertSame(g, GameCanvas.getCurrentScene());
        ModePlay.toMenu();
    }
}
