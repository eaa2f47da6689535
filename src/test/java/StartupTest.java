import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupTest {
    @Test
    public void theSuiteStartsWithTheSplashThenTheMenu() throws Exception {
        GameCanvas canvas = Emulator.start();
        assertNotNull(ItsMrPants.game);
        assertTrue(GameCanvas.getCurrentScene() instanceof SplashScreen);
    }
}
