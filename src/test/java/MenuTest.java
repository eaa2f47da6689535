/*
 * Drives the main menu by key presses through the Emulator and checks the scenes it opens and
 * PuzzleMenuScreen.lastItem, the node the menu is on. top and open always start from 退出, so every
 * test begins at a known node, whatever scene an earlier test left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The main menu as a player drives it. Top rows from 退出 upwards: 选项 1 up, 关于 2 … 开始 6. */
public class MenuTest {
    /**
     * Phone digit keys are sent as chars.
     */
    static final int UP = '2', DOWN = '8', OK = '5';


    /**
     * The cast throws ClassCastException if another scene is up, so this is called only while the
     * menu shows.
     */
    static PuzzleMenuScreen menu() {
        return (PuzzleMenuScreen) GameCanvas.getCurrentScene();
    }

    /** Back to the menu from any scene, then up to the top list, where back lands on 退出. */
    static void top() throws Exception {
        Emulator.start();
        // Up to four back presses, each followed by a wait of up to 400 ticks for the menu,
        // whatever scene the last test left.
        for (int i = 0; i < 4 && !Emulator.runUntil(PuzzleMenuScreen.class, 400); i++) {
            Emulator.key(Emulator.RIGHT_SOFT);
        }
        // Eight ticks let the menu settle before keys act on it.
        Emulator.tick(8);
        // Three backs climb from any sub-list to the top. Extra backs at the top must leave the
        // menu on node 8.
        for (int i = 0; i < 3; i++) {
            Emulator.key(Emulator.RIGHT_SOFT);
        }
        assertEquals(8, PuzzleMenuScreen.lastItem);
    }

    /** From 退出, goes up that many rows and opens the row. */
    static void open(int ups) throws Exception {
        top();
        for (int i = 0; i < ups; i++) {
            Emulator.key(UP);
        }
        Emulator.key(OK);
    }

    static boolean reached(Class scene) {
        // A 60-tick limit; a false result means the scene never appeared.
        return Emulator.runUntil(scene, 60);
    }

    /** Leaves a scene with the back soft key and checks that the menu comes back on that node. */
    static void backTo(int node) {
        Emulator.key(Emulator.RIGHT_SOFT);
        assertTrue(reached(PuzzleMenuScreen.class));
        // The node is read eight ticks after the menu returns, once it has restored its place.
        Emulator.tick(8);
        assertEquals(node, PuzzleMenuScreen.lastItem);
    }

    /** The frame the player sees now, as RGB pixels. */
    static int[] frame() {
        int w = GameBase.screenWidth, h = GameBase.screenHeight;
        Image image = Image.createImage(w, h);
        Emulator.canvas.renderFrame(image.getGraphics());
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        return rgb;
    }

    @Test
    public void everyTopItemReachesItsSceneAndTheMenuComesBackThere() throws Exception {
        // For rows five, three and two up, the node that back returns to is 7 minus the rows
        // climbed: 5 ups give node 2, 3 give 4, 2 give 6.
        open(5);
        assertTrue(reached(IntroScreen.class));
        backTo(2);
        open(3);
        assertTrue(reached(ScoreScreen.class));
        assertEquals(2, ScoreScreen.phase);
        backTo(4);
        open(2);
        assertTrue(reached(HelpScreen.class));
        assertEquals(10, GameCanvas.getCurrentScene().screenKind);
        backTo(6);
        open(4);
        // Four ups open a sub-list at node 26. Its first two rows open HelpScreen kinds 8 and 9,
        // whose backs land on 18 + kind, that is 26 and 27. DOWN then moves one row, and the third
        // row starts a game with screenId 19.
        assertEquals(26, PuzzleMenuScreen.lastItem);
        for (int kind = 8; kind <= 9; kind++) {
            Emulator.key(OK);
            assertTrue(reached(HelpScreen.class));
            assertEquals(kind, GameCanvas.getCurrentScene().screenKind);
            backTo(18 + kind);
            Emulator.key(DOWN);
        }
        Emulator.key(OK);
        assertTrue(reached(GameScene.class));
        assertEquals(19, ((GameScene) GameCanvas.getCurrentScene()).screenId);
    }

