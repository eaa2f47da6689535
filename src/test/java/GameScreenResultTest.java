/*
 * Marks the first difficulty fully solved and opens its result page. It then checks that OK raises
 * the upload prompt, and that cancelling the prompt returns to the menu with showAd cleared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Result page (scenes 12/14) once a difficulty's levels are all done, then the score-upload prompt. */
public class GameScreenResultTest {
    @Test
    public void resultPageLeadsToTheUploadPrompt() throws Exception {
        Emulator.start();
        // Allows up to 500 ticks for the game to reach the main menu.
        assertTrue(Emulator.runUntil(PuzzleMenuScreen.class, 500));
        GameCanvas.nextLevels[0] = 16; // levels 1-15 all done
        GameScreenTest.enterStageList(1); // 简单
        assertEquals(12, GameScreen.screenState);
        assertEquals(3, GameCanvas.flags);
        GameScreen.fadeTimer = 0; // as right after the group's last game
        Emulator.key('5');
        // OK stays on GameScreen rather than leaving it.
        assertTrue(GameCanvas.getCurrentScene() instanceof GameScreen);
        assertTrue(GameScreen.showAd); // the prompt is up
        Emulator.key(Emulator.RIGHT_SOFT); // 取消
        assertTrue(Emulator.runUntil(PuzzleMenuScreen.class, 50));
        assertFalse(GameScreen.showAd); // else 得分 would open on the prompt
    }
}
