/*
 * Buys the marathon mode through modeUnlocked, enters it from the menus, then ends the run by
 * zeroing the scene's remaining time. The game should then show reward page 13 with both soft
 * keys, and the left soft key should lead back to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Reward page (scene 13) after a first finished marathon; OK returns to the menu. */
public class GameScreenRewardTest {
    @Test
    public void rewardPageAfterTheFirstMarathon() throws Exception {
        Emulator.start();
        assertTrue(Emulator.runUntil(PuzzleMenuScreen.class, 500));
        Emulator.tick(8);
        PuzzleMenuScreen.modeUnlocked[1] = 1; // 生存马拉松 bought
        Emulator.key('5'); // 开始
        Emulator.key('8');
        Emulator.key('8');
        Emulator.key('5'); // 生存马拉松
        Emulator.key('5'); // 简单
        // The difficulty choice opens ScoreScreen before play begins.
        assertTrue(Emulator.runUntil(ScoreScreen.class, 50));
        Emulator.tick(4);
        Emulator.key('5');
        assertTrue(Emulator.runUntil(GameScene.class, 100));
        Emulator.tick(10);
        Emulator.key('5'); // past the start text
        ((GameScene) GameCanvas.getCurrentScene()).remainingMs = 0; // the 5 minutes are up
        // With no time left, the scene hands over to GameScreen within 100 ticks.
        assertTrue(Emulator.runUntil(GameScreen.class, 100));
        Emulator.tick(2);
        assertEquals(13, GameScreen.screenState);
        assertEquals(3, GameCanvas.flags);
        Emulator.key(Emulator.LEFT_SOFT); // OK
        assertTrue(Emulator.runUntil(PuzzleMenuScreen.class, 50));
    }
}
