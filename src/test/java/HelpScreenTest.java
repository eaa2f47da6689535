/*
 * Checks the five credit pages by stepping down and up while sampling the rendered frame. The up
 * arrow must show on every page after the first, and the down arrow on every page before the last.
 * OK must return to the menu with lastItem at 6.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpScreenTest {
    /** Whether the arrow frame of the sheet is drawn centred at y, judged by its centre pixel. */
    static boolean arrow(int frame, int y) {
        int w = Layout.arrowFrameWidth, h = Layout.arrowFrameHeight;
        int[] sheet = new int[1];
        // Takes the centre pixel of the frame from the arrow sheet in image slot 4.
        GameBase.images[4].getRGB(sheet, 0, 1, frame * w + w / 2, h / 2, 1, 1);
        // The arrow is centred across the screen: a width of 176 and a frame of 16 give 80 + 8 =
        // 88.
        int x = (GameBase.screenWidth - w >> 1) + w / 2;
        return MenuTest.frame()[(y + h / 2) * GameBase.screenWidth + x] == sheet[0];
    }

    @Test
    public void creditsPageUpAndDownWithArrowsWhereMorePagesAre() throws Exception {
        MenuTest.open(2); // 关于
        assertTrue(MenuTest.reached(HelpScreen.class));
        assertEquals(5, GameBase.pageCount); // the five credit pages HelpScreen draws
        for (int page = 0; page < 5; page++) {
            assertEquals(page, GameBase.pageIndex);
            assertEquals("up arrow on page " + page, page > 0, arrow(2, 0));
            assertEquals("down arrow on page " + page, page < 4, arrow(3, 134));
            Emulator.key(MenuTest.DOWN);
        }
        assertEquals(4, GameBase.pageIndex);
        Emulator.key(MenuTest.UP);
        assertEquals(3, GameBase.pageIndex);
        Emulator.key(MenuTest.OK);
        assertTrue(MenuTest.reached(PuzzleMenuScreen.class));
        Emulator.tick(8);
        assertEquals(6, PuzzleMenuScreen.lastItem);
    }
}
