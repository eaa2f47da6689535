/*
 * Two kinds of test on 迷题初探. One wins a level by keys from the menu; the others jump straight into
 * an easy level with level() and check the play rules. Pieces are placed with placeAtTarget, which
 * reads each piece's target from GameScene.levelData and steers the piece there with keys. solve
 * repeats this until the level ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** 迷题初探 (gameMode 0): a level won by keys from the menu, and the rules play rests on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the menu test first, while the player is new
public class PuzzleModeTest {
    /** Starts the emulator and reaches the menu: the first test of its class, on a fresh JVM. */
    static void toMenu() throws Exception {
        Emulator.start();
        assertTrue(Emulator.runUntil(PuzzleMenuScreen.class, 500));
        // Twenty ticks let the menu settle.
        Emulator.tick(20);
    }

    /** Phone keys, with time between them for menus to move. */
    static void keys(String phoneKeys) {
        for (int i = 0; i < phoneKeys.length(); i++) {
            Emulator.key(phoneKeys.charAt(i));
        }
    }

    static GameScene game() {
        // Waits up to 500 ticks for the game, then five ticks of settling.
        assertTrue(Emulator.runUntil(GameScene.class, 500));
        Emulator.tick(5);
        return (GameScene) GameCanvas.getCurrentScene();
    }

    /** From the level intro (scene 6): a key ends the intro, OK starts the level. */
    static GameScene startLevel() {
        assertTrue(Emulator.runUntil(GameScreen.class, 500));
        assertEquals(6, GameScreen.screenState);
        // Ten ticks of intro pass before the keys.
        Emulator.tick(10);
        keys("55");
        return game();
    }

    /** For rule tests: starts easy level n straight away (the scene a level intro leads to). */
    static GameScene level(int n) throws Exception {
        Emulator.start();
        assertTrue(Emulator.runUntil(GameBase.class, 500));
        // Sets the mode, difficulty, level and attempt by hand, then asks for scene 7, skipping
        // the menu and the intro.
        GameCanvas.gameMode = 0;
        GameCanvas.difficulty = 0;
        GameCanvas.levelNumber = (byte) n;
        GameCanvas.attemptNumber = 1;
        GameBase.nextScreen = 7;
        Emulator.tick(3);
        return game();
    }

    /** Turns (1), moves (2 4 6 8) and drops (5) the active piece at its scripted target. */
    static void placeAtTarget(GameScene g) {
        // The targets follow totalSteps, three bytes per piece, and stepCount is 3 for the first
        // piece, so the second piece (stepCount 4) reads from totalSteps + 3. Column and row are
        // stored one-based.
        int at = GameScene.totalSteps + 3 * (g.stepCount - 3);
        int col = GameScene.levelData[at] - 1, row = GameScene.levelData[at + 1] - 1, rot = GameScene.levelData[at + 2];
        for (int i = 0; i < 40 && (g.pieceRot != rot || g.pieceCol != col || g.pieceRow != row); i++) {
            // Turns first, then fixes the column, then the row, one key a tick; '8' raises
            // pieceRow and '2' lowers it. It gives up after 40 presses and drops anyway.
            Emulator.press(g.pieceRot != rot ? '1' : g.pieceCol < col ? '6' : g.pieceCol > col ? '4' : g.pieceRow < row ? '8' : '2');
        }
        Emulator.press('5');
        Emulator.tick(15); // a clear blinks for 10 ticks
    }

    static void solve(GameScene g) {
        // Stops on a win or a loss, or once every scripted step has been used.
        while (g.gameState == 1 && g.stepCount - 3 < GameScene.totalSteps) {
            placeAtTarget(g);
        }
    }

    @Test
    public void aLevelWonByKeysFromTheMenuLeadsToTheNextLevelsIntro() throws Exception {
        toMenu();
        GameCanvas.tutorialSeen[0] = 1; // the tutorial was seen
        keys("555"); // 开始, 迷题初探, 简单
        GameScene g = startLevel();
        assertEquals(1, GameCanvas.levelNumber);
        solve(g);
        assertEquals(0, GameScene.tileCount);
        assertEquals(4, g.gameState);
        assertTrue(Emulator.runUntil(GameScreen.class, 500));
        assertEquals(6, GameScreen.screenState);
        assertEquals(2, GameCanvas.levelNumber);
        // saveData[148] holds the next 简单 level, now 2.
        assertEquals(2, GameBase.saveData[148]); // next level of 简单, saved
    }

    @Test
    public void piecesTurnWithEitherRotateKeyAndDropOnlyWhereTheyFit() throws Exception {
        GameScene g = level(2); // a green L; green cells at rows 6-7, columns 9-11
        keys("1");
        // Both rotate keys step the same way here: after '1' the rotation is 3, after '3' it is 2.
        assertEquals(3, g.pieceRot);
        keys("3");
        assertEquals(2, g.pieceRot);
        for (int i = 0; i < 16; i++) {
            // rotationTable keeps 64 bytes per shape and 16 per rotation, so shape 4 at rotation 2
            // starts at 288.
            assertEquals(g.rotationTable[4 * 64 + 2 * 16 + i] != 0 ? 1 : 0, g.pieceMask[i]);
        }
        keys("666"); // over green at row 6, column 10: the same colour blocks the drop
        keys("5");
        // A refused drop leaves stepCount at 3 and the board's 5 tiles as they were.
        assertEquals(3, g.stepCount);
        assertEquals(5, GameScene.tileCount);
        // Just over 25000 ms, so the next ticks must end the level.
        g.elapsedMs = 25001; // 25 s without a drop: a piece that cannot go down loses the level
        Emulator.tick(2);
        assertEquals(3, g.gameState);
        assertTrue(Emulator.runUntil(GameScreen.class, 500));
    }

    @Test
    public void aSquareOfFourOrARectangleTouchingItsColourStays() throws Exception {
        GameScene g = level(1); // a red O; red cells at rows 10-12 around column 1
        keys("5"); // a red 2x2 at rows 6-7, columns 6-7
        // Index 84 holds colour 2, and nine tiles stay, so the 2×2 did not clear.
        assertEquals(2, GameScene.board[6 * 13 + 6]);
        assertEquals(9, GameScene.tileCount);
        assertTrue(Emulator.runUntil(GameScreen.class, 500));
        g = level(1);
        // Index 118 gets colour 2; tileCount and tileTypeCount[1] are raised by hand to match.
        GameScene.board[9 * 13 + 1] = 2; // red just above the 3x3 that the O completes
        GameScene.tileCount++;
        GameScene.tileTypeCount[1]++;
        placeAtTarget(g);
        // All ten tiles stay, and the level is lost.
        assertEquals(10, GameScene.tileCount);
        assertEquals(3, g.gameState);
        assertTrue(Emulator.runUntil(GameScreen.class, 500));
    }

    @Test
    public void theGroupsLastLevelLeadsToTheResultPage() throws Exception {
        GameScene g = level(15);
        solve(g);
        assertEquals(4, g.gameState);
        assertTrue(Emulator.runUntil(GameScreen.class, 500));
        // The result page is screenState 12; level 16 becomes the next one, and bit 0 of
        // trophies[0] is set.
        assertEquals(12, GameScreen.screenState);
        assertEquals(16, GameCanvas.nextLevels[0]);
        assertEquals(1, GameCanvas.trophies[0] & 1);
    }
}
