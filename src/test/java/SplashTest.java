/*
 * Checks that OK cuts the splash short: after 20 ticks the menu is not yet up, but it appears
 * within 20 ticks of the press.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SplashTest {
    @Test
    public void okEndsTheSplashAtOnce() throws Exception {
        Emulator.start();
        assertTrue(Emulator.runUntil(SplashScreen.class, 50));
        Emulator.tick(20);
        assertFalse(Emulator.runUntil(PuzzleMenuScreen.class, 10)); // the logo is still up
        Emulator.press(MenuTest.OK);
        assertTrue(Emulator.runUntil(PuzzleMenuScreen.class, 20)); // by itself it would take 50 more
    }
}
