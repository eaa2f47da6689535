/*
 * Checks the tutorial, scene 20, that comes before a new player's first level, and the start texts
 * of the two timed game types. demo presses OK every four ticks and records each new storyStep
 * with the dialogType shown, so its string traces the whole tutorial. The second test forces scene
 * 7 through GameBase.nextScreen for each gameMode.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The tutorial (scene 20) on a new player's first level; the start texts of the timed games. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the menu test first, while the player is new
public class TutorialTest {
    /** Steps through the demo with OK; lists each step (storyStep) with the text block it shows. */
    static String demo() {
        StringBuffer steps = new StringBuffer();
        GameScene g = PuzzleModeTest.game();
        // At most 200 presses; the loop stops as soon as the scene changes or GameCanvas.phase
        // leaves 2.
        for (int i = 0, step = -1; i < 200 && GameCanvas.getCurrentScene() == g && GameCanvas.phase == 2; i++) {
            // Only a change of storyStep is recorded, so several presses on one step give a single
            // entry.
            if (GameCanvas.storyStep != step) {
                step = GameCanvas.storyStep;
                steps.append(' ').append(step).append(':').append(GameBase.dialogType);
            }
            Emulator.press('5');
            Emulator.tick(4);
        }
        return steps.toString();
    }

    @Test
    public void aNewPlayersFirstLevelStartsWithTheTutorialThenTheLevel() throws Exception {
        PuzzleModeTest.toMenu();
        PuzzleModeTest.keys("555"); // 开始, 迷题初探, 简单
        assertTrue(Emulator.runUntil(GameScreen.class, 500));
        Emulator.tick(10);
        PuzzleModeTest.keys("55");
        assertTrue(Emulator.runUntil(GameScene.class, 500));
        assertEquals(20, ((GameScene) GameCanvas.getCurrentScene()).screenId);
        // texts 24..29: goal, rule, (none), move keys, rotate keys, stacking; none while it ends
        assertEquals(" 4:7 5:8 6:0 7:3 8:2 9:6 10:6 11:0", demo());
        assertEquals(1, GameCanvas.tutorialSeen[0]);
        GameScene g = PuzzleModeTest.startLevel();
        assertEquals(7, g.screenId);
        assertEquals(1, GameCanvas.levelNumber);
        assertEquals(1, g.gameState);
    }

    @Test
    public void theTimedGamesOpenWithTheirRuleTexts() throws Exception {
        Emulator.start();
        assertTrue(Emulator.runUntil(GameBase.class, 500));
        int[] blocks = new int[3];
        for (int mode = 1; mode <= 2; mode++) {
            GameCanvas.gameMode = mode;
            // With nextScreen set to 7, the game moves to a fresh puzzle scene in the gameMode
            // just set within the three ticks below.
            GameBase.nextScreen = 7;
            Emulator.tick(3);
            GameScene g = PuzzleModeTest.game();
            // gameState 6 is the start text; one OK turns it to 1 and clears dialogType to 0.
            assertEquals(6, g.gameState);
            blocks[mode] = GameBase.dialogType;
            PuzzleModeTest.keys("5");
            assertEquals(1, g.gameState);
            assertEquals(0, GameBase.dialogType);
        }
        assertEquals(7, blocks[1]); // Wipeout: clear as many shapes as you can
        assertEquals(8, blocks[2]); // Marathon: single-colour rectangles vanish
    }
}
