/*
 * Boots the game once per test JVM, hands tests the single GameCanvas, and replaces its timer with
 * explicit ticks. start must run first, since tick, runUntil, press and key all use the static
 * canvas it stores. Every other helper counts time in ticks, so once start returns, a test's pace
 * never depends on the clock.
 */
import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet suite (the built jar is on the class path) in the headless emulator, once per
 * test JVM, then stops the canvas timer so that a test drives the game tick by tick, doing what the
 * timer task does: a tick, then a repaint served at once.
 */
final class Emulator {
    static GameCanvas canvas;

    static GameCanvas start() throws Exception {
        if (canvas == null) {
            Headless.main(new String[] {"--appclassloader", "system", "ItsMrPants"});
            // Polls up to 100 times at 50 ms, about five seconds, for the canvas to exist.
            for (int wait = 0; GameCanvas.instance == null && wait < 100; wait++) {
                Thread.sleep(50);
            }
            canvas = (GameCanvas) GameCanvas.instance;
            // The canvas timer is started by the MIDlet and again when the canvas is shown: wait
            // until it is shown, then stop the timer until no tick comes any more.
            for (int wait = 0; !canvas.isShown() && wait < 100; wait++) {
                Thread.sleep(50);
            }
            int frame;
            // Cancels again on every pass in case the timer was restarted. Once frameCount stays
            // the same over 300 ms, no tick is left running.
            do {
                frame = GameBase.frameCount;
                canvas.cancelTimers();
                Thread.sleep(300);
            } while (frame != GameBase.frameCount);
        }
        return canvas;
    }

    static void tick(int count) {
        // Stops early once ItsMrPants.game is null.
        for (int i = 0; i < count && ItsMrPants.game != null; i++) {
            canvas.tick();
            if (ItsMrPants.game == null) {
                return; // the MIDlet has quit: the emulator serves no more repaints
            }
            canvas.repaint();
            canvas.serviceRepaints();
        }
    }

    /** Ticks until the canvas runs the given scene, at most limit ticks. */
    static boolean runUntil(Class scene, int limit) {
        for (int i = 0; i < limit; i++) {
            // Checked before each tick, so a scene that is already running returns true without a
            // tick. The scene must match and phase must be 2.
            if (GameCanvas.phase == 2 && scene.isInstance(GameCanvas.getCurrentScene())) {
                return true;
            }
            tick(1);
        }
        return false;
    }

    /** One key press as a player makes it: down, a tick, up, a tick. */
    static void press(int keyCode) {
        canvas.keyPressed(keyCode);
        tick(1);
        canvas.keyReleased(keyCode);
        tick(1);
    }

    /** A key press, then time for the screen to settle (menus animate). */
    static void key(int keyCode) {
        press(keyCode);
        tick(8);
    }

    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int FIRE = Canvas.KEY_NUM5;
}
