/*
 * Starts an easy puzzle past the tutorial, opens the skip offer with *, lets the send fail, and
 * checks that the right soft key leaves the offer for the pause menu. gameState stays 1 and
 * nextLevels[0] stays 2, so the level is not won.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The level skip offer (key * in a puzzle), unpaid: it fails and leaves the level unwon. */
public class SmsSkipTest {

    @Test
    public void anUnpaidSkipFailsAndReturnsToThePauseMenu() throws Exception {
        PuzzleModeTest.toMenu();
        GameCanvas.nextLevels[0] = 2; // a player past the first level (no tutorial)
        PuzzleModeTest.keys("555"); // 开始, 迷题初探, 简单
        GameScene game = PuzzleModeTest.startLevel();
        assertEquals(1, game.gameState);

        Emulator.press('*');
        assertTrue(game.drawingMenu);
        assertEquals(1, SmsSender.state); // the offer
        // Ten ticks pass first because the offer ignores an early 确定.
        Emulator.tick(10);
        Emulator.press(Emulator.LEFT_SOFT); // 确定: sending
        for (int i = 0; i < 20 && SmsSender.state != 4; i++) {
            Emulator.tick(1);
        }
        assertEquals(4, SmsSender.state); // 短信发送失败
        // Here the right soft key closes the failure notice.
        Emulator.press(Emulator.RIGHT_SOFT);
        assertFalse(game.drawingMenu);
        assertTrue(GameScene.paused); // the continue menu
        Emulator.tick(8);
        assertEquals(1, game.gameState); // not won
        assertEquals(2, GameCanvas.nextLevels[0]);
    }
}
