import javax.microedition.lcdui.Graphics;

/**
 * 帮助/操作说明屏幕。
 * 显示故事介绍、操作方法和客服及制作人员信息，后者支持上下翻页。
 * state：0=浏览，1、2、3=依次推进离开本屏。
 */
public final class HelpScreen extends GameBase {
    /**
     * Static, so the value carries over between instances. paintRules reads it before paint sets
     * it, so the first browsing frame keeps the flags that update left unless an earlier instance
     * left this true.
     */
    public static boolean drawn = false;
    /**
     * 0 browses and takes paging keys. 1, 2 and 3 are the exit steps, and paint advances them one
     * per frame.
     */
    int state;

    /** @param kind 场景子类型（8、9、10 决定加载的场景） */
    public HelpScreen(int kind) {
        // Only kinds 8, 9 and 10 get a scene in update. Any other kind sets up none.
        this.screenKind = kind;
        this.state = 0;
    }

    /** 加载本屏所需图片并初始化场景。 */
    public final int update() {
        // images[4] is the arrow sheet that paintRules cuts the up and down arrows from.
        loadImage(4, 44);
        images[4].getWidth();
        images[4].getHeight();
        int clipH = GameScene.clipHeight;
        switch (screenKind) {
            case 8: setupScene(17, -1, GameScene.clipWidth, clipH, true); break;
            case 9: setupScene(18, -1, GameScene.clipWidth, clipH, false); break;
            case 10: setupScene(19, -1, GameScene.clipWidth, clipH, true); break;
        }
        loadSquareImage(16, 65);
        Layout.squareWidth = images[16].getWidth();
        Layout.squareHeight = images[16].getHeight();
        // Stays 3 until a browsing paint, with drawn already true, switches it to 1.
        GameCanvas.flags = 3;
        // All loading happens in this one call, so it always returns -1.
        return -1;
    }

    /** 离开时重置画布标志。 */
    public final void leave() {
        GameCanvas.flags = 0;
        super.leave();
    }

    public final void keyPressed() {
        if (state == 0) {
            navigate();
        } else {
            // Outside browsing, keys do not page. lastKey becomes -1, which matches none of the
            // codes 3, 7, 9 or 10.
            GameBase.keyState = 3;
            GameBase.lastKey = -1;
        }
    }

    /**
     * 屏幕绘制：浏览状态下绘制内容，否则推进离开流程。
     */
    public final void paint(Graphics g) {
        // The checks run from the last step back to the first, so each paint advances only one
        // step. In the order 1 then 2, one frame would both update the square and request exit.
        if (state == 2) { exitRequest = 1; state = 3; }
        if (state == 1) { update_square(); state = 2; }
        if (state == 0) {
            paintRules(g);
            drawn = true;
        } else {
            drawn = false;
        }
    }

