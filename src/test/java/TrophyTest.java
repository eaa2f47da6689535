/*
 * Finds each trophy image on the prizes screen by the colour of its centre pixel. No trophy shows
 * while none is won. Once trophies[0..2] are set, bronze, silver and gold appear on rows from top
 * to bottom.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrophyTest {
    /** The first screen row with ten pixels of the trophy's centre colour, or -1. */
    static int rowOf(int slot, int[] frame) {
        int[] c = new int[1];
        // The centre pixel of the image in that slot; rows are then scanned from the top, so the
        // row found is the trophy's upper edge.
        GameBase.images[slot].getRGB(c, 0, 1, GameBase.images[slot].getWidth() / 2, GameBase.images[slot].getHeight() / 2, 1, 1);
        for (int y = 0, w = GameBase.screenWidth; y < frame.length / w; y++) {
            int count = 0;
            for (int x = 0; x < w; x++) {
                count += frame[y * w + x] == c[0] ? 1 : 0;
            }
            // Ten matching pixels in one row are required, so a few stray pixels of that colour
            // elsewhere do not count.
            if (count >= 10) {
                return y;
            }
        }
        return -1;
    }

    @Test
    public void theShelvesShowTheTrophiesWonAndOkOrBackReturn() throws Exception {
        MenuTest.open(5); // 奖品
        assertTrue(MenuTest.reached(IntroScreen.class));
        int[] frame = MenuTest.frame();
        for (int slot = 4; slot <= 6; slot++) { // bronze, silver, gold
            assertEquals(-1, rowOf(slot, frame));
        }
        MenuTest.backTo(2);
        GameCanvas.trophies[0] = 1; // 迷题初探 easy: bronze on the top shelf
        GameCanvas.trophies[1] = 2; // 智力大冲浪 medium: silver on the middle shelf
        GameCanvas.trophies[2] = 4; // 生存马拉松 hard: gold on the bottom shelf
        Emulator.key(MenuTest.OK);
        assertTrue(MenuTest.reached(IntroScreen.class));
        frame = MenuTest.frame();
        int bronze = rowOf(4, frame), silver = rowOf(5, frame), gold = rowOf(6, frame);
        // bronze >= 0 also proves that the bronze trophy was found at all.
        assertTrue(bronze + " " + silver + " " + gold, 0 <= bronze && bronze < silver && silver < gold);
        Emulator.key(MenuTest.OK);
        assertTrue(MenuTest.reached(PuzzleMenuScreen.class));
    }
}
