/*
 * Opens 使用规则 from the 说明 menu, checks it runs as scene 19, steps through it with
 * TutorialTest.demo, and checks that the return to the menu sets tutorialSeen[0] to 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The tutorial from the menu (说明, 使用规则: scene 19) returns to the menu. */
public class TutorialMenuTest {
    @Test
    public void theTutorialFromTheMenuReturnsToTheMenu() throws Exception {
        PuzzleModeTest.toMenu();
        PuzzleModeTest.keys("88588"); // down to 说明, into it, down to 使用规则
        PuzzleModeTest.keys("5");
        assertTrue(Emulator.runUntil(GameScene.class, 500));
        assertEquals(19, ((GameScene) GameCanvas.getCurrentScene()).screenId);
        TutorialTest.demo();
        assertTrue(Emulator.runUntil(PuzzleMenuScreen.class, 500));
        assertEquals(1, GameCanvas.tutorialSeen[0]);
    }
}
