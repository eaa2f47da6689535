/*
 * Puzzle-mode tests of the helper on a level's fourth attempt. The first test loses level 1 three
 * times, follows the introduction dialogs and turns down the paid skip through the SMS flow. It
 * then resumes from the pause menu and watches the helper move the piece onto its target until the
 * level is solved. The second test sets the counters directly on level 6, then checks that placing
 * each piece at its target moves the walk on to the next piece and finally ends the level. Method
 * order is fixed because the first test needs a player who has not yet met the helper.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Mr. HELPO on the 4th attempt at a puzzle level: its dialogs, the unpaid skip and its walk. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the menu test first, while the player is new
public class HelperTest {
    @Test
    public void fromTheFourthAttemptTheHelperWalksThePieceToItsPlace() throws Exception {
        PuzzleModeTest.toMenu();
        GameCanvas.tutorialSeen[0] = 1; // the tutorial was seen
        PuzzleModeTest.keys("555");
        // After three lost attempts, the next start counts as attempt 4.
        for (int lost = 0; lost < 3; lost++) { // three attempts at level 1 lost
            PuzzleModeTest.startLevel();
            PuzzleModeTest.keys("5");
        }
        GameScene g = PuzzleModeTest.startLevel();
        assertEquals(4, GameCanvas.attemptNumber);
        assertEquals(6, g.gameState); // HELPO introduces itself (22, then 23)
        assertEquals(7, GameBase.dialogType);
        PuzzleModeTest.keys("5");
        assertEquals(1, GameCanvas.storyStep);
        assertEquals(7, GameBase.dialogType);
        PuzzleModeTest.keys("5");
        assertEquals(1, g.gameState);
        assertEquals(0, GameBase.dialogType);

        PuzzleModeTest.keys("*"); // the skip offer, and HELPO's first words (32) behind it
        assertTrue(g.drawingMenu);
        assertEquals(9, GameBase.dialogType);
        assertEquals(1, GameCanvas.helperCounts[0]);
        Emulator.tick(12);
        Emulator.press(Emulator.LEFT_SOFT); // send: the billing stand-in answers unpaid
        // Polls up to 50 ticks until SmsSender.state reaches 4 before the next soft key.
        for (int i = 0; i < 50 && SmsSender.state != 4; i++) {
            Emulator.tick(1);
        }
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.tick(2);
        assertFalse(g.drawingMenu);
        assertTrue(GameScene.paused);
        PuzzleModeTest.keys("5"); // 继续游戏
        assertEquals(0, GameCanvas.menuState);
        assertEquals(6, g.gameState);

        PuzzleModeTest.keys("5"); // HELPO's words read: the walk starts
        assertEquals(3, g.walkState);
        PuzzleModeTest.keys("5"); // the piece dropped where it comes: the wrong place
        assertEquals(4, g.walkState);
        assertEquals(4, GameBase.dialogType);
        PuzzleModeTest.keys("5"); // HELPO moves it
        // Allows up to 100 ticks for the walk to reach state 7.
        for (int i = 0; i < 100 && g.walkState != 7; i++) {
            Emulator.tick(1);
        }
        assertEquals(7, g.walkState);
        assertEquals(5, GameBase.dialogType);
        // Targets are triples in levelData from totalSteps on, with 1-based column and row, so the
        // second target starts at totalSteps + 3.
        int at = GameScene.totalSteps;
        assertTrue(g.isAtTarget(GameScene.levelData[at] - 1, GameScene.levelData[at + 1] - 1, GameScene.levelData[at + 2]));
        PuzzleModeTest.keys("55"); // seen, then dropped there
        assertTrue(Emulator.runUntil(GameScreen.class, 500));
        assertEquals(2, GameCanvas.levelNumber); // level 1 solved where HELPO showed
    }

    @Test
    public void theWalkChecksEachPieceInTurn() throws Exception {
        GameScene g = PuzzleModeTest.level(6); // two pieces
        GameCanvas.attemptNumber = 4;
        GameCanvas.helperCounts[0] = 1; // HELPO was met before: the walk starts at once
        Emulator.tick(1);
        PuzzleModeTest.keys("*");
        Emulator.press(Emulator.RIGHT_SOFT); // no purchase
        PuzzleModeTest.keys("5");
        assertEquals(3, g.walkState);
        PuzzleModeTest.placeAtTarget(g);
        assertEquals(3, g.walkState); // the next piece's turn, against the next target
        assertEquals(GameScene.levelData[GameScene.totalSteps + 3] - 1, g.targetCol);
        assertEquals(GameScene.levelData[GameScene.totalSteps + 4] - 1, g.targetRow);
        PuzzleModeTest.placeAtTarget(g);
        assertEquals(4, g.gameState);
        assertTrue(Emulator.runUntil(GameScreen.class, 500));
    }
}
