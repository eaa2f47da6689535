/*
 * Reads the game's data files through its own loaders and checks them: the sine table, the key
 * map, the text pack, every level's record, and the piece shape tables. It also checks
 * ResourceLoader.drawRegionClipped on a small RGB image.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Each data file, read through the game's own loaders from the suite's jar. */
public class ResourcesTest {
    @Test
    public void theCosineTableGivesAFullTurn() throws Exception {
        Emulator.start();
        assertTrue(SineTable.table.length >= 513);
        for (int theta = 0; theta < 2048; theta += 37) {
            long s = SineTable.sin(theta);
            long c = SineTable.cos(theta);
            // The amplitude is 65535, so s² + c² must be near 65535² ≈ 4.29e9, within 65535 × 700
            // ≈ 4.6e7, about 1%; theta runs over 0..2047 in steps of 37.
            assertEquals(65535.0 * 65535.0, s * s + c * c, 65535.0 * 700);
        }
        assertEquals(-65535, SineTable.sin(1024));
    }

    @Test
    public void theKeyMapGivesEveryAction() throws Exception {
        GameCanvas canvas = Emulator.start();
        int[] keys = {'2', '8', '4', '6', '5', '1', '3', '0'};
        // Each phone key sets GameBase.keyCode to its action; for example '2' gives 3 and '5'
        // gives 9. Each key is released so the next press starts clean.
        int[] actions = {3, 7, 5, 1, 9, 8, 4, 6};
        for (int i = 0; i < keys.length; i++) {
            canvas.keyPressed(keys[i]);
            assertEquals("key " + (char) keys[i], actions[i], GameBase.keyCode);
            canvas.keyReleased(keys[i]);
        }
    }

    @Test
    public void theTextPackAndTheTextsLoad() throws Exception {
        Emulator.start();
        GameBase base = new GameBase();
        base.loadRecords(16);
        // Loads record 16 first so that record 70's string can be fetched.
        assertNotNull(base.getRecordString(70));
        for (int id = 17; id <= 32; id++) {
            base.layoutText(id, -1, GameScene.clipWidth, GameScene.clipHeight, true);
            assertTrue(GameBase.pageCount >= 1);
        }
        base.layoutText(19, -1, GameScene.clipWidth, GameScene.clipHeight, true);
        // Text 19 must lay out in exactly five pages at the clip size.
        assertEquals(5, GameBase.pageCount);
    }

    @Test
    public void everyLevelHasABoardAndPieces() throws Exception {
        Emulator.start();
        byte[] info = ResourceLoader.loadRaw(14);
        int records = info[0];
        assertTrue(records >= 67);
        // Level n starts at records + 4 plus the header bytes 4..4+n−1 summed.
        int start = records + 4;
        GameScene.board = new byte[169];
        for (int level = 1; level <= 66; level++) {
            start += info[4 + level - 1];
            int name = start;
            // Skips a zero-terminated name; the byte after it must be a positive piece count.
            while (info[name] != 0) {
                name++;
            }
            assertTrue("pieces of level " + level, info[name + 1] > 0);
            // A new tileTypeCount for each level, so counts start at zero.
            GameScene.tileTypeCount = new byte[4];
            GameScene.loadLevel(level);
            assertTrue("board of level " + level, GameScene.tileCount > 0);
        }
        byte[] shapes = ResourceLoader.loadRaw(9);
        byte[] rotated = ResourceLoader.loadRaw(10);
        assertTrue(shapes.length >= 8 * 16);
        // Shapes take 16 bytes each and the rotated table 64, four rotations of 16. Rotation 0
        // must fill the same cells as the shape: i = 20 (shape 1, cell 4) maps to 68.
        assertEquals(shapes.length * 4, rotated.length);
        for (int i = 0; i < shapes.length; i++) {
            assertEquals(shapes[i] != 0, rotated[(i >> 4) * 64 + (i & 15)] != 0);
        }
    }

    @Test
    public void aRegionStartingLeftOfItsImageDrawsOnlyThePartInside() throws Exception {
        Emulator.start();
        int[] red = new int[16];
        java.util.Arrays.fill(red, 0xffff0000);
        Image source = Image.createRGBImage(red, 4, 4, false);
        Image target = Image.createImage(12, 4);
        // Columns -2..1 of the source at x 4: only columns 0 and 1 exist, and they belong at x 6.
        ResourceLoader.drawRegionClipped(target.getGraphics(), source, -2, 0, 4, 4, 0, 4, 0, 0);
        int[] row = new int[12];
        target.getRGB(row, 0, 12, 0, 0, 12, 1);
        for (int x = 0; x < 12; x++) {
            // Only x 6 and 7 may be red; every other pixel stays as Image.createImage made it.
            assertEquals("x " + x, x == 6 || x == 7, (row[x] & 0xffffff) == 0xff0000);
        }
    }
}
