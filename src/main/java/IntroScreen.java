import javax.microedition.lcdui.Graphics;

/**
 * Trophy screen.
 * Draws three shelf rows with the trophies won, and the titles of the three game modes.
 */
public final class IntroScreen extends GameBase {
    /**
     * Counts update calls. Only call 0 loads resources.
     */
    int frame = 0;

    /** Frame 0 loads the resources and returns -2; later calls return -1. */
    public final int update() {
        // The first call loads and returns -2. Every later call returns -1.
        int next = -2;
        switch (frame) {
            case 0:
                init();
                break;
            default:
                next = -1;
                break;
        }
        frame++;
        return next;
    }

    /** Resets the canvas flags on leaving. */
    public final void dispose() {
        GameCanvas.flags = 0;
        super.dispose();
    }

    /** Handles the keys. */
    public final void updateTransition() {
        handleKeys();
    }

    /** Paints the screen. */
    public final void paint(Graphics g) {
        paintIntro(g);
    }

    /** Loads the images and records their sizes. */
    public final void init() {
        loadTile(3, 57);
        Layout.logoWidth = images[3].getWidth();
        Layout.logoHeight = images[3].getHeight();
        loadTile(6, 60);
        loadTile(5, 59);
        // images[4] sets the piece sheet size. images[5] and images[6] are cut with the same slice
        // sizes.
        loadTile(4, 58);
        Layout.trophySheetWidth = images[4].getWidth();
        Layout.trophyHeight = images[4].getHeight();
        // Loads the text pack (16) before slot 16 is loaded.
        loadRecords(16);
        setImage(16, 65);
        Layout.softkeyWidth = images[16].getWidth();
        Layout.softkeyHeight = images[16].getHeight();
        GameCanvas.flags = 3;
    }

    /** Leaves the screen on key 9 or 10. */
    public final void handleKeys() {
        if (GameBase.keyCode == 10 || GameBase.keyCode == 9) {
            GameBase.nextScreen = 1;
            dispose();
        }
        GameBase.keyState = 1;
    }

    /**
     * Main paint: each row draws the trophies set in the bits of GameCanvas.trophies, then the game
     * titles are drawn.
     */
    public final void paintIntro(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        String[] titles = {"", "", ""};
        titles[0] = getRecordString(0);
        titles[1] = getRecordString(1);
        titles[2] = getRecordString(2);
        // The sheet holds three columns. For example, a width of 120 gives 40 per slice.
        int sliceW = Layout.trophySheetWidth / 3;
        int sliceH = Layout.trophyHeight;
        int offsetX = 0;
        g.setColor(16711680);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // Spare height is split into three pads. For example, height 208 with piece 40 and logo 20
        // gives 28 spare, so padY is 9.
        int extra = screenHeight - 3 * (Layout.trophyHeight + Layout.logoHeight);
        int padY = extra / 3;
        int curY = padY;
        int col = 0;
        for (int row = 0; row < 3; row++) {
            offsetX = 0;
            // Counts the set bits among the low three. For example, 5 (binary 101) gives 2.
            int count = (GameCanvas.trophies[row] & 1) + (GameCanvas.trophies[row] >> 1 & 1) + (GameCanvas.trophies[row] >> 2 & 1);
            // Centres count slices, since minus binds before the shift. For example, (176 - 2 *
            // 120 / 3) >> 1 = 48.
            int startX = screenWidth - count * Layout.trophySheetWidth / 3 >> 1;
            // Row 0 uses column 1, row 1 column 2, and row 2 column 0.
            if (row == 0) col = 1;
            if (row == 1) col = 2;
            if (row == 2) col = 0;
            // Bits 0, 1 and 2 select images[4], [5] and [6]. offsetX advances only for drawn
            // pieces, so they pack left with no holes.
            if ((GameCanvas.trophies[row] & 1) == 1) {
                ResourceLoader.drawRegionClipped(g, images[4], sliceW * col, 0, sliceW, sliceH, 0, startX, curY, 0);
                offsetX = sliceW;
            }
            if ((GameCanvas.trophies[row] >> 1 & 1) == 1) {
                ResourceLoader.drawRegionClipped(g, images[5], sliceW * col, 0, sliceW, sliceH, 0, startX + offsetX, curY, 0);
                offsetX += sliceW;
            }
            if ((GameCanvas.trophies[row] >> 2 & 1) == 1) {
                ResourceLoader.drawRegionClipped(g, images[6], sliceW * col, 0, sliceW, sliceH, 0, startX + offsetX, curY, 0);
            }
            if (images[3] != null) {
                int shelfX = screenWidth - Layout.logoWidth >> 1;
                // The shelf starts 3 px above the piece row's bottom, overlapping it.
                int shelfY = curY + sliceH - 3;
                g.drawImage(images[3], shelfX, shelfY, 0);
            }
            g.setColor(16776960);
            // Titles sit at fixed y positions, not at curY, and are drawn on every row pass.
            g.drawString(TextStrings.gameTitles[0], screenWidth / 2, 134, Graphics.TOP | Graphics.HCENTER);
            g.drawString(TextStrings.gameTitles[1], screenWidth / 2, 67, Graphics.TOP | Graphics.HCENTER);
            g.drawString(TextStrings.gameTitles[2], screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
            curY += padY + Layout.trophyHeight + Layout.logoHeight;
        }
        GameCanvas.flags = 1;
        GameCanvas.copyFlags();
        GameCanvas.drawEdges(g);
    }
}
