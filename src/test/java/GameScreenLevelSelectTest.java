/*
 * Walks the replay list first as a new player, then with levels marked solved through nextLevels.
 * With nothing solved, OK returns to the menu. With levels solved, right moves from level 3
 * straight to 16, and OK starts that level in game mode 3.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Level select (scene 11, 重新体验) over the solved levels; OK replays one in mode 3. */
public class GameScreenLevelSelectTest {
    @Test
    public void levelSelectReplaysASolvedLevel() throws Exception {
        GameScreenTest.enterStageList(5); // a new player: nothing solved yet
        assertEquals(11, GameScreen.screenState);
        assertEquals(3, GameCanvas.flags);
        Emulator.key('5'); // nothing to replay: back to the menu, which reopens on this list
        assertTrue(Emulator.runUntil(PuzzleMenuScreen.class, 50));
        Emulator.tick(8);

        GameCanvas.nextLevels[0] = 4; // levels 1-3 solved
        GameCanvas.nextLevels[1] = 18; // and 16-17
        // Four downs reach row 5, the row enterStageList(5) picked.
        for (int i = 1; i < 5; i++) {
            Emulator.key('8');
        }
        Emulator.key('5');
        assertTrue(Emulator.runUntil(GameScreen.class, 50));
        Emulator.tick(2);
        // The list opens on the first solved level.
        assertEquals(1, GameScreen.currentLevel);
        Emulator.key('6');
        Emulator.key('6');
        Emulator.key('6'); // 3 -> 16: the unsolved 4-15 are skipped
        assertEquals(16, GameScreen.currentLevel);
        Emulator.key('5');
        assertTrue(Emulator.runUntil(GameScene.class, 100));
        assertEquals(3, GameCanvas.gameMode);
        assertEquals(16, GameCanvas.levelNumber);
    }
}
