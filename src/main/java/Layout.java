/**
 * Sizes of the loaded images, set by each scene when it loads them and read when it draws.
 * softkeyWidth/softkeyHeight is /Softkeys.png (slot 16 in every scene), read by
 * GameCanvas.drawEdges; arrowFrameWidth/arrowFrameHeight is one of the four frames of the arrow
 * sheet, arrowFullWidth/arrowFullHeight the whole sheet.
 */
public final class Layout {
    static int softkeyWidth;
    static int softkeyHeight;
    /**
     * Frames sit side by side, so frame f starts at x = f times arrowFrameWidth, which is how
     * HelpScreenTest samples them.
     */
    static int arrowFrameWidth;
    static int arrowFrameHeight;
    static int arrowFullWidth;
    static int arrowFullHeight;
    static int backgroundWidth;
    static int backgroundHeight;
    static int bannerHeight;
    static int boardWidth;
    static int boardHeight;
    static int bottomHeight;
    static int cardWidth;
    static int cardHeight;
    static int clockWidth;
    static int clockHeight;
    static int edgeWidth;
    static int edgeHeight;
    static int logoWidth;
    static int logoHeight;
    static int panelWidth;
    static int panelHeight;
    static int trophyHeight;
    static int trophySheetWidth;
    static int ribbonWidth;
    static int sideWidth;
    static int sideHeight;
    static int skipIconWidth;
    static int skipIconHeight;
    static int splashWidth;
    static int splashHeight;
}