    @Test
    public void startOpensTheFreeGamesAndNotTheLockedOnes() throws Exception {
        open(6);
        // Opening 开始 puts the menu in screenState 98.
        assertEquals(98, PuzzleMenuScreen.screenState);
        for (int row = 2; row <= 3; row++) { // 智力大冲浪, 生存马拉松
            Emulator.key(DOWN);
            Emulator.key(OK);
            // A locked row shows the notice instead of opening, and back only closes the notice.
            assertTrue(menu().showLockNotice);
            Emulator.key(Emulator.RIGHT_SOFT);
            assertFalse(menu().showLockNotice);
            assertEquals(98, PuzzleMenuScreen.screenState);
        }
        Emulator.key(DOWN);
        Emulator.key(OK); // 迷题初探
        // This row moves the list to screenState 99 rather than opening a scene.
        assertEquals(99, PuzzleMenuScreen.screenState);
        for (int row = 2; row <= 4; row++) { // 中等, 困难, 特殊
            Emulator.key(DOWN);
            Emulator.key(OK);
            assertTrue(menu().showLockNotice);
            Emulator.key(Emulator.RIGHT_SOFT);
            // Only the state is checked after back on these rows.
            assertEquals(99, PuzzleMenuScreen.screenState);
        }
        Emulator.key(DOWN);
        Emulator.key(DOWN);
        Emulator.key(OK); // 简单
        assertTrue(reached(GameScreen.class));
        // Scene 6 is the level intro; difficulty 0 and gameMode 0 show that 简单 of 迷题初探 was chosen.
        assertEquals(6, GameScreen.screenState);
        assertEquals(0, GameCanvas.difficulty);
        assertEquals(0, GameCanvas.gameMode);
        Emulator.key(Emulator.RIGHT_SOFT); // the level hint page gives way to the status board
        backTo(13); // back where the game was chosen
        assertEquals(99, PuzzleMenuScreen.screenState);
        Emulator.key(UP);
        Emulator.key(OK); // 重新体验
        assertTrue(reached(GameScreen.class));
        // screenState 11 is the scene that PuzzleReplayTest returns to after a replay.
        assertEquals(11, GameScreen.screenState);
    }

    @Test
    public void backGoesUpALevelAndNoLeavesTheQuestion() throws Exception {
        open(6);
        Emulator.key(OK);
        assertEquals(99, PuzzleMenuScreen.screenState);
        // Each back climbs one level: 99 to 98, then node 1, then node 8.
        Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals(98, PuzzleMenuScreen.screenState);
        Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals(1, PuzzleMenuScreen.lastItem);
        Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals(8, PuzzleMenuScreen.lastItem);
        open(1);
        // One up from 退出 opens a list at node 32, and back from there returns to node 1 before the
        // next back reaches 8.
        assertEquals(32, PuzzleMenuScreen.lastItem); // 清除数据
        Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals(1, PuzzleMenuScreen.lastItem);
        Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals(8, PuzzleMenuScreen.lastItem);
        // OK on 退出 opens a question at node 38. DOWN then OK answers 否, the menu returns to 8 and
        // the MIDlet keeps running.
        Emulator.key(OK);
        assertEquals(38, PuzzleMenuScreen.lastItem); // 是
        Emulator.key(DOWN);
        Emulator.key(OK); // 否
        assertEquals(8, PuzzleMenuScreen.lastItem);
        assertTrue(GameCanvas.getCurrentScene() instanceof PuzzleMenuScreen);
    }

    @Test
    public void clearDataResetsProgressAndBackKeepsIt() throws Exception {
        top(); // progress is read from the save when the menu loads
        // The values are set after top(), so the menu's load from the save cannot overwrite them.
        GameCanvas.nextLevels[0] = 9;
        GameCanvas.trophies[0] = 7;
        open(1);
        // Back from the clear-data list changes nothing.
        Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals(9, GameCanvas.nextLevels[0]);
        assertEquals(7, GameCanvas.trophies[0]);
        open(1);
        // OK on the first row resets progress in memory and in GameBase.saveData at once: the next
        // level goes back to 1 and the trophies to 0.
        Emulator.key(OK);
        assertEquals(1, GameCanvas.nextLevels[0]);
        assertEquals(0, GameCanvas.trophies[0]);
        assertEquals(1, GameBase.saveData[148]);
        assertEquals(0, GameBase.saveData[210]);
    }
}
