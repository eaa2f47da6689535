/*
 * Starts the emulator and checks that the game object exists and that the splash and then the menu
 * appear within their limits of 50 and 400.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupTest {
    @Test
    public void theSuiteStartsWithTheSplashThenTheMenu() throws Exception {
        Emulator.start();
        assertNotNull(ItsMrPants.game);
        assertTrue(Emulator.runUntil(SplashScreen.class, 50));
        assertTrue(Emulator.runUntil(PuzzleMenuScreen.class, 400));
    }
}
