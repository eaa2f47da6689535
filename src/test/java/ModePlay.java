/*
 * Shared steps for the mode tests. toMenu brings the app back to PuzzleMenuScreen from a game or
 * an award page, and enter walks the keys from there into a GameScene of a given mode and level.
 * arrangeClearingDrop builds a board that the active piece clears when it drops, and stored reads
 * bytes back from the RMS save. enter calls toMenu first, so tests may call it back to back.
 */
import javax.microedition.rms.RecordStore;

/** Drives the menu into a game mode and arranges boards, for the mode tests. */
final class ModePlay {
    /**
     * The values GameCanvas.gameMode takes in these modes, and also the number of DOWN presses
     * that reach the mode's row.
     */
    static final int TIMED = 1, MARATHON = 2;

    /** Starts the suite (once per JVM), or comes back to the menu from a game or its award page. */
    static void toMenu() throws Exception {
        Emulator.start();
        if (GameCanvas.getCurrentScene() instanceof GameScene) {
            // Back is pressed only when the game is not already paused, so the pause menu is open
            // for the two keys after it.
            if (!GameScene.paused) {
                Emulator.press(Emulator.RIGHT_SOFT);
            }
            Emulator.press('8'); // 返回菜单
            Emulator.press('5');
        } else if (GameCanvas.getCurrentScene() instanceof GameScreen) {
            Emulator.press('5');
        }
        // The result is ignored, so a missed menu shows up later as a failure in the caller.
        Emulator.runUntil(PuzzleMenuScreen.class, 600);
        Emulator.tick(10);
    }

    /** From the menu: 开始 -> the mode (bought) -> 简单 (0) or 中等 (1) -> the score table -> OK. */
    static GameScene enter(int mode, int level) throws Exception {
        toMenu();
        PuzzleMenuScreen.modeUnlocked[mode - 1] = 1; // stands for the purchase
        // Presses OK while screenState is -1 and back otherwise, up to five keys, until the list
        // in state 98 is up; it gives up silently after five.
        for (int i = 0; i < 5 && PuzzleMenuScreen.screenState != 98; i++) {
            Emulator.key(PuzzleMenuScreen.screenState == -1 ? '5' : Emulator.RIGHT_SOFT);
        }
        for (int i = 0; i < mode; i++) {
            Emulator.key('8');
        }
        Emulator.key('5');
        // Each DOWN moves one difficulty row; level 0 stays on the first row.
        for (int i = 0; i < level; i++) {
            Emulator.key('8');
        }
        Emulator.press('5');
        // The score table comes between the choice and the game. Eight ticks let it settle before
        // OK.
        Emulator.runUntil(ScoreScreen.class, 100);
        Emulator.tick(8);
        Emulator.press('5');
        if (!Emulator.runUntil(GameScene.class, 100)) {
            throw new AssertionError("no game from the menu: " + GameCanvas.getCurrentScene());
        }
        // Five ticks let the new game settle before the caller presses keys.
        Emulator.tick(5);
        return (GameScene) GameCanvas.getCurrentScene();
    }

    /** Empties the board but for the cells that make the active piece, dropped where it is, a rectangle. */
    static void arrangeClearingDrop(GameScene g) {
        java.util.Arrays.fill(GameScene.board, (byte) 0);
        java.util.Arrays.fill(GameScene.tileTypeCount, (byte) 0);
        GameScene.tileCount = 0;
        // The minimums start at 4 and the maximums at 0, so the loop shrinks them to the piece's
        // bounding box. With an empty mask the box stays inverted and w and h fall back to 2.
        int x0 = 4, y0 = 4, x1 = 0, y1 = 0;
        for (int i = 0; i < 16; i++) {
            // The mask is 4×4, row-major: cell i is column i&3, row i>>2; for example i = 6 is
            // column 2, row 1.
            if (g.pieceMask[i] != 0) {
                x0 = Math.min(x0, i & 3);
                x1 = Math.max(x1, i & 3);
                y0 = Math.min(y0, i >> 2);
                y1 = Math.max(y1, i >> 2);
            }
        }
        int w = Math.max(2, x1 - x0 + 1), h = Math.max(2, y1 - y0 + 1);
        // A 2×2 box is raised to 2 wide by 3 high, since PuzzleModeTest shows a square of four
        // staying on the board.
        if (w * h <= 4) {
            h++;
        }
        for (int y = y0; y < y0 + h; y++) {
            for (int x = x0; x < x0 + w; x++) {
                // Fills only the cells the piece does not cover, plus any cells past the mask's
                // 4×4 edge, so the drop completes the rectangle. A horizontal bar in mask row 0
                // gives w 4 and h 2, which fills row 1 under it.
                if (x > 3 || y > 3 || g.pieceMask[y * 4 + x] == 0) {
                    GameScene.board[(g.pieceRow + y) * 13 + g.pieceCol + x] = (byte) g.pieceColor;
                    GameScene.tileCount++;
                    GameScene.tileTypeCount[g.pieceColor - 1]++;
                }
            }
        }
        g.markGroups();
    }

    /** Record 1 of the save store, read as the game writes it (big-endian). */
    static int stored(int offset, int length) throws Exception {
        // false means the store is not created; it must already exist from an earlier save.
        RecordStore store = RecordStore.openRecordStore("MrPantsContext", false);
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        int value = 0;
        for (int i = 0; i < length; i++) {
            // Folds the bytes big-endian, and &255 undoes the sign of Java bytes: 0x01, 0x2C gives
            // 300.
            value = (value << 8) | (data[offset + i] & 255);
        }
        return value;
    }
}
