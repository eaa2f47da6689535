/*
 * Runs one help page inside the GameBase screen cycle. update loads the arrow and softkey images,
 * lays out text according to screenKind, and returns -1. While state is 0, updateTransition calls
 * navigate, which pages or starts the exit. paint then moves the exit on by one step per frame.
 * paintRules picks what to draw from PuzzleMenuScreen.lastItem: 26 gives the story, 6 gives the
 * paged credits, and any other value gives the controls. The static drawn flag carries over from
 * one frame to the next, and paintRules reads it to choose the canvas flags.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Help screen.
 * Shows the story, the controls, or the support and credits lines; the credits page up and down.
 * state: 0 browses, 1, 2 and 3 step through leaving the screen.
 */
public final class HelpScreen extends GameBase {
    /**
     * Static, so one value is shared by every instance. It is true after a browsing paint and
     * false once the exit steps begin. paintRules reads it before paint updates it, so it holds
     * the value from the previous frame.
     */
    public static boolean drawn = false;
    /**
     * Only navigate moves state from 0 to 1, and only paint moves it from 1 to 3.
     */
    int state;

    /** @param kind the screen kind; 8, 9 and 10 choose the text that update lays out */
    public HelpScreen(int kind) {
        // Only kinds 8, 9 and 10 lay out text in update. Any other kind skips layoutText.
        this.screenKind = kind;
        this.state = 0;
    }

    /** Loads the images this screen needs and lays out its text. */
    public final int update() {
        // The arrow sheet in slot 4 holds four frames of equal width side by side. The shift by 2
        // takes a quarter, so a sheet 64 px wide gives frames 16 px wide.
        loadTile(4, 44);
        Layout.arrowFrameWidth = images[4].getWidth() >> 2;
        Layout.arrowFrameHeight = images[4].getHeight();
        int clipH = GameScene.clipHeight;
        switch (screenKind) {
            // Kinds 8 and 10 pass true as the last argument, and kind 9 passes false. All three
            // kinds use the full clip width and clip height.
            case 8: layoutText(17, -1, GameScene.clipWidth, clipH, true); break;
            case 9: layoutText(18, -1, GameScene.clipWidth, clipH, false); break;
            case 10: layoutText(19, -1, GameScene.clipWidth, clipH, true); break;
        }
        // The softkey size is recorded after the image is set, so Layout reads the slot-16 image
        // that was just loaded.
        setImage(16, 65);
        Layout.softkeyWidth = images[16].getWidth();
        Layout.softkeyHeight = images[16].getHeight();
        // Flags stay at 3 until paintRules sees drawn set from an earlier frame and switches them
        // to 1.
        GameCanvas.flags = 3;
        return -1;
    }

    /** Resets the canvas flags on leaving. */
    public final void dispose() {
        // Flags are cleared before the base class disposes, so the next screen starts from 0.
        GameCanvas.flags = 0;
        super.dispose();
    }

    public final void updateTransition() {
        // Only state 0 reads keys. Once leaving has begun, paging and repeated exit presses are
        // ignored.
        if (state == 0) {
            navigate();
        } else {
            // Outside browsing, keys do not page. keyCode becomes -1, which matches none of the
            // codes 3, 7, 9 or 10.
            GameBase.keyState = 3;
            GameBase.keyCode = -1;
        }
    }

    /**
     * Paints the content while browsing; otherwise advances the exit steps.
     */
    public final void paint(Graphics g) {
        // The checks run from the last step back to the first, so each paint advances only one
        // step. In the order 1 then 2, one frame would both release the text and request exit.
        if (state == 2) { nextScreen = 1; state = 3; }
        if (state == 1) { releaseText(); state = 2; }
        // Only state 0 paints. The exit frames draw nothing new.
        if (state == 0) {
            paintRules(g);
            // Set after paintRules, so the check at the end of paintRules sees this value only on
            // the next frame.
            drawn = true;
        } else {
            drawn = false;
        }
    }

