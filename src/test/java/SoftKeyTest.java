/*
 * Checks by pixels which soft key labels each screen draws and whether it handles them. The main
 * menu, the game-type menu and the scores screen draw both labels. Help and prizes draw only the
 * right label, and their left key must do nothing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoftKeyTest {
    /** The soft key halves drawn now: 2 the left (OK), 1 the right (back). */
    static int halves() {
        int w = Layout.softkeyWidth, h = Layout.softkeyHeight, q = w / 4;
        int[] sprite = new int[2];
        // Samples image 16 on its middle row: at the three-quarter point for the left key's label,
        // and at the quarter point for the right key's label.
        GameBase.images[16].getRGB(sprite, 0, 1, w / 2 + q, h / 2, 1, 1);
        GameBase.images[16].getRGB(sprite, 1, 1, q, h / 2, 1, 1);
        int[] frame = MenuTest.frame();
        // The screen row through the middle of the soft key bar, which is taken to start h + 1
        // pixels above the bottom edge.
        int row = (GameBase.screenHeight - h - 1 + h / 2) * GameBase.screenWidth;
        int right = GameBase.screenWidth - w / 2 - 1;
        // Each label that matches sets its own bit, so 3 means both labels are drawn, 1 only the
        // right and 2 only the left.
        return (frame[row + 1 + q] == sprite[0] ? 2 : 0) | (frame[row + right + q] == sprite[1] ? 1 : 0);
    }

    /** On a screen that offers back only, the left soft key does nothing and the right one leaves. */
    static void backOnly(Class scene, int node) {
        assertTrue(MenuTest.reached(scene));
        Emulator.tick(2);
        assertEquals(1, halves());
        Emulator.key(Emulator.LEFT_SOFT);
        assertTrue(scene.isInstance(GameCanvas.getCurrentScene()));
        MenuTest.backTo(node);
    }

    @Test
    public void eachScreenDrawsTheSoftKeysItHandles() throws Exception {
        MenuTest.top();
        assertEquals(3, halves());
        for (int i = 0; i < 6; i++) {
            Emulator.key(MenuTest.UP);
        }
        Emulator.key(Emulator.LEFT_SOFT); // 开始
        assertEquals(98, PuzzleMenuScreen.screenState);
        assertEquals(3, halves());
        Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals(1, PuzzleMenuScreen.lastItem);
        MenuTest.open(2);
        backOnly(HelpScreen.class, 6); // 关于
        MenuTest.open(5);
        backOnly(IntroScreen.class, 2); // 奖品
        MenuTest.open(3); // 得分
        assertTrue(MenuTest.reached(ScoreScreen.class));
        Emulator.tick(8);
        assertEquals(3, halves());
        Emulator.key(Emulator.LEFT_SOFT);
        assertTrue(GameScreen.showAd);
    }
}
