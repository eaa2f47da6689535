/*
 * Runs the screens around a level of a grid puzzle: level select (screenState 11), result (12),
 * reward text (13), score upload prompt (998), level status card (999), and an intro page for any
 * other state. update calls loadStage once per tick, and each call does one loading step keyed by
 * tickCount. That step fills the shared images, Layout sizes and GameCanvas level fields, and sets
 * up the level select and status card data. Once loading is done, updateTransition passes keys to
 * handleInput, which changes the static screenState or sets nextScreen, and paint draws whatever
 * screenState says. The status card animates a 7x7 path that stepPathWalk builds during loading
 * and then erases one cell per input tick.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends GameBase {
    /**
     * 0-based index of levelNumber inside its group, set in loadStage step 8.
     */
    public static int levelInGroup = 0;
    /**
     * Raw resource 14. Byte 0 is the base offset of the name area, and from byte 4 on there is one
     * name length per level, which loadStage and drawLevelSelect add up to find a name.
     */
    byte[] levelData;
    byte dataBase;
    int dataPos;
    String levelName;
    /**
     * One byte per cell of the 13x13 board for currentLevel, filled by decodeSolution. It is
     * allocated only when loading for screenState 11.
     */
    byte[] solutionGrid;
    /**
     * Level shown in the level select. It is a static byte, so it keeps its value from one screen
     * instance to the next.
     */
    public static byte currentLevel;
    /**
     * Levels played across all groups; 0 makes the level select show no board, no arrows and no
     * level label.
     */
    int completedCount;
    /**
     * Lowest level the selector can step down to: the start (1, 16, 36 or 56) of the lowest group
     * that has progress, or 0 if none has.
     */
    int minLevel;
    /**
     * nextLevels value of the highest group with progress. Level select can step up to one below it.
     */
    int levelLimit;
    /**
     * Toggles between 0 and 1 on each drawBoardPieces call and picks the sprite row, so path
     * pieces alternate frames.
     */
    int blinkPhase;
    boolean isTutorial;
    /**
     * Raw resource 15: 3 bits per cell, 169 cells per level, packed MSB first with no padding
     * between levels.
     */
    byte[] hintData;
    boolean loading = true;
    /**
     * Static, so input handlers and paint share it. 14 passed to the constructor becomes 12.
     */
    static int screenState;
    /**
     * Set by drawing the result screen and cleared when the promo prompt closes. paint drops
     * showAd whenever it is false.
     */
    static boolean transitioning = false;
    static int fadeTimer = 0;
    int tickCount = 0;
    int cursorX;
    int cursorY;
    int dirX;
    int dirY;
    int stepCount;
    /**
     * Heading index 0-3 (down, right, up, left when walking forward), kept in range with & 3.
     */
    int direction;
    /**
     * 0 while loadStage builds the path, 1 while handleInput erases it.
     */
    int moveMode;
    /**
     * Cells still to erase in rewind mode, set from the level's place in its group.
     */
    int remainingSteps;
    /**
     * Value written to each forward path cell: -1 for vertical runs, -2 for horizontal ones.
     */
    byte cursorTile;
    /**
     * 7x7 board, row-major. 0 is empty, -1 and -2 are straight path cells, and -3 to -6 are corner
     * marks.
     */
    byte[] board;
    String[] currentTexts;
    boolean introShown = false;
    /**
     * Five lines drawn by drawIntro, one per 22-pixel row.
     */
    final String[] introTexts = {"\u6e38\u620f\u4e2d\u6309*\u952e", "\u4f1a\u6709\u795e\u79d8\u63d0\u793a\uff0c", "\u53ef\u4ee5\u8bd5\u8bd5\u54e6\uff5e\uff01", "", "<\u6309\u4efb\u610f\u952e\u7ee7\u7eed>"};
    public static boolean showAd = false;
    /**
     * Prompt built on the first drawPromo call and dropped when the prompt returns a final result.
     */
    static SmsSender purchaseHelper;

    /**
     * State 14 is mapped to 12, so asking for it opens the result screen.
     */
    public GameScreen(int newState) {
        screenState = newState;
        if (screenState == 14) {
            screenState = 12;
        }
    }

    /**
     * Returns -2 while loading and -1 once loading has finished. On the finishing tick, state 6
     * becomes the result screen when levelNumber is past the group's last level (15, 35, 55 or 65 for
     * difficulty 0-3).
     */
    public final int update() {
        int loadResult;
        // loadStage returns -2 for each of the tick steps 0-8 and -1 on every call after that, so
        // loading stays true until the tenth call.
        if ((loadResult = this.loadStage()) == -1) {
            this.loading = false;
            int pastLastLevel;
            if (screenState == 6 && (pastLastLevel = GameCanvas.difficulty == 0 && GameCanvas.levelNumber > 15 || GameCanvas.difficulty == 1 && GameCanvas.levelNumber > 35 || GameCanvas.difficulty == 2 && GameCanvas.levelNumber > 55 || GameCanvas.difficulty == 3 && GameCanvas.levelNumber > 65 ? 1 : 0) != 0) {
                screenState = 12;
            }
        }

        return loadResult;
    }

    /**
     * Frees the level arrays and clears GameCanvas.flags and showAd. The static screenState,
     * transitioning and purchaseHelper are left as they are.
     */
    public final void dispose() {
        super.dispose();
        this.board = null;
        this.levelData = null;
        this.solutionGrid = null;
        this.hintData = null;
        GameCanvas.flags = 0;
        showAd = false;
    }

    public final void updateTransition() {
        // Keys are ignored until loadStage has finished; otherwise handleInput could read arrays
        // that are still null.
        if (!this.loading) {
            this.handleInput();
        }

    }

    public final void paint(Graphics graphics) {
        // showAd can only survive while transitioning is set. drawResult sets transitioning, so
        // the promo never shows before the result screen has been painted.
        if (!transitioning) {
            showAd = false;
        }

        // The prompt replaces the whole frame; none of the normal screen is drawn under it.
        if (showAd && transitioning && fadeTimer == 0) {
            drawPromo(graphics);
        } else if (!this.loading) {
            // Clears to red before the screen draws its panels.
            graphics.setColor(16711680);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            switch (screenState) {
                case 11:
                    this.drawLevelSelect(graphics);
                    break;
                case 12:
                    this.drawResult(graphics);
                    // Set on every result frame, which lets state 998 keep showAd on the next
                    // paint.
                    transitioning = true;
                    break;
                case 13:
                    drawMenu(graphics);
                    break;
                case 999:
                    // The status card sets flags to 3 on every frame, while drawIntro sets them to
                    // 0.
                    GameCanvas.flags = 3;
                    this.drawStatus(graphics);
                    break;
                default:
                    this.drawIntro(graphics);
            }

            // After the screen is drawn, the flags go to GameCanvas, which then draws the edge
            // sprites with images[16] among them.
            GameCanvas.copyFlags();
            GameCanvas.drawEdges(graphics);
        }

    }

    // unpacks the 13x13 grid of 3-bit cell values for the given level
    public final void decodeSolution(int level) {
        // Bit offset of the level's first cell is 3*169*(level-1) = 507*(level-1). For example,
        // level 2 starts at bit 507, which is byte 63, bit 3 from the top.
        int pos = 3 * (level - 1) * 13 * 13;
        int idx = 0;

        for (int row = 0; row < 13; ++row) {
            for (int col = 0; col < 13; ++col) {
                int value = 0;
                int bitPos = pos;
                // Reads three bits MSB first, so the first bit is worth 4, the second 2 and the
                // third 1, giving a value from 0 to 7.
                for (int bit = 1; bit <= 3; ++bit) {
                    int byteIndex = bitPos >> 3;
                    // byteIndex << 3 is subtracted to get the bit position inside the byte,
                    // counted from the top. For example, bitPos 10 gives byte 1 shifted right by
                    // 5.
                    value += (this.hintData[byteIndex] >> 7 - (bitPos - (byteIndex << 3)) & 1) << 3 - bit;
                    ++bitPos;
                }

                pos += 3;
                // Filled row by row, 13 values per row, so idx = row*13 + col.
                this.solutionGrid[idx++] = (byte) value;
            }
        }

    }

    /**
     * Spreads loading over ticks so each update does a small amount of work. Each step writes
     * images and Layout fields that later steps and all draw methods read, so the steps must run
     * in this order.
     */
    public final int loadStage() {
        int result = -2;
        switch (this.tickCount) {
            case 0:
                // Collects garbage before the first images are loaded.
                System.gc();
                break;
            case 1:
                loadTile(3, 62);
                Layout.edgeWidth = images[3].getWidth();
                Layout.edgeHeight = images[3].getHeight();
                break;
            case 2:
                loadTile(4, 49);
                Layout.panelWidth = images[4].getWidth();
                Layout.panelHeight = images[4].getHeight();
                break;
            case 3:
                loadTile(5, 63);
                images[5].getWidth();
                Layout.bottomHeight = images[5].getHeight();
                // images[16] is the soft key sprite that GameCanvas.drawEdges draws.
                setImage(16, 65);
                Layout.softkeyWidth = images[16].getWidth();
                Layout.softkeyHeight = images[16].getHeight();
                break;
            case 4:
                loadTile(6, 64);
                Layout.sideWidth = images[6].getWidth();
                Layout.sideHeight = images[6].getHeight();
                break;
            case 5:
                setImage(9, 66);
                images[9].getWidth();
                images[9].getHeight();
                setImage(10, 67);
                images[10].getWidth();
                images[10].getHeight();
                setImage(12, 68);
                images[12].getWidth();
                images[12].getHeight();
                setImage(11, 69);
                images[11].getWidth();
                images[11].getHeight();
                setImage(7, 44);
                Layout.arrowFullWidth = images[7].getWidth();
                Layout.arrowFullHeight = images[7].getHeight();
                // The arrow sprite holds four frames side by side, so a frame is a quarter of the
                // width. For example, a 40-pixel image gives 10-pixel frames.
                Layout.arrowFrameWidth = images[7].getWidth() >> 2;
                Layout.arrowFrameHeight = images[7].getHeight();
                break;
            case 6:
                // Card image chosen by the group: 71-74 for difficulty 0-3. When difficulty is outside 0..3,
                // images[13] keeps whatever it held before.
                if (GameCanvas.difficulty == 0) {
                    setImage(13, 71);
                }

                if (GameCanvas.difficulty == 1) {
                    setImage(13, 72);
                }

                if (GameCanvas.difficulty == 2) {
                    setImage(13, 73);
                }

                if (GameCanvas.difficulty == 3) {
                    setImage(13, 74);
                }

                Layout.cardWidth = images[13].getWidth();
                Layout.cardHeight = images[13].getHeight();
                setImage(14, 70);
                images[14].getWidth();
                images[14].getHeight();
                break;
            case 7:
                // Loads the record strings that getRecordString returns later.
                this.loadRecords(16);
                this.levelData = ResourceLoader.loadRaw(14);
                // Only the level select needs the decoded boards, so other screens skip the grid
                // and the hint resource.
                if (screenState == 11) {
                    this.solutionGrid = new byte[169];
                    this.hintData = ResourceLoader.loadRaw(15);
                }

                // Sum of per-group progress, where the groups start after levels 0, 15, 35 and 55
                // and each nextLevels value is one past the last level reached. For example, nextLevels =
                // {5,16,36,56} gives 4. A value of 0 means nothing is played, and the selector
                // then shows no board.
                this.completedCount = GameCanvas.nextLevels[0] - 1 + (GameCanvas.nextLevels[1] - 15 - 1) + (GameCanvas.nextLevels[2] - 20 - 15 - 1) + (GameCanvas.nextLevels[3] - 20 - 20 - 15 - 1);
                // Checked from group 3 down to group 0, so the lowest group with progress wins.
                // For example, nextLevels {1,20,36,56} gives minLevel 16.
                this.minLevel = 0;
                this.levelLimit = 0;
                if (GameCanvas.nextLevels[3] > 56) {
                    this.minLevel = 56;
                }

                if (GameCanvas.nextLevels[2] > 36) {
                    this.minLevel = 36;
                }

                if (GameCanvas.nextLevels[1] > 16) {
                    this.minLevel = 16;
                }

                if (GameCanvas.nextLevels[0] > 1) {
                    this.minLevel = 1;
                }

                // Checked from group 0 up to group 3, so the highest group with progress wins.
                // With {1,20,36,56} levelLimit is 20, and the selector stops at 19.
                if (GameCanvas.nextLevels[0] > 1) {
                    this.levelLimit = GameCanvas.nextLevels[0];
                }

                if (GameCanvas.nextLevels[1] > 16) {
                    this.levelLimit = GameCanvas.nextLevels[1];
                }

                if (GameCanvas.nextLevels[2] > 36) {
                    this.levelLimit = GameCanvas.nextLevels[2];
                }

                if (GameCanvas.nextLevels[3] > 56) {
                    this.levelLimit = GameCanvas.nextLevels[3];
                }

                // levelNumber becomes the next level in the current group. If difficulty is not
                // 0-3, the old value stays.
                if (GameCanvas.difficulty == 0) {
                    GameCanvas.levelNumber = GameCanvas.nextLevels[0];
                }

                if (GameCanvas.difficulty == 1) {
                    GameCanvas.levelNumber = GameCanvas.nextLevels[1];
                }

                if (GameCanvas.difficulty == 2) {
                    GameCanvas.levelNumber = GameCanvas.nextLevels[2];
                }

                if (GameCanvas.difficulty == 3) {
                    GameCanvas.levelNumber = GameCanvas.nextLevels[3];
                }

                // The selector starts at the lowest unlocked level.
                GameCanvas.selectedLevel = (byte) this.minLevel;
                // Name offset for level levelNumber = dataBase + 4 + the lengths of entries
                // 0..levelNumber-1. For example, levelNumber 2 gives dataBase + 4 + levelData[4] +
                // levelData[5]. The name ends at a 0 byte, and each byte becomes one char.
                if (GameCanvas.levelNumber <= 66) {
                    this.dataBase = this.levelData[0];
                    this.dataPos = 0;

                    for (int idx = 0; idx < GameCanvas.levelNumber; ++idx) {
                        this.dataPos += this.levelData[idx + 1 + 3];
                    }

                    this.dataPos += this.dataBase + 4;
                    this.levelName = "";

                    while (this.levelData[this.dataPos] != 0) {
                        this.levelName = new StringBuffer(String.valueOf(this.levelName)).append((char) this.levelData[this.dataPos++]).toString();
                    }

                    // currentLevel is set only when levelNumber passes the 66 check, so past that
                    // bound it keeps its earlier value.
                    currentLevel = GameCanvas.selectedLevel;
                }

                // With no progress nothing is decoded, and drawLevelSelect never draws the grid.
                if (screenState == 11 && this.completedCount != 0) {
                    this.decodeSolution(this.minLevel);
                }
                break;
            case 8:
                // Starts the walker just above the top-left cell, heading down, on an empty board.
                blinkPhase = 0;
                this.board = new byte[49];
                this.cursorX = 0;
                this.cursorY = -1;
                this.dirX = 0;
                this.dirY = 1;
                this.stepCount = 0;
                this.moveMode = 0;
                this.remainingSteps = 0;
                blinkPhase = 0;
                this.cursorTile = -1;

                int level = 0;
                // Builds the full path ahead of time by taking 48 forward steps.
                for (int step = 0; step < 48; ++step) {
                    this.stepPathWalk();
                }

                // Switches to rewind and reverses the heading. The subtraction moves the cursor
                // one cell past the last written one, so the first rewind step lands back on that
                // last cell and clears it.
                this.moveMode = 1;
                this.dirX = -this.dirX;
                this.dirY = -this.dirY;
                this.cursorX -= this.dirX;
                this.cursorY -= this.dirY;
                level = GameCanvas.levelNumber;
                // level becomes the 0-based index inside the group, and divisor is that group's
                // size. For example, difficulty 1 and levelNumber 20 give level 4, so remainingSteps =
                // (4*36+1)/20 = 7 cells erased.
                int divisor = 15;
                if (GameCanvas.difficulty == 1) {
                    level -= 15;
                    divisor = 20;
                }

                if (GameCanvas.difficulty == 2) {
                    level -= 35;
                    divisor = 20;
                }

                if (GameCanvas.difficulty == 3) {
                    level -= 55;
                    divisor = 10;
                }

                --level;
                levelInGroup = level;
                this.remainingSteps = (level * 36 + 1) / divisor;
                // The tutorial is used only for the first level of group 0, with gameMode 0 and
                // tutorialSeen[0] 0.
                if (GameCanvas.tutorialSeen[0] == 0 && GameCanvas.gameMode == 0 && GameCanvas.levelNumber == 1) {
                    this.isTutorial = true;
                } else {
                    this.isTutorial = false;
                }

                // Flags 3 is what the status card uses, set here before its first frame.
                GameCanvas.flags = 3;
                break;
            default:
                // Any later call, including every call after step 8, reports that loading is done.
                result = -1;
        }

        ++this.tickCount;
        return result;
    }

    public final void handleInput() {
        // Key 10 returns to screen 1, except while the intro has been drawn and not yet left.
        if (keyCode == 10 && !this.introShown) {
            nextScreen = 1;
            keyState = 1;
        }

        switch (screenState) {
            case 11:
                // Key 5 steps down, key 1 steps up and key 9 confirms. Each step redecodes the
                // board for the new level.
                if (keyCode == 5) {
                    if (currentLevel > this.minLevel) {
                        // Steps down, skipping levels in groups 0-2 at or above that group's
                        // nextLevels, which are not yet reached. currentLevel is a byte, and the
                        // minLevel check above keeps it from passing the lowest unlocked level.
                        do {
                            --currentLevel;
                        } while (currentLevel <= 15 && currentLevel >= GameCanvas.nextLevels[0] || currentLevel <= 35 && currentLevel >= GameCanvas.nextLevels[1] || currentLevel <= 55 && currentLevel >= GameCanvas.nextLevels[2]);

                        this.decodeSolution(currentLevel);
                    }

                    keyState = 1;
                }

                if (keyCode == 1) {
                    // levelLimit is one past the highest level reached, so the upper bound is
                    // levelLimit - 1.
                    if (currentLevel < this.levelLimit - 1) {
                        do {
                            ++currentLevel;
                        } while (currentLevel <= 15 && currentLevel >= GameCanvas.nextLevels[0] || currentLevel <= 35 && currentLevel >= GameCanvas.nextLevels[1] || currentLevel <= 55 && currentLevel >= GameCanvas.nextLevels[2]);

                        this.decodeSolution(currentLevel);
                    }

                    keyState = 1;
                }

                if (keyCode == 9) {
                    // With nothing played there is no level to start, so confirm leaves to screen
                    // 1.
                    if (this.completedCount == 0) {
                        nextScreen = 1;
                        keyState = 1;
                        return;
                    }

                    // Starts the chosen level in gameMode 3 on screen 7 with the attempt count
                    // reset to 1.
                    nextScreen = 7;
                    GameCanvas.gameMode = 3;
                    GameCanvas.levelNumber = currentLevel;
                    GameCanvas.attemptNumber = 1;
                    GameCanvas.selectedLevel = currentLevel;
                    keyState = 1;
                }
                break;
            case 12:
                // Any key leaves the result screen. keyCode is cleared first so the same press is
                // not seen again in state 998.
                if (keyCode != -1) {
                    keyCode = -1;
                    // From the result screen, only gameMode 0 outside group 3 goes to the promo
                    // gate.
                    if (GameCanvas.gameMode == 0 && GameCanvas.difficulty != 3) {
                        screenState = 998;
                    } else {
                        nextScreen = 1;
                    }

                    keyState = 1;
                }
                break;
            case 13:
                // Key 9 leaves to screen 1 whether or not newRecord is set.
                if (keyCode == 9) {
                    if (GameCanvas.newRecord) {
                        nextScreen = 1;
                    } else {
                        nextScreen = 1;
                    }

                    keyState = 1;
                }
                break;
            case 998:
                // While fadeTimer is 0, showAd is raised so paint shows the prompt. Otherwise the
                // same level start as the selector's confirm runs.
                if (fadeTimer == 0) {
                    showAd = true;
                } else {
                    nextScreen = 7;
                    GameCanvas.gameMode = 3;
                    GameCanvas.levelNumber = currentLevel;
                    GameCanvas.attemptNumber = 1;
                    GameCanvas.selectedLevel = currentLevel;
                    keyState = 1;
                }
                break;
            case 999:
                // Confirm goes to screen 20 for the tutorial, otherwise to screen 7.
                if (keyCode == 9) {
                    if (this.isTutorial) {
                        nextScreen = 20;
                        keyState = 1;
                    } else {
                        nextScreen = 7;
                        keyState = 1;
                    }
                }

                // Each input tick on the status card erases one more path cell, until
                // remainingSteps or stepCount reaches 0.
                this.stepPathWalk();
                break;
            default:
                // Any key, or a menu confirm or cancel flag, moves from the intro to the status
                // card. The menu flags are cleared so the next screen does not act on them.
                if (keyCode != -1 || PuzzleMenuScreen.cancelPressed || PuzzleMenuScreen.confirmPressed) {
                    screenState = 999;
                    this.introShown = false;
                    PuzzleMenuScreen.cancelPressed = false;
                    PuzzleMenuScreen.confirmPressed = false;
                    keyState = 1;
                }
        }

    }

    /**
     * Draws the side background offset from the origin, then each nonzero cell on a 5-pixel pitch
     * using images[8 + value]; for example, value 1 uses images[9] and value 4 uses images[12].
     */
    public final void drawSolutionBoard(Graphics graphics, int originX, int originY, int offsetX, int offsetY, int unused) {
        graphics.drawImage(images[6], originX - offsetX, originY - offsetY, 0);
        int count = 0;
        for (int col = 0; col < 13; ++col) {
            for (int row = 0; row < 13; ++row) {
                byte cell;
                // Indexed col*13 + row, while decodeSolution fills row*13 + col, so each decoded
                // row is drawn as a screen column.
                if ((cell = this.solutionGrid[count + col * 13 + row]) != 0) {
                    ResourceLoader.drawRegionClipped(graphics, images[9 + cell - 1], 147, 2, 9, 9, 0, originX + col * 5, originY + row * 5, 0);
                }
            }
        }
    }

    public final void drawLevelSelect(Graphics graphics) {
        int boardX = 0;
        int panelX = screenWidth - Layout.panelWidth >> 1;
        int panelY = screenHeight - Layout.panelHeight >> 1;
        graphics.drawImage(images[4], panelX, panelY, 0);
        int bottomY = screenHeight - Layout.bottomHeight;
        graphics.drawImage(images[5], 0, bottomY, 0);
        if (this.completedCount != 0) {
            // The board is 13*5 = 65 pixels wide; it is centered, then moved 16 pixels right.
            boardX = (screenWidth - 65 >> 1) + 16;
            this.drawSolutionBoard(graphics, boardX, 16, 8, 13, currentLevel);
        }

        int footerY = screenHeight - Layout.edgeHeight - Layout.bottomHeight + 1;
        graphics.drawImage(images[3], 0, footerY, 0);
        // The addition binds tighter than the shift, so arrowX is (boardX + sideWidth) / 2.
        int arrowX = boardX + Layout.sideWidth >> 1;
        int arrowY = Layout.sideHeight;
        // The left arrow uses frame 0 and shows only when the same check as key 5 would allow a
        // step down.
        if (currentLevel > this.minLevel && this.completedCount != 0) {
            ResourceLoader.drawRegionClipped(graphics, images[7], 0, 0, Layout.arrowFrameWidth, Layout.arrowFrameHeight, 0, arrowX, arrowY, 0);
        }

        // The right arrow uses frame 1, two frame widths to the right, and shows only when key 1
        // could step up.
        int rightArrowX = arrowX + (Layout.arrowFrameWidth << 1);
        if (currentLevel < this.levelLimit - 1 && this.completedCount != 0) {
            ResourceLoader.drawRegionClipped(graphics, images[7], Layout.arrowFrameWidth, 0, Layout.arrowFrameWidth, Layout.arrowFrameHeight, 0, rightArrowX, arrowY, 0);
        }

        String completedText = new StringBuffer(String.valueOf(this.completedCount)).append(" ").append("\u5b8c\u6210").toString();
        String difficulty = getRecordString(7);
        // Thresholds run from high to low, so the last match is the lowest group that contains
        // currentLevel. For example, level 40 ends with the third label.
        if (currentLevel < 66) {
            difficulty = "\u7279\u6b8a";
        }

        if (currentLevel < 56) {
            difficulty = "\u56f0\u96be";
        }

        if (currentLevel < 36) {
            difficulty = "\u4e2d\u7b49";
        }

        if (currentLevel < 16) {
            difficulty = "\u7b80\u5355";
        }

        // Turns the overall level into its number inside the group. For example, 40 becomes 40 -
        // 15 - 20 = 5.
        int displayLevel = currentLevel;
        if (currentLevel > 15) {
            displayLevel -= 15;
        }

        if (currentLevel > 35) {
            displayLevel -= 20;
        }

        if (currentLevel > 55) {
            displayLevel -= 20;
        }

        // Looks up the name of currentLevel, not levelNumber. It uses dataBase as set in loadStage
        // step 7.
        this.dataPos = 0;

        for (int idx = 0; idx < currentLevel; ++idx) {
            this.dataPos += this.levelData[idx + 1 + 3];
        }

        this.dataPos += this.dataBase + 4;
        this.levelName = "";

        while (this.levelData[this.dataPos] != 0) {
            this.levelName = new StringBuffer(String.valueOf(this.levelName)).append((char) this.levelData[this.dataPos++]).toString();
        }

        graphics.setColor(16776960);
        graphics.drawString(completedText, screenWidth - 90, screenHeight - 84, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawString("\u8ff7\u9898\u521d\u63a2", screenWidth - 90, screenHeight - 84 + 20, Graphics.BOTTOM | Graphics.LEFT);
        if (this.completedCount != 0) {
            graphics.setColor(16776960);
            graphics.drawString(new StringBuffer(String.valueOf(difficulty)).append(" ").append(displayLevel).toString(), screenWidth - 90, screenHeight - 84 + 40, Graphics.BOTTOM | Graphics.LEFT);
            // Shares the in-group number with GameScene.
            GameScene.displayLevel = displayLevel;
        }

    }

    public final void drawBoardPieces(Graphics graphics) {
        // Same card position as drawStatus and drawResult. The 7x7 board of 9-pixel cells (63
        // pixels) is centered inside the card.
        int cardX = screenWidth - Layout.cardWidth - (Layout.sideWidth - Layout.cardWidth >> 1) - 2;
        int cardY = (Layout.sideHeight - Layout.cardHeight >> 1) + 1;
        int padX = Layout.cardWidth - 63 >> 1;
        int padY = Layout.cardHeight - 63 >> 1;
        int baseX = cardX + padX;
        int baseY = cardY + padY;
        // Toggled per draw, so the pieces alternate between the two sprite rows each frame.
        blinkPhase = 1 - blinkPhase;
        for (int col = 0; col < 7; ++col) {
            for (int row = 0; row < 7; ++row) {
                byte cell;
                // Only negative cells are drawn. The sprite column is (-cell-1)*9, so -1 uses x 0
                // and -6 uses x 45.
                if ((cell = this.board[row * 7 + col]) < 0) {
                    ResourceLoader.drawRegionClipped(graphics, images[14], (-cell - 1) * 9, blinkPhase * 9, 9, 9, 0, col * 9 + baseX, row * 9 + baseY, 0);
                }
            }
        }

    }

    // advances (moveMode 0) or rewinds (moveMode 1) the path on the 7x7 board by one cell, turning when blocked
    public final void stepPathWalk() {
        int prevDX = 0;
        int prevDY = 0;
        // Rewind ends once remainingSteps reaches 0.
        if (this.remainingSteps == 0 && this.moveMode == 1) {
            return;
        }
        // Rewind also ends when the whole path is gone, and remainingSteps is zeroed so the first
        // check catches every later call.
        if (this.moveMode == 1 && this.stepCount == 0) {
            this.remainingSteps = 0;
            return;
        }
        int blocked;
        if (this.moveMode == 0) {
            // Forward mode is blocked when the next cell is off the board or already marked. Trace
            // from the start (0,-1) heading down: steps 1-7 fill (0,0)..(0,6) with -1, and step 8
            // finds (0,7) off the board and turns.
            blocked = this.cursorX + this.dirX <= 6 && this.cursorY + this.dirY <= 6 && this.cursorX + this.dirX >= 0 && this.cursorY + this.dirY >= 0 && this.board[(this.cursorY + this.dirY) * 7 + this.cursorX + this.dirX] >= 0 ? 0 : 1;
            ++this.stepCount;
        } else {
            // Rewind passes empty cells and straight path cells (-1, -2) and is blocked only off
            // the board or at a corner mark (-3 to -6).
            blocked = this.cursorX + this.dirX <= 6 && this.cursorY + this.dirY <= 6 && this.cursorX + this.dirX >= 0 && this.cursorY + this.dirY >= 0 && this.board[(this.cursorY + this.dirY) * 7 + this.cursorX + this.dirX] >= -2 ? 0 : 1;
            --this.stepCount;
            --this.remainingSteps;
            // The old heading is kept so a rewind turn can first step onto the corner cell along
            // it.
            prevDX = this.dirX;
            prevDY = this.dirY;
        }
        int mark = 0;
        if (blocked != 0) {
            if (this.moveMode == 0) {
                // Forward turns to the next index and rewind to the previous one, wrapping 3 to 0
                // and back through & 3.
                this.direction = this.direction + 1 & 3;
            } else {
                this.direction = this.direction - 1 & 3;
            }
            // Each index maps to a forward heading and its reverse for rewind. The corner mark
            // depends only on the new index: -5, -3, -4 and -6 for 0 to 3. In the trace, step 8
            // turns to index 1, marks (0,6) with -3, then moves to (1,6) and writes -2.
            switch (this.direction) {
                case 0:
                    if (this.moveMode == 0) {
                        this.dirX = 0;
                        this.dirY = 1;
                        this.cursorTile = -1;
                        mark = -5;
                        break;
                    }
                    this.dirX = 0;
                    this.dirY = -1;
                    mark = -5;
                    break;
                case 1:
                    if (this.moveMode == 0) {
                        this.dirX = 1;
                        this.dirY = 0;
                        this.cursorTile = -2;
                        mark = -3;
                        break;
                    }
                    this.dirX = -1;
                    this.dirY = 0;
                    mark = -3;
                    break;
                case 2:
                    if (this.moveMode == 0) {
                        this.dirX = 0;
                        this.dirY = -1;
                        this.cursorTile = -1;
                        mark = -4;
                        break;
                    }
                    this.dirX = 0;
                    this.dirY = 1;
                    mark = -4;
                    break;
                case 3:
                    if (this.moveMode == 0) {
                        this.dirX = -1;
                        this.dirY = 0;
                        this.cursorTile = -2;
                        mark = -6;
                        break;
                    }
                    this.dirX = 1;
                    this.dirY = 0;
                    mark = -6;
            }
        }
        if (mark != 0) {
            if (this.moveMode == 0) {
                // Forward mode overwrites the cell where the turn happens with the corner mark.
                this.board[this.cursorY * 7 + this.cursorX] = (byte) mark;
            } else {
                this.cursorX += prevDX;
                this.cursorY += prevDY;
                // Rewind steps onto the corner cell and clears it, which uses up an extra step of
                // stepCount.
                this.board[this.cursorY * 7 + this.cursorX] = 0;
                --this.stepCount;
            }
        }

        // After any turn, the cursor steps along the current heading. Forward writes the straight
        // piece there, and rewind clears the cell.
        this.cursorX += this.dirX;
        this.cursorY += this.dirY;
        if (this.moveMode == 0) {
            this.board[this.cursorY * 7 + this.cursorX] = this.cursorTile;
            return;
        }
        this.board[this.cursorY * 7 + this.cursorX] = 0;
        return;
    }

    public final void drawIntro(Graphics graphics) {
        if (!this.introShown) {
            // Marks the intro as on screen so key 10 no longer leaves; the default input branch
            // clears it again.
            this.introShown = true;
        }
        GameCanvas.flags = 0;
        int textY = 40;
        graphics.setColor(0);
        for (int line = 0; line < 5; ++line) {
            graphics.setFont(Font.getDefaultFont());
            graphics.setClip(0, 0, GameScene.clipWidth, GameScene.clipHeight);
            graphics.drawString(this.introTexts[line], 25, textY, Graphics.TOP | Graphics.LEFT);
            textY += 22;
        }
    }

    public final void drawStatus(Graphics graphics) {
        int panelX = screenWidth - Layout.panelWidth >> 1;
        int panelY = screenHeight - Layout.panelHeight >> 1;
        graphics.drawImage(images[4], panelX, panelY, 0);
        int bottomY = screenHeight - Layout.bottomHeight;
        graphics.drawImage(images[5], 0, bottomY, 0);
        int edgeX = Layout.edgeWidth >> 2;
        int edgeY = screenHeight - Layout.edgeHeight - Layout.bottomHeight + 1;
        graphics.drawImage(images[3], edgeX, edgeY, 0);
        int sideX = screenWidth - Layout.sideWidth;
        graphics.drawImage(images[6], sideX, 0, 0);
        int cardX = screenWidth - Layout.cardWidth - (Layout.sideWidth - Layout.cardWidth >> 1) - 2;
        int cardY = (Layout.sideHeight - Layout.cardHeight >> 1) + 1;
        graphics.drawImage(images[13], cardX, cardY, 0);
        this.drawBoardPieces(graphics);
        // Level number inside the group, 1-based: levelNumber minus 15, 35 or 55 for groups 1-3.
        int level = GameCanvas.levelNumber;
        if (GameCanvas.difficulty == 1) {
            level -= 15;
        }

        if (GameCanvas.difficulty == 2) {
            level -= 35;
        }

        if (GameCanvas.difficulty == 3) {
            level -= 55;
        }

        // The tutorial shows only the rules title in place of the level header, group, attempt and
        // name lines.
        if (!this.isTutorial) {
            String header = new StringBuffer(String.valueOf(getRecordString(8))).append(" ").append(level).toString();
            header = new StringBuffer(String.valueOf(TextStrings.levelPrefix[0])).append(level).append(TextStrings.levelPrefix[1]).toString();
            graphics.setColor(16776960);
            graphics.drawString(header, 30, 40, Graphics.TOP | Graphics.LEFT);
            // Number inside the group, 1-based, so currentTexts[level - 1] picks its name. For
            // difficulty 3 no difficulty line is drawn.
            int helpIndex = 4 + GameCanvas.difficulty;
            switch (GameCanvas.difficulty) {
                case 0:
                    graphics.drawString(TextStrings.difficultyNames[0], 30, 65, Graphics.TOP | Graphics.LEFT);
                    break;
                case 1:
                    graphics.drawString(TextStrings.difficultyNames[1], 30, 65, Graphics.TOP | Graphics.LEFT);
                    break;
                case 2:
                    graphics.drawString(TextStrings.difficultyNames[2], 30, 65, Graphics.TOP | Graphics.LEFT);
                    break;
            }

            getRecordString(helpIndex);
            header = new StringBuffer(String.valueOf(getRecordString(9))).append(" ").append(GameCanvas.attemptNumber).toString();
            header = new StringBuffer(String.valueOf(TextStrings.timesSuffix[0])).append(GameCanvas.attemptNumber).append(TextStrings.timesSuffix[1]).toString();
            graphics.drawString(header, 60, 90, Graphics.TOP | Graphics.LEFT);
            switch (GameCanvas.difficulty) {
                case 0:
                    this.currentTexts = TextStrings.easyLevelNames;
                    break;
                case 1:
                    this.currentTexts = TextStrings.mediumLevelNames;
                    break;
                case 2:
                    this.currentTexts = TextStrings.hardLevelNames;
                    break;
                case 3:
                    this.currentTexts = TextStrings.specialLevelNames;
            }

            // Picks the level name by its 1-based number inside the group from the group's name
            // table.
            header = this.currentTexts[level - 1];
            graphics.drawString(header, 60, 110, Graphics.TOP | Graphics.LEFT);
        } else {
            String header = getRecordString(22);
            graphics.setColor(16776960);
            graphics.drawString(TextStrings.rulesTitle, 20, 70, Graphics.TOP | Graphics.LEFT);
        }

    }

    public final void drawMenu(Graphics graphics) {
        int panelX = screenWidth - Layout.panelWidth >> 1;
        int panelY = screenHeight - Layout.panelHeight >> 1;
        graphics.drawImage(images[4], panelX, panelY, 0);
        int bottomY = screenHeight - Layout.bottomHeight;
        graphics.drawImage(images[5], 0, bottomY, 0);
        int edgeX = Layout.edgeWidth >> 2;
        int edgeY = screenHeight - Layout.edgeHeight - Layout.bottomHeight + 1;
        graphics.drawImage(images[3], edgeX, edgeY, 0);
        if (GameCanvas.difficulty == 0) {
            getRecordString(45);
            getRecordString(46);
        }

        if (GameCanvas.difficulty == 1) {
            getRecordString(43);
            getRecordString(44);
        }

        if (GameCanvas.difficulty == 2) {
            getRecordString(41);
            getRecordString(42);
        }

        // Group 3 gets only the panels, with no reward lines.
        if (GameCanvas.difficulty != 3) {
            graphics.setColor(16776960);
            graphics.drawString(TextStrings.rewardTexts[0], screenWidth / 2, 25, Graphics.TOP | Graphics.HCENTER);
            graphics.drawString(TextStrings.rewardTexts[1], screenWidth / 2, 50, Graphics.TOP | Graphics.HCENTER);
            graphics.drawString(TextStrings.rewardTexts[2], screenWidth / 2, 75, Graphics.TOP | Graphics.HCENTER);
            graphics.drawString(TextStrings.rewardTexts[3], screenWidth / 2, 100, Graphics.TOP | Graphics.HCENTER);
        }

        if (GameCanvas.difficulty == 1) {
            getRecordString(31);
            getRecordString(32);
            getRecordString(33);
            getRecordString(34);
        }

        if (GameCanvas.difficulty == 2 && GameCanvas.gameMode == 0) {
            getRecordString(67);
            getRecordString(68);
            getRecordString(69);
            getRecordString(70);
        }

    }

    public final void drawResult(Graphics graphics) {
        int panelX = screenWidth - Layout.panelWidth >> 1;
        int panelY = screenHeight - Layout.panelHeight >> 1;
        graphics.drawImage(images[4], panelX, panelY, 0);
        int bottomY = screenHeight - Layout.bottomHeight;
        graphics.drawImage(images[5], 0, bottomY, 0);
        int edgeX = Layout.edgeWidth >> 2;
        int edgeY = screenHeight - Layout.edgeHeight - Layout.bottomHeight + 1;
        graphics.drawImage(images[3], edgeX, edgeY, 0);
        int sideX = screenWidth - Layout.sideWidth;
        graphics.drawImage(images[6], sideX, 0, 0);
        int cardX = screenWidth - Layout.cardWidth - (Layout.sideWidth - Layout.cardWidth >> 1) - 2;
        int cardY = (Layout.sideHeight - Layout.cardHeight >> 1) + 1;
        graphics.drawImage(images[13], cardX, cardY, 0);
        // Only the group that matches difficulty fills the attempt and help text. Other difficulty
        // values leave both as empty strings, followed by their suffixes.
        String modeTitle = null;
        String attemptText = "";
        String helpText = "";
        if (GameCanvas.difficulty == 0) {
            modeTitle = getRecordString(4);
            // totalAttempts is shown minus 1 and helperCounts as stored, each wrapped in dashes, for the current
            // group.
            attemptText = new StringBuffer(String.valueOf(attemptText)).append("-").append(GameCanvas.totalAttempts[0] - 1).append("-").toString();
            helpText = new StringBuffer(String.valueOf(helpText)).append("-").append(GameCanvas.helperCounts[0]).append("-").toString();
        }

        if (GameCanvas.difficulty == 1) {
            modeTitle = getRecordString(5);
            attemptText = new StringBuffer(String.valueOf(attemptText)).append("-").append(GameCanvas.totalAttempts[1] - 1).append("-").toString();
            helpText = new StringBuffer(String.valueOf(helpText)).append("-").append(GameCanvas.helperCounts[1]).append("-").toString();
        }

        if (GameCanvas.difficulty == 2) {
            modeTitle = getRecordString(6);
            attemptText = new StringBuffer(String.valueOf(attemptText)).append("-").append(GameCanvas.totalAttempts[2] - 1).append("-").toString();
            helpText = new StringBuffer(String.valueOf(helpText)).append("-").append(GameCanvas.helperCounts[2]).append("-").toString();
        }

        if (GameCanvas.difficulty == 3) {
            modeTitle = getRecordString(7);
            attemptText = new StringBuffer(String.valueOf(attemptText)).append("-").append(GameCanvas.totalAttempts[3] - 1).append("-").toString();
            helpText = new StringBuffer(String.valueOf(helpText)).append("-").append(GameCanvas.helperCounts[3]).append("-").toString();
        }

        modeTitle = getRecordString(9);
        new StringBuffer(String.valueOf(modeTitle)).append(" ").append(attemptText).toString();
        new StringBuffer("HELPO ").append(helpText).toString();
        // The drawn lines are the dash-wrapped numbers followed by a space and their suffix from
        // attemptSuffixes.
        attemptText = new StringBuffer(String.valueOf(attemptText)).append(" ").append(TextStrings.attemptSuffixes[0]).toString();
        helpText = new StringBuffer(String.valueOf(helpText)).append(" ").append(TextStrings.attemptSuffixes[1]).toString();
        graphics.setColor(16776960);
        graphics.drawString(attemptText, 5, 5, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(helpText, 5, 30, Graphics.TOP | Graphics.LEFT);
        int textX = (Layout.edgeWidth >> 2) + Layout.edgeWidth;
        int textY = Layout.sideHeight;
        // Draws the shared heading modeEndMessages[4] and the group's end message below it, both
        // centered near textX.
        for (int row = 0; row < 4; ++row) {
            String modeText = getRecordString(47 + row + GameCanvas.difficulty * 4);
            graphics.setColor(16776960);
            switch (GameCanvas.difficulty) {
                case 0:
                    modeText = TextStrings.modeEndMessages[0];
                    break;
                case 1:
                    modeText = TextStrings.modeEndMessages[1];
                    break;
                case 2:
                    modeText = TextStrings.modeEndMessages[2];
                    break;
                case 3:
                    modeText = TextStrings.modeEndMessages[3];
            }

            graphics.drawString(TextStrings.modeEndMessages[4], textX + 30, textY + 30, Graphics.TOP | Graphics.HCENTER);
            graphics.drawString(modeText, textX + 20, textY + 55, Graphics.TOP | Graphics.HCENTER);
        }

    }

    public static final void drawPromo(Graphics graphics) {
        // Builds the prompt once and reuses it on later frames until it returns a final result.
        // The message holds ScoreScreen.computeScore with ItsMrPants.smsChannel and smsGameId.
        if (purchaseHelper == null) {
            purchaseHelper = SmsSender.getInstance();
            int levelNum = ScoreScreen.computeScore();
            purchaseHelper.prepare("33000015", new StringBuffer("YXSC15 ").append(ItsMrPants.smsChannel).append(ItsMrPants.smsGameId).append(" ").append(levelNum).toString());
            String[] lines = {"\u9009\u62e9\u2018\u4e0a\u4f20\u79ef\u5206\u2019\uff0c", "\u60a8\u7684\u6210\u7ee9\u53ef\u4ee5\u53c2\u52a0", "\u6392\u540d\uff0c\u5373\u53ef\u8d62\u5f97\u6bcf\u6708", "\u53ca\u5b63\u5ea6\u5e74\u5ea6\u73a9\u5bb6", "\u4ff1\u4e50\u90e8\u5927\u5956\u54e6\uff1b\u9009\u62e9", "\u2018\u53d6\u6d88\u2019\u60a8\u5c06\u7ee7\u7eed", "\u6e38\u620f\u3002", "1.5\u5143\uff01"};
            purchaseHelper.setLines(lines, 220, "\u4e0a\u4f20\u79ef\u5206", "\u53d6\u6d88");
        }

        // The menu's confirm and cancel flags are passed to the prompt each frame, along with
        // whether either is set.
        boolean confirmed = PuzzleMenuScreen.confirmPressed;
        boolean cancelled = PuzzleMenuScreen.cancelPressed;
        boolean anyPressed = confirmed || cancelled;
        byte result = purchaseHelper.update(confirmed, cancelled, anyPressed);
        graphics.setClip(0, 0, GameScene.clipWidth, GameScene.clipHeight);
        purchaseHelper.paint(graphics, GameScene.clipWidth, GameScene.clipHeight);
        // Results -1 and 1 both close the prompt the same way: clear the menu flags and showAd,
        // drop the helper so the next prompt is rebuilt, go to screen 1, reset ScoreScreen.phase
        // and clear transitioning. Any other result keeps the prompt up.
        switch (result) {
            case -1:
                PuzzleMenuScreen.confirmPressed = false;
                PuzzleMenuScreen.cancelPressed = false;
                showAd = false;
                purchaseHelper = null;
                nextScreen = 1;
                ScoreScreen.phase = 0;
                transitioning = false;
                return;
            case 1:
                PuzzleMenuScreen.confirmPressed = false;
                PuzzleMenuScreen.cancelPressed = false;
                showAd = false;
                purchaseHelper = null;
                nextScreen = 1;
                ScoreScreen.phase = 0;
                transitioning = false;
            default:
        }
    }
}