    /**
     * Fills the screen with red (0xFF0000), draws any paging arrows, then draws the text in yellow
     * (0xFFFF00). After that it updates the canvas flags and edges.
     */
    public final void paintRules(Graphics g) {
        g.setColor(16711680);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // The up arrow appears only on the credits page and only when an earlier page exists.
        // pageIndex 0 never shows it.
        if (pageIndex > 0) {
            if (PuzzleMenuScreen.lastItem == 6) {
                // (screenWidth - arrowFrameWidth) >> 1 centres the arrow, since minus binds tighter
                // than the shift. For example, 176 and 16 give 80. The up frame sits at arrowFrameWidth
                // * 2, and the down frame is one arrowFrameWidth to its right.
                ResourceLoader.drawRegionClipped(g, images[4], Layout.arrowFrameWidth * 2, 0, Layout.arrowFrameWidth, Layout.arrowFrameHeight, 0, screenWidth - Layout.arrowFrameWidth >> 1, 0, 0);
            }
        }
        // The down arrow is drawn at y 134 while a later page exists.
        if (pageIndex < pageCount - 1 && PuzzleMenuScreen.lastItem == 6) {
            // The down frame starts at x = 3 × arrowFrameWidth, which is the fourth frame of the
            // sheet. With the last page at pageCount - 1, a single page shows no down arrow.
            ResourceLoader.drawRegionClipped(g, images[4], Layout.arrowFrameWidth * 2 + Layout.arrowFrameWidth, 0, Layout.arrowFrameWidth, Layout.arrowFrameHeight, 0, screenWidth - Layout.arrowFrameWidth >> 1, 134, 0);
        }
        g.setColor(16776960);
        // lastItem 26 is checked first, so the story wins even though the credits test that
        // follows compares against 6.
        if (PuzzleMenuScreen.lastItem == 26) {
            g.drawString(TextResources.storyLines[0], screenWidth / 2, 5, Graphics.TOP | Graphics.HCENTER);
            g.drawString(TextResources.storyLines[1], screenWidth / 2, 25, Graphics.TOP | Graphics.HCENTER);
            g.drawString(TextResources.storyLines[2], screenWidth / 2, 45, Graphics.TOP | Graphics.HCENTER);
            g.drawString(TextResources.storyLines[3], screenWidth / 2, 65, Graphics.TOP | Graphics.HCENTER);
            g.drawString(TextResources.storyLines[4], screenWidth / 2, 85, Graphics.TOP | Graphics.HCENTER);
            g.drawString(TextResources.storyLines[5], screenWidth / 2, 105, Graphics.TOP | Graphics.HCENTER);
            g.drawString(TextResources.storyLines[6], screenWidth / 2, 125, Graphics.TOP | Graphics.HCENTER);
            g.drawString(TextResources.storyLines[7], screenWidth / 2, 145, Graphics.TOP | Graphics.HCENTER);
            g.drawString(TextResources.storyLines[8], screenWidth / 2, 165, Graphics.TOP | Graphics.HCENTER);
        } else if (PuzzleMenuScreen.lastItem != 6) {
            // Controls lines are 20 px apart from y 5, so index 6 lands at 5 + 6 × 20 = 125.
            g.drawString(TextStrings.controlHelp[0], screenWidth / 2, 5, Graphics.TOP | Graphics.HCENTER);
            g.drawString(TextStrings.controlHelp[1], screenWidth / 2, 25, Graphics.TOP | Graphics.HCENTER);
            g.drawString(TextStrings.controlHelp[2], screenWidth / 2, 45, Graphics.TOP | Graphics.HCENTER);
            g.drawString(TextStrings.controlHelp[3], screenWidth / 2, 65, Graphics.TOP | Graphics.HCENTER);
            g.drawString(TextStrings.controlHelp[4], screenWidth / 2, 85, Graphics.TOP | Graphics.HCENTER);
            g.drawString(TextStrings.controlHelp[5], screenWidth / 2, 105, Graphics.TOP | Graphics.HCENTER);
            g.drawString(TextStrings.controlHelp[6], screenWidth / 2, 125, Graphics.TOP | Graphics.HCENTER);
            g.drawString(TextStrings.controlHelp[6], screenWidth / 2, 125, Graphics.TOP | Graphics.HCENTER);
        } else {
            // Page p shows creditLines[6p] to [6p+5] at y 20 to 120. For example, page 2 shows
            // indices 12 to 17. Page 4 shows only 24 and 25, and a pageIndex above 4 draws no
            // credits.
            switch (pageIndex) {
                case 0:
                    g.drawString(TextStrings.creditLines[0], screenWidth / 2, 20, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(TextStrings.creditLines[1], screenWidth / 2, 40, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(TextStrings.creditLines[2], screenWidth / 2, 60, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(TextStrings.creditLines[3], screenWidth / 2, 80, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(TextStrings.creditLines[4], screenWidth / 2, 100, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(TextStrings.creditLines[5], screenWidth / 2, 120, Graphics.TOP | Graphics.HCENTER);
                    break;
                case 1:
                    g.drawString(TextStrings.creditLines[6], screenWidth / 2, 20, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(TextStrings.creditLines[7], screenWidth / 2, 40, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(TextStrings.creditLines[8], screenWidth / 2, 60, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(TextStrings.creditLines[9], screenWidth / 2, 80, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(TextStrings.creditLines[10], screenWidth / 2, 100, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(TextStrings.creditLines[11], screenWidth / 2, 120, Graphics.TOP | Graphics.HCENTER);
                    break;
                case 2:
                    g.drawString(TextStrings.creditLines[12], screenWidth / 2, 20, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(TextStrings.creditLines[13], screenWidth / 2, 40, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(TextStrings.creditLines[14], screenWidth / 2, 60, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(TextStrings.creditLines[15], screenWidth / 2, 80, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(TextStrings.creditLines[16], screenWidth / 2, 100, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(TextStrings.creditLines[17], screenWidth / 2, 120, Graphics.TOP | Graphics.HCENTER);
                    break;
                case 3:
                    g.drawString(TextStrings.creditLines[18], screenWidth / 2, 20, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(TextStrings.creditLines[19], screenWidth / 2, 40, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(TextStrings.creditLines[20], screenWidth / 2, 60, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(TextStrings.creditLines[21], screenWidth / 2, 80, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(TextStrings.creditLines[22], screenWidth / 2, 100, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(TextStrings.creditLines[23], screenWidth / 2, 120, Graphics.TOP | Graphics.HCENTER);
                    break;
                case 4:
                    g.drawString(TextStrings.creditLines[24], screenWidth / 2, 20, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(TextStrings.creditLines[25], screenWidth / 2, 40, Graphics.TOP | Graphics.HCENTER);
                    break;
            }
        }
        // On the first browsing frame drawn is still false, so the flags keep the 3 set by update.
        // Later frames set them to 1.
        if (drawn) GameCanvas.flags = 1;
        GameCanvas.copyFlags();
        GameCanvas.drawEdges(g);
    }

    /** Handles the paging and exit keys. */
    public final void navigate() {
        // Keys 10 and 9 both start the exit. Paging is not blocked, so a page key pressed in the
        // same frame still moves the page once.
        if (keyCode == 10) state = 1;
        if (keyCode == 9) state = 1;
        // The bounds keep pageIndex within 0 to pageCount - 1. With pageCount 5 and pageIndex 4,
        // key 7 does nothing. With a pageCount of 0 or 1, it never advances.
        if (keyCode == 7 && pageIndex < pageCount - 1) pageIndex++;
        if (keyCode == 3 && pageIndex > 0) pageIndex--;
        // Written after every key check, whether or not a key matched.
        GameBase.keyState = 1;
    }
}