    public final void paintRules(Graphics g) {
        int viewW = 0, viewH = 0;
        // 16711680 is 0xFF0000, a full red background.
        g.setColor(16711680);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (page > 0) {
            int sy = 0;
            // The up arrow shows only on the paged credits (lastItem 6) and only after page 0.
            if (PuzzleMenuScreen.lastItem == 6) {
                // (screenWidth - arrowWidth) >> 1 centres the arrow, since minus binds tighter
                // than the shift. For example, 176 and 16 give 80. The up frame sits at arrowSrcX
                // * 2, and the down frame is one arrowWidth to its right.
                SpriteDrawer.drawRegion(g, images[4], Layout.arrowSrcX * 2, 0, Layout.arrowWidth, Layout.arrowHeight, 0, screenWidth - Layout.arrowWidth >> 1, 0, 0);
            }
        }
        // The down arrow is drawn at y 134 while page < pageCount - 2.
        if (page < pageCount - 2 && PuzzleMenuScreen.lastItem == 6) {
            SpriteDrawer.drawRegion(g, images[4], Layout.arrowSrcX * 2 + Layout.arrowWidth, 0, Layout.arrowWidth, Layout.arrowHeight, 0, screenWidth - Layout.arrowWidth >> 1, 134, 0);
        }
        // 16776960 is 0xFFFF00, yellow text.
        g.setColor(16776960);
        // lastItem 26 shows the story, 6 the paged credits, and anything else the controls. Anchor
        // 17 is HCENTER | TOP (1 | 16), so x is the text centre.
        if (PuzzleMenuScreen.lastItem == 26) {
            g.drawString(TextStrings.storyLines[0], screenWidth / 2, 5, 17);
            g.drawString(TextStrings.storyLines[1], screenWidth / 2, 25, 17);
            g.drawString(TextStrings.storyLines[2], screenWidth / 2, 45, 17);
            g.drawString(TextStrings.storyLines[3], screenWidth / 2, 65, 17);
            g.drawString(TextStrings.storyLines[4], screenWidth / 2, 85, 17);
            g.drawString(TextStrings.storyLines[5], screenWidth / 2, 105, 17);
            g.drawString(TextStrings.storyLines[6], screenWidth / 2, 125, 17);
            g.drawString(TextStrings.storyLines[7], screenWidth / 2, 145, 17);
            g.drawString(TextStrings.storyLines[8], screenWidth / 2, 165, 17);
        } else if (PuzzleMenuScreen.lastItem != 6) {
            g.drawString(TextStrings.controlHelp[0], screenWidth / 2, 5, 17);
            g.drawString(TextStrings.controlHelp[1], screenWidth / 2, 25, 17);
            g.drawString(TextStrings.controlHelp[2], screenWidth / 2, 45, 17);
            g.drawString(TextStrings.controlHelp[3], screenWidth / 2, 65, 17);
            g.drawString(TextStrings.controlHelp[4], screenWidth / 2, 85, 17);
            g.drawString(TextStrings.controlHelp[5], screenWidth / 2, 105, 17);
            g.drawString(TextStrings.controlHelp[6], screenWidth / 2, 125, 17);
            g.drawString(TextStrings.controlHelp[6], screenWidth / 2, 125, 17);
        } else {
            // Six credit lines per page, 20 px apart from y 20. The 26 lines fill pages 0 to 3,
            // and page 4 holds the last two. Any higher page draws no text.
            switch (page) {
                case 0:
                    g.drawString(TextStrings.creditLines[0], screenWidth / 2, 20, 17);
                    g.drawString(TextStrings.creditLines[1], screenWidth / 2, 40, 17);
                    g.drawString(TextStrings.creditLines[2], screenWidth / 2, 60, 17);
                    g.drawString(TextStrings.creditLines[3], screenWidth / 2, 80, 17);
                    g.drawString(TextStrings.creditLines[4], screenWidth / 2, 100, 17);
                    g.drawString(TextStrings.creditLines[5], screenWidth / 2, 120, 17);
                    break;
                case 1:
                    g.drawString(TextStrings.creditLines[6], screenWidth / 2, 20, 17);
                    g.drawString(TextStrings.creditLines[7], screenWidth / 2, 40, 17);
                    g.drawString(TextStrings.creditLines[8], screenWidth / 2, 60, 17);
                    g.drawString(TextStrings.creditLines[9], screenWidth / 2, 80, 17);
                    g.drawString(TextStrings.creditLines[10], screenWidth / 2, 100, 17);
                    g.drawString(TextStrings.creditLines[11], screenWidth / 2, 120, 17);
                    break;
                case 2:
                    g.drawString(TextStrings.creditLines[12], screenWidth / 2, 20, 17);
                    g.drawString(TextStrings.creditLines[13], screenWidth / 2, 40, 17);
                    g.drawString(TextStrings.creditLines[14], screenWidth / 2, 60, 17);
                    g.drawString(TextStrings.creditLines[15], screenWidth / 2, 80, 17);
                    g.drawString(TextStrings.creditLines[16], screenWidth / 2, 100, 17);
                    g.drawString(TextStrings.creditLines[17], screenWidth / 2, 120, 17);
                    break;
                case 3:
                    g.drawString(TextStrings.creditLines[18], screenWidth / 2, 20, 17);
                    g.drawString(TextStrings.creditLines[19], screenWidth / 2, 40, 17);
                    g.drawString(TextStrings.creditLines[20], screenWidth / 2, 60, 17);
                    g.drawString(TextStrings.creditLines[21], screenWidth / 2, 80, 17);
                    g.drawString(TextStrings.creditLines[22], screenWidth / 2, 100, 17);
                    g.drawString(TextStrings.creditLines[23], screenWidth / 2, 120, 17);
                    break;
                case 4:
                    g.drawString(TextStrings.creditLines[24], screenWidth / 2, 20, 17);
                    g.drawString(TextStrings.creditLines[25], screenWidth / 2, 40, 17);
                    break;
            }
        }
        // Becomes 1 only if the previous paint was a browsing paint.
        if (drawn) GameCanvas.flags = 1;
        // flags is assigned first so copyFlags sees this frame's value.
        GameCanvas.copyFlags();
        GameCanvas.drawEdges(g);
    }

    /** 处理翻页/退出按键。 */
    public final void navigate() {
        // Key 10 or 9 starts the exit. paint finishes it over the next frames.
        if (lastKey == 10) state = 1;
        if (lastKey == 9) state = 1;
        // Key 7 goes forward, capped at pageCount - 1. Key 3 goes back, floored at 0. Both act
        // whatever content is shown.
        if (lastKey == 7 && page < pageCount - 1) page++;
        if (lastKey == 3 && page > 0) page--;
        // Set after every key handled while browsing.
        GameBase.keyState = 1;
    }
}
