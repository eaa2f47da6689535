/*
 * Holds one play session on a 13 by 13 board: update builds the scene in small steps, then on each
 * tick updateTransition runs the clock and calls updateGame, and paint draws the result. A board
 * byte is 0 for empty, a color 1..4 for a tile, that color with bit 64 set while a closed
 * one-color rectangle blinks before removal, or negative for the cursor trail of modes 2 and 4.
 * After each board change, markGroups rebuilds the neighbour links in boardFlags; clearSquares
 * reads those links to find rectangles, and the draw methods use them to pick tile frames. Most
 * state is static and shared with GameCanvas, which holds mode, difficulty, level progress and the
 * records that saveState writes out. gameState routes each tick: 1 play, 5 a guided walk, 6 a
 * dialog step, 2 a time-out, and 3 and 4 the failure and success endings.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One play session on a 13x13 board, set up step by step through update and then driven by
 * updateTransition and paint. Behaviour is keyed on GameCanvas.gameMode. Modes 0 and 3 load a fixed
 * layout and a scripted piece list. Mode 1 scatters random pieces on an empty board. Modes 2 and 4
 * run a cursor that lays a trail; mode 2 times out and mode 4 does not.
 */
public final class GameScene extends GameBase {
    /**
     * Clip size that drawGame and drawDialog set before drawing; it starts at 128 by 160 pixels.
     */
    public static int clipWidth = 128;
    public static int clipHeight = 160;
    /**
     * Set while dialogType 4 text is drawn and cleared by drawStatus; dialogType 5 text only shows
     * while it is set.
     */
    public static boolean showHint;
    public static int displayLevel;
    /**
     * Pause menu selection: 1 resumes and 2 leaves for screen 1 when key 9 confirms. Keys 3 and 7
     * switch it, and drawContinueMenu highlights it.
     */
    public static int menuChoice = 1;
    /**
     * True while the pause menu is open. drawGame then keeps menuState at 1 and overlays
     * drawContinueMenu, and drawPanel hides the clock, score and bonus text.
     */
    public static boolean paused = false;
    /**
     * Clip window into the 4 by 4 piece mask, as half-open ranges of mask columns (colStart up to
     * colEnd) and mask rows (rowStart up to rowEnd). canPlace and placePiece only look at mask
     * cells inside it, and nextPiece resets it to the full 0..4.
     */
    int colStart;
    int colEnd;
    int rowStart;
    int rowEnd;
    /**
     * Screen position of the board's top-left pixel. Each draw method recomputes it so the board
     * is centred horizontally and the board plus panel are centred vertically.
     */
    int offsetX;
    int offsetY;
    /**
     * needRedraw makes the next phase-3 paint draw the whole board once. fullRedraw also clears
     * the screen to white first. paint clears each flag as it uses it.
     */
    boolean needRedraw;
    boolean fullRedraw;
    /**
     * Runs 0 → 1 (last update step) → 2 (after one paint) → 3 (after the white clear).
     * updateTransition and the main drawing act only in phase 3.
     */
    int phase = 0;
    /**
     * Scene number given to the constructor. checkStartEvents turns 19 and 20 into the scripted
     * demo, and at storyStep 63 the value 19 selects the screen to leave to.
     */
    int screenId;
    /**
     * Routes updateGame and paint: 1 play, 2 time-out, 3 failure ending, 4 success ending, 5
     * guided walk, 6 dialog step.
     */
    int gameState;
    /**
     * Ticks the cursor waits between forward steps; stepCursor moves once its timer exceeds this
     * value.
     */
    int moveDelay;
    /**
     * Count of nextPiece calls, including the three made during update; compared with totalSteps
     * to end scripted levels and to show the pieces left.
     */
    int stepCount;
    /**
     * Number of scripted pieces in the current level record.
     */
    static int totalSteps;
    /**
     * Read positions in levelData: textPos walks the piece bytes from 0, and dataPos walks the
     * target triples, which start at totalSteps.
     */
    static int textPos;
    static int dataPos;
    /**
     * While true, updateTransition takes no time off the clock.
     */
    static boolean timeFrozen;
    /**
     * Guards that make finishLevel and triggerResult act once per session, since drawStatus may
     * call them on every frame of the end sweep.
     */
    static boolean finished;
    static boolean endShown;
    /**
     * Time of the previous tick; updateTransition charges the gap to the clock and then moves this
     * forward.
     */
    long levelStartTime;
    /**
     * Countdown in milliseconds, with its whole seconds split into minutes and seconds for the
     * panel digits.
     */
    int remainingMs;
    int remainingSec;
    int remainingMin;
    int remainingSecInMin;
    /**
     * Idle time since the last new piece. Past 20 s the next-piece preview shakes and the active
     * piece blinks faster, and past 25 s updateGame forces a drop.
     */
    int elapsedMs;
    static String playerName;
    /**
     * skipAvailable shows the skip icon and lets keys 6 and 12 start the helper; skipUsed limits
     * the helper to once per session.
     */
    boolean skipAvailable;
    boolean skipUsed;
    /**
     * Placement the walk steers toward. It is read 1-based from levelData and stored 0-based.
     */
    int targetCol;
    int targetRow;
    byte targetDir;
    /**
     * Guided walk step: 2 read the next target, 3 wait for the player, 4 check the drop, 5 steer
     * automatically, 6 drop accepted, 7 arrived and waiting for key 9, 8 finished.
     */
    byte walkState;
    /**
     * The 13 by 13 cells stored row by row, at index row * 13 + col.
     */
    static byte[] board;
    // neighbour links per cell: 1 up, 2 right, 4 down, 8 left, -1 empty
    static byte[] boardFlags;
    /**
     * Lookup tables: cellPos[i] = 9 * i pixels, since cells and tile frames are 9 px; rowPos[i] =
     * 4 * i for rows of the piece mask; boardRowPos[i] = 13 * i for board rows. boardRowPos has 14
     * entries because clearSquares reads row + 1 after row 12.
     */
    static int[] cellPos;
    static int[] rowPos;
    static int[] boardRowPos;
    /**
     * Scripted record for modes 0 and 3: totalSteps piece bytes (high nibble color, low nibble
     * shape slot), followed by three target bytes (column, row, rotation) per piece.
     */
    static byte[] levelData;
    /**
     * Tile cells on the board, in total and per color (index color - 1). placePiece and markGroups
     * keep them in step. checkLevelClear ends the level when tileCount reaches 0, and mode 1 draws
     * new colors only from nonzero entries.
     */
    static int tileCount;
    static byte[] tileTypeCount = new byte[4];
    static byte levelSeed;
    /**
     * Set by checkLevelClear (mode 1, difficulty 1) and by the mode 2 time-out at difficulty 1;
     * saveState reads them.
     */
    static boolean bonusUnlocked;
    static boolean bonusLost;
    /**
     * Progress of the drawStatus end sweep, in 9 px columns.
     */
    int scrollTicks;
    int animFrame = 0;
    /**
     * Cell that the retreating cursor emptied at a corner; drawCursor repaints it from the
     * background on the next frame.
     */
    boolean pendingErase;
    int eraseCol;
    int eraseRow;
    /**
     * Cursor cell and step: moveDx/moveDy is the step, and moveTimer counts ticks up to the next
     * move.
     */
    int cursorCol;
    int cursorRow;
    int moveDx;
    int moveDy;
    int moveTimer;
    /**
     * pathLength counts trail cells laid. trailLen counts the retreat steps still allowed, and
     * clearSquares adds each rectangle's area to it.
     */
    int pathLength;
    /**
     * Cursor heading: 0 down, 1 right, 2 up, 3 left.
     */
    int direction;
    /**
     * 0 while the cursor lays trail forward, 1 while it retreats along that trail.
     */
    int moveMode;
    int trailLen;
    /**
     * Row of the marker sheet images[9] used to draw trail cells.
     */
    int iconSlot;
    /**
     * Value written into each cell the forward cursor enters: -1 on vertical runs, -2 on
     * horizontal ones.
     */
    byte trailMarker;
    /**
     * Two-slot preview queue: prev* becomes the active piece on the next nextPiece call, and cur*
     * follows it.
     */
    int prevColor;
    int prevSlot;
    int curColor;
    int curSlot;
    /**
     * Tick counter cycling 0..3 that drives the active piece blink.
     */
    int frameCounter;
    /**
     * Ticks left in the blink of a marked rectangle. clearSquares sets it to 10, updateGame counts
     * it down, and markGroups removes the marked cells when it is 1. While nonzero it blocks
     * drops, cursor steps and new scans, and it stops the clock.
     */
    int clearAnimTimer;
    /**
     * Rectangles found in one chain; the bonus credited in drawPanel is multiplied by it.
     */
    int comboCount;
    /**
     * Set by markGroups when it removes marked cells, so that updateGame scans for a following
     * rectangle.
     */
    boolean clearPending;
    /**
     * squareFound is set by fillSquare when it refills a square of side 5 or more; prevSquare
     * keeps the value from the previous chain check.
     */
    boolean squareFound;
    boolean prevSquare;
    /**
     * Set when the piece moved or the board changed on this tick; updateGame runs clampPiece only
     * when one of them is set.
     */
    boolean redrawBoard;
    boolean redrawPiece;
    /**
     * Takes clearSquares' allowCombo argument. When a chain ends, updateGame uses it to decide
     * whether the queue advances.
     */
    boolean keepBoard;
    /**
     * Pieces that fitted while placeNextPieces fills the mode 1 board.
     */
    int pieceCount = 0;
    /**
     * Area of the rectangle clearSquares picked; 65535 means none was found.
     */
    int bestArea = 65535;
    /**
     * Value of the chosen rectangle's top-left cell before marking; fillSquare writes it back into
     * a square's interior.
     */
    byte bestTile = 0;
    /**
     * Column and row bounds of the rectangle that clearSquares picked.
     */
    int bestMinCol = 0;
    int bestMinRow = 0;
    int bestMaxCol = 0;
    int bestMaxRow = 0;
    /**
     * bonusScore is the table value for the last rectangle's size; totalScore is the running score
     * shown in modes 1, 2 and 4.
     */
    int bonusScore;
    int totalScore;
    /**
     * Pixel centre of the last rectangle, and the paints left to show its bonus text.
     */
    int popX;
    int popY;
    int popTimer;
    /**
     * Seconds taken to clear a mode 1 board.
     */
    int resultTime;
    /**
     * Bonus per rectangle size: 12 entries per height, starting from 2 by 2.
     */
    int[] bonusTable;
    /**
     * 4 by 4 color masks of the active piece and of the piece as it stood at the start of the
     * tick, indexed row * 4 + col.
     */
    byte[] pieceMask;
    byte[] prevPieceMask;
    /**
     * shapeTable holds 16 cells per shape slot; rotationTable holds 64 bytes per piece type, 16
     * per rotation.
     */
    byte[] shapeTable;
    byte[] rotationTable;
    /**
     * Random value refreshed on every tick and by the piece pickers.
     */
    int randomValue;
    /**
     * Active piece: mask origin on the board (-3..12), rotation 0..3, shape slot and color.
     */
    int pieceCol;
    int pieceRow;
    int pieceRot;
    int pieceType;
    int pieceColor;
    /**
     * Piece origin at the start of the tick; drawPrevPiece uses it to repaint the cells the piece
     * covered.
     */
    int prevCol;
    int prevRow;
    /**
     * Next setup step for update to run.
     */
    int initStep = 0;
    /**
     * Set by keys 6 and 12. While it is set, drawGame shows only the helper dialog.
     */
    boolean drawingMenu = false;
    SmsSender dialog;

    /**
     * sceneId is kept as screenId and read by checkStartEvents and at storyStep 63.
     */
    public GameScene(int sceneId) {
        screenId = sceneId;
    }

    /**
     * Runs one setup step per call, chosen by initStep, so the caller can draw between steps.
     * Returns -2 while steps remain and -1 once the step after case 12 has run; that step also
     * sets phase 1. Order matters: case 8 can rewrite gameMode and levelNumber, which cases 9 and
     * 10 read. Case 11 needs the board and level data built by 9 and 10.
     */
    public final int update() {
        byte[] data;
        int count;
        // Both tables are reloaded on every call before any step runs, so the steps that use them
        // (case 11 through nextPiece, and placeNextPieces in case 10) find them loaded.
        shapeTable = ResourceLoader.loadRaw(9);
        rotationTable = ResourceLoader.loadRaw(10);
        // Every call sets needRedraw, so the first phase-3 paint draws the board.
        needRedraw = true;
        fullRedraw = false;
        // -2 tells the caller more steps remain; only the default case changes it.
        int result = -2;
        int i;
        switch (initStep) {
            case 0: 
                // Step 0 only collects garbage before the loads that follow.
                System.gc();
                break;

            case 1: 
                // Decodes big-endian byte pairs into unsigned 16-bit values. Bytes 1 and 44 give 1
                // * 256 + 44 = 300, and the final & 65535 turns a high byte of -1 into 255 * 256.
                pieceMask = new byte[16];
                prevPieceMask = new byte[16];
                data = ResourceLoader.loadRaw(12);
                count = data.length >> 1;
                bonusTable = new int[count];
                for (int i2 = 0; i2 < count; i2++) {
                    bonusTable[i2] = (data[i2 << 1] << 8) + (data[(i2 << 1) + 1] & 255) & 65535;
                }
                // images[17] is the screen background that drawBoard centres behind the board.
                GameBase.loadTile(17, 49);
                Layout.backgroundWidth = GameBase.images[17].getWidth();
                Layout.backgroundHeight = GameBase.images[17].getHeight();
                break;

            case 2: 
                break;

            case 3: 
                // Unfreezes the clock; checkStartEvents in step 8 may freeze it again.
                timeFrozen = false;
                Image background;
                // Modes 1, 2 and 4 use image 50. Modes 0 and 3 pick by difficulty value, and
                // values 2 and 3 share image 53.
                if (GameCanvas.gameMode == 2 || GameCanvas.gameMode == 4) {
                    background = ResourceLoader.loadImage(50);
                } else {
                    background = null;
                }
                if (GameCanvas.gameMode == 1) {
                    background = ResourceLoader.loadImage(50);
                }
                if (GameCanvas.gameMode == 0 || GameCanvas.gameMode == 3) {
                    if (GameCanvas.difficulty == 0) {
                        background = ResourceLoader.loadImage(51);
                    }
                    if (GameCanvas.difficulty == 1) {
                        background = ResourceLoader.loadImage(52);
                    }
                    if (GameCanvas.difficulty == 2) {
                        background = ResourceLoader.loadImage(53);
                    }
                    if (GameCanvas.difficulty == 3) {
                        background = ResourceLoader.loadImage(53);
                    }
                }
                Image overlay = ResourceLoader.loadImage(56);
                // images[2] becomes the board background: a picture chosen by mode and difficulty
                // value, with image 56 drawn over it. Empty and erased cells are later repainted
                // by copying from this image.
                GameBase.images[2] = Image.createImage(background.getWidth(), background.getHeight());
                Graphics boardGraphics = GameBase.images[2].getGraphics();
                boardGraphics.drawImage(background, 0, 0, 0);
                boardGraphics.drawImage(overlay, 0, 0, 0);
                break;

            case 4: 
                // The board size comes from the composed image, so every drawing offset follows
                // its actual size.
                Layout.boardWidth = GameBase.images[2].getWidth();
                Layout.boardHeight = GameBase.images[2].getHeight();
                // Images 5..8 are the tile sheets for colors 1..4. Their frames sit side by side,
                // 9 px apart, and a cell's link value selects the frame.
                GameBase.loadTile(5, 66);
                GameBase.images[5].getWidth();
                GameBase.images[5].getHeight();
                GameBase.loadTile(6, 67);
                GameBase.images[6].getWidth();
                GameBase.images[6].getHeight();
                GameBase.loadTile(8, 68);
                GameBase.images[8].getWidth();
                GameBase.images[8].getHeight();
                GameBase.loadTile(7, 69);
                GameBase.images[7].getWidth();
                GameBase.images[7].getHeight();
                break;

            case 5: 
                // images[9] holds the trail and corner markers, one 9 px column per marker and one
                // row per iconSlot. images[3] is the panel that drawPanel draws under the board.
                GameBase.loadTile(9, 70);
                GameBase.images[9].getWidth();
                GameBase.images[9].getHeight();
                GameBase.loadTile(3, 54);
                Layout.panelWidth = GameBase.images[3].getWidth();
                Layout.panelHeight = GameBase.images[3].getHeight();
                GameBase.setImage(4, 54);
                GameBase.images[4].getWidth();
                GameBase.images[4].getHeight();
                // textWidth/textHeight receive the board size and are passed to every layoutText call.
                GameCanvas.textWidth = Layout.boardWidth;
                GameCanvas.textHeight = Layout.boardHeight;
                break;

            case 6: 
            case 12: 
                break;

            case 7: 
                // Loads the softkey, the clock face, the digit strip (6 px per digit) and the skip
                // icon, and keeps the sizes that drawPanel uses for layout.
                GameBase.loadTile(16, 65);
                Layout.softkeyWidth = GameBase.images[16].getWidth();
                Layout.softkeyHeight = GameBase.images[16].getHeight();
                GameBase.loadTile(10, 61);
                Layout.clockWidth = GameBase.images[10].getWidth();
                Layout.clockHeight = GameBase.images[10].getHeight();
                GameBase.loadTile(11, 45);
                GameBase.images[11].getWidth();
                GameBase.images[11].getHeight();
                GameBase.loadTile(12, 75);
                Layout.skipIconWidth = GameBase.images[12].getWidth();
                Layout.skipIconHeight = GameBase.images[12].getHeight();
                System.gc();
                break;

            case 8: 
                // Must come before cases 9 and 10. For screenId 19 or 20 it sets gameMode 0 and
                // levelNumber 66, which decide the moveDelay and the level loaded there.
                checkStartEvents();
                break;

            case 9: 
                // Starts the session state from scratch. It must run after step 8, because
                // moveDelay and the level choice depend on the gameMode that step 8 may set.
                stepCount = 0;
                board = new byte[169];
                boardFlags = new byte[169];
                // Seeds the generator from the clock; the first byte is forced odd, so it is never
                // zero.
                GameBase.seedRandom((byte) ((int) System.currentTimeMillis() | 1), (byte) System.currentTimeMillis());
                tileTypeCount[0] = 0;
                tileTypeCount[1] = 0;
                tileTypeCount[2] = 0;
                tileTypeCount[3] = 0;
                // Full clip window, with the piece centred at origin (6, 6).
                colStart = 0;
                colEnd = 4;
                rowStart = 0;
                rowEnd = 4;
                pieceCol = 6;
                pieceRow = 6;
                pieceRot = 0;
                pieceType = 0;
                pieceColor = 0;
                frameCounter = 0;
                clearAnimTimer = 0;
                comboCount = 1;
                clearPending = false;
                keepBoard = true;
                squareFound = false;
                redrawBoard = true;
                redrawPiece = true;
                tileCount = 0;
                // The cursor starts above the board at row -1, heading down, so its first step
                // enters cell (0, 0).
                cursorCol = 0;
                cursorRow = -1;
                moveTimer = 0;
                moveDx = 0;
                moveDy = 1;
                pathLength = 0;
                moveMode = 0;
                trailLen = 0;
                iconSlot = 0;
                trailMarker = -1;
                pendingErase = false;
                skipAvailable = false;
                skipUsed = false;
                finished = false;
                endShown = false;
                // Cursor step delay in ticks for difficulty values 0..3 is 6, 4, 2, 2, doubled in mode
                // 4 (difficulty 1 gives 8).
                if (GameCanvas.difficulty == 0) {
                    moveDelay = 6;
                }
                if (GameCanvas.difficulty == 1) {
                    moveDelay = 4;
                }
                if (GameCanvas.difficulty == 2) {
                    moveDelay = 2;
                }
                if (GameCanvas.difficulty == 3) {
                    moveDelay = 2;
                }
                if (GameCanvas.gameMode == 4) {
                    moveDelay *= 2;
                }
                cellPos = new int[18];
                for (i = 0; i <= 17; i++) {
                    cellPos[i] = 9 * i;
                }
                rowPos = new int[5];
                for (i = 0; i <= 4; i++) {
                    rowPos[i] = 4 * i;
                }
                boardRowPos = new int[14];
                for (i = 0; i <= 13; i++) {
                    boardRowPos[i] = 13 * i;
                }
                // Seeds both preview slots with color 1 or 2 from bit 7 and slot 0..7 from the low
                // three bits; step 11 pushes them through the queue.
                prevColor = (GameBase.nextRandom() >> 7 & 1) + 1;
                prevSlot = (GameBase.nextRandom() & 7) % 8;
                curColor = (GameBase.nextRandom() >> 7 & 1) + 1;
                curSlot = (GameBase.nextRandom() & 7) % 8;
                break;

            case 10: 
                // Modes 0 and 3 read a fixed layout and script, mode 1 generates its layout, and
                // modes 2 and 4 start empty.
                switch (GameCanvas.gameMode) {
                    case 0: 
                    case 3: 
                        // loadLevel also sets tileCount and tileTypeCount for the layout it reads.
                        loadLevel(GameCanvas.levelNumber);
                        data = ResourceLoader.loadRaw(14);
                        levelSeed = data[0];
                        textPos = 0;
                        // textPos becomes levelSeed + 4 plus the bytes data[4 .. levelNumber+3]. The
                        // record found there is a zero-terminated name, a step count, then piece
                        // and target bytes.
                        for (i = 0; i < GameCanvas.levelNumber; i++) {
                            textPos += data[(i + 1) + 3];
                        }
                        // Example: for levelNumber 2 with data[4] = 30, data[5] = 28 and levelSeed
                        // 66, textPos ends at 30 + 28 + 66 + 4 = 128.
                        textPos += levelSeed + 4;
                        playerName = "";
                        // Each byte up to the zero becomes one char of playerName.
                        while (data[textPos] != 0) {
                            playerName = new StringBuffer(String.valueOf(playerName)).append((char) data[textPos++]).toString();
                        }
                        textPos++;
                        // After the zero byte comes the piece count. The piece bytes and then 3 *
                        // totalSteps target bytes follow it back to back, so the second copy
                        // starts where the first ended.
                        totalSteps = data[textPos];
                        levelData = new byte[totalSteps * 4];
                        for (i = 0; i < totalSteps; i++) {
                            levelData[i] = data[(i + textPos) + 1];
                        }
                        for (i = 0; i < totalSteps * 3; i++) {
                            levelData[(i + totalSteps)] = data[(i + totalSteps + textPos) + 1];
                        }
                        // textPos and dataPos are reused as read positions inside levelData:
                        // pieces from 0, targets from totalSteps.
                        textPos = 0;
                        dataPos = totalSteps;
                        break;

                    case 1: 
                        // Clears all 169 cells before placeNextPieces scatters pieces.
                        for (i = 0; i < 13; i++) {
                            for (int i2 = 0; i2 < 13; i2++) {
                                board[(i2 * 13) + i] = 0;
                            }
                        }
                        placeNextPieces();
                        break;

                    case 2: 
                    case 4: 
                        for (i = 0; i < 13; i++) {
                            for (int i2 = 0; i2 < 13; i2++) {
                                board[(i2 * 13) + i] = 0;
                            }
                        }
                        break;

                    default: 
                        break;
                }

                // Drops the raw record; levelData keeps what play needs.
                data = null;
                break;

            case 11: 
                // Three calls push the two random seeds from step 9 out of the queue. In modes 0
                // and 3 the active piece is then script piece 0, the previews hold pieces 1 and 2,
                // and stepCount is 3.
                nextPiece();
                nextPiece();
                nextPiece();
                // Builds the links for the loaded or generated layout before play.
                markGroups();
                loadRecords(16);
                scrollTicks = 0;
                walkState = 2;
                bonusScore = 0;
                popTimer = 0;
                totalScore = 0;
                GameCanvas.menuState = 0;
                paused = false;
                menuChoice = 1;
                bonusUnlocked = false;
                bonusLost = false;
                levelStartTime = System.currentTimeMillis();
                // 3 minutes for modes 0, 1 and 3; 5 minutes for modes 2 and 4.
                if (GameCanvas.gameMode != 2 && GameCanvas.gameMode != 4) {
                    remainingMs = 180000;
                } else {
                    remainingMs = 300000;
                }
                remainingSec = remainingMs / 1000;
                remainingMin = remainingSec / 60;
                remainingSecInMin = remainingSec % 60;
                // Set again just before play, so the time spent in setup is not charged on the
                // first tick.
                levelStartTime = System.currentTimeMillis();
                GameBase.keyCode = 0;
                GameBase.keyState = 1;
                break;

            default: 
                // Past the last step: phase 1 lets paint start its two-frame entry.
                phase = 1;
                GameCanvas.flags = 3;
                result = -1;
                break;
        }

        // Also runs after the final step, so further calls keep landing on default and returning
        // -1.
        initStep++;
        return result;
    }

    public final void dispose() {
        GameCanvas.flags = 0;
        // Leaving a gameMode 0 level before finishLevel ran, outside a dialog, counts as an
        // attempt.
        if (GameCanvas.gameMode == 0 && !finished && gameState != 6) {
            recordAttempt();
        }
        // The level arrays are dropped, so update must run again before play.
        levelData = null;
        board = null;
        boardFlags = null;
        releaseText();
        GameBase.dialogType = 0;
        saveState();
        super.dispose();
    }

    public final void saveState() {
        // Fills GameBase.saveData through the current scene's load, writes each value at its fixed
        // offset with the given byte width (1 or 4), and hands the buffer to save at the end.
        // Every write must stay between those two calls.
        GameCanvas.getCurrentScene().load(GameBase.saveData);
        
        GameBase.writeSaveValue(148, 1, GameCanvas.nextLevels[0]);
        GameBase.writeSaveValue(149, 1, GameCanvas.nextLevels[1]);
        GameBase.writeSaveValue(150, 1, GameCanvas.nextLevels[2]);
        GameBase.writeSaveValue(151, 1, GameCanvas.nextLevels[3]);
        GameBase.writeSaveValue(152, 4, GameCanvas.totalAttempts[0]);
        GameBase.writeSaveValue(156, 4, GameCanvas.totalAttempts[1]);
        GameBase.writeSaveValue(160, 4, GameCanvas.totalAttempts[2]);
        GameBase.writeSaveValue(164, 4, GameCanvas.totalAttempts[3]);
        
        GameBase.writeSaveValue(168, 4, GameCanvas.bestTimes[0]);
        GameBase.writeSaveValue(172, 4, GameCanvas.bestTimes[1]);
        GameBase.writeSaveValue(178, 4, GameCanvas.bestTimes[2]);
        
        GameBase.writeSaveValue(182, 4, GameCanvas.bestScores[0]);
        GameBase.writeSaveValue(186, 4, GameCanvas.bestScores[1]);
        GameBase.writeSaveValue(190, 4, GameCanvas.bestScores[2]);
        
        GameBase.writeSaveValue(194, 4, GameCanvas.helperCounts[0]);
        GameBase.writeSaveValue(198, 4, GameCanvas.helperCounts[1]);
        GameBase.writeSaveValue(202, 4, GameCanvas.helperCounts[2]);
        GameBase.writeSaveValue(206, 4, GameCanvas.helperCounts[3]);
        
        GameBase.writeSaveValue(210, 1, GameCanvas.trophies[0]);
        GameBase.writeSaveValue(211, 1, GameCanvas.trophies[1]);
        GameBase.writeSaveValue(212, 1, GameCanvas.trophies[2]);
        
        GameBase.writeSaveValue(216, 4, GameCanvas.levelAttempts[0]);
        GameBase.writeSaveValue(220, 4, GameCanvas.levelAttempts[1]);
        GameBase.writeSaveValue(224, 4, GameCanvas.levelAttempts[2]);
        GameBase.writeSaveValue(228, 4, GameCanvas.levelAttempts[3]);
        
        // The six bytes from offset 288 are cleared where they hold 20 (when bonusUnlocked is set)
        // or 23 (when bonusLost is set); other values are left as they are.
        if (bonusUnlocked) {
            for (int i = 0; i < 6; i++) {
                if (GameBase.saveData[288 + i] == 20) {
                    GameBase.saveData[288 + i] = 0;
                }
            }
        }
        if (bonusLost) {
            for (int i = 0; i < 6; i++) {
                if (GameBase.saveData[288 + i] == 23) {
                    GameBase.saveData[288 + i] = 0;
                }
            }
        }
        GameCanvas.getCurrentScene().save(GameBase.saveData);
    }

    public final void updateTransition() {
        // Nothing runs until paint reaches phase 3, so setup and the entry frames use neither the
        // clock nor the game logic.
        if (phase != 3) {
            return;
        }
        // Outside mode 4, key 10 toggles the pause menu. Closing it asks for a full repaint to
        // remove the overlay.
        if (GameBase.keyCode == 10 && GameCanvas.gameMode != 4) {
            GameCanvas.menuState = 1 - GameCanvas.menuState;
            if (paused) {
                fullRedraw = true;
                paused = false;
            } else {
                paused = true;
            }
            GameBase.keyState = 1;
        }
        // The time since the last tick is charged to the clock unless a rectangle blinks, the menu
        // is open or the clock is frozen. levelStartTime moves on in every case, so frozen time is
        // dropped rather than charged later. Example: 180000 ms left and 50 ms between ticks
        // leaves 179950 ms, shown as 2:59.
        long delta = System.currentTimeMillis() - levelStartTime;
        if (clearAnimTimer != 0 || GameCanvas.menuState == 1 || timeFrozen) {
            delta = 0L;
        }
        remainingMs = (int) (remainingMs - delta);
        remainingSec = remainingMs / 1000;
        // remainingMs itself may go below 0; only the seconds that are shown and tested are
        // clamped.
        if (remainingSec < 0) {
            remainingSec = 0;
        }
        remainingMin = remainingSec / 60;
        remainingSecInMin = remainingSec % 60;
        levelStartTime = System.currentTimeMillis();
        // During a walk the idle timer is held at 0, so the forced drop and the faster blink never
        // start.
        if (gameState == 5 || walkState == 3) {
            elapsedMs = 0;
        }
        elapsedMs = (int) (elapsedMs + delta);
        updateGame();
    }

    public final void paint(Graphics gg) {
        // Logs gameState on every paint.
        System.out.println(new StringBuffer("InGameMode : ").append(gameState).toString());
        // Phase 2 clears to white and steps to 3 within the same call, so the first board draw
        // directly follows the clear.
        if (phase == 2) {
            phase++;
            gg.setColor(16777215);
            gg.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight);
        }
        if (phase == 3) {
            // fullRedraw draws the board after a white clear, and needRedraw draws it over what is
            // there; both may run in the same frame.
            if (fullRedraw) {
                fullRedraw = false;
                gg.setColor(16777215);
                gg.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight);
                drawBoard(gg);
            }
            if (needRedraw) {
                needRedraw = false;
                drawBoard(gg);
            }
            // States 3 and 4 draw the end sweep instead of the game. The record id passed depends
            // on the mode: 20/18 for modes 2 and 4, 16/14 for mode 1, 12/11 for modes 0 and 3.
            switch (gameState) {
                case 3: 
                    if (GameCanvas.gameMode == 2 || GameCanvas.gameMode == 4) {
                        drawStatus(gg, 20);
                    }
                    if (GameCanvas.gameMode == 1) {
                        drawStatus(gg, 16);
                    }
                    if (GameCanvas.gameMode == 0 || GameCanvas.gameMode == 3) {
                        drawStatus(gg, 12);
                    }
                    break;

                case 4: 
                    if (GameCanvas.gameMode == 2 || GameCanvas.gameMode == 4) {
                        drawStatus(gg, 18);
                    }
                    if (GameCanvas.gameMode == 1) {
                        drawStatus(gg, 14);
                    }
                    if (GameCanvas.gameMode == 0 || GameCanvas.gameMode == 3) {
                        drawStatus(gg, 11);
                    }
                    break;

                default: 
                    drawGame(gg);
                    GameScreen.fadeTimer = 0;
                    break;
            }
            GameCanvas.copyFlags();
            GameCanvas.drawEdges(gg);
        }
        // Phase 1 is set by update's last step. The first paint after it draws nothing and moves
        // to phase 2.
        if (phase == 1) {
            phase++;
        }
    }

    // Level layouts are packed as 3 bits per cell, 13x13 cells per level.
    public static final void loadLevel(int levelIndex) {
        tileCount = 0;
        byte[] data = ResourceLoader.loadRaw(15);
        // Start bit of the chosen level: level 1 starts at bit 0, and level 2 at 13 * 13 * 3 =
        // 507.
        int bitNum = ((levelIndex - 1) * 13 * 13) * 3;
        // Cells are read column by column, top to bottom, while idx steps down the rows of the
        // current column.
        for (int col = 0; col < 13; col++) {
            int idx = col;
            for (int row = 0; row < 13; row++) {
                int val = 0;
                int bi = bitNum;
                // Three bits per cell, most significant first. Bit bi sits in byte bi >> 3 at
                // shift 7 - bi % 8, so bit 5 is byte 0 shifted right by 2. The first bit read is
                // worth 4.
                for (int bit = 1; bit <= 3; bit++) {
                    int srBit = 7 - (bi - (bi >> 3 << 3));
                    val += ((data[bi >> 3] >> srBit) & 1) << (3 - bit);
                    bi++;
                }
                board[idx] = (byte) val;
                // Only values 1..4 may appear in the data, because tileTypeCount has four slots.
                if (val != 0) {
                    tileCount++;
                    tileTypeCount[val - 1]++;
                }
                bitNum += 3;
                idx += 13;
            }
        }
    }

    /**
     * Mode 1 setup. It tries pieces on a grid of 3-cell steps, resolving rectangles as in play,
     * until 13 pieces (difficulty 0) or 26 have fitted.
     */
    public final void placeNextPieces() {
        int cell = 0;
        int col = 0;
        int row = 0;
        int maxPieces = GameCanvas.difficulty == 0 ? 13 : 26;
        while (pieceCount < maxPieces) {
            // Positions step 3 columns at a time and then 3 rows: (3,0), (6,0), (9,0), (0,3) and
            // so on up to (9,9), then wrap to (0,0). With origins at most 9 the 4 by 4 mask stays
            // on the board, so the full clip window holds and no clampPiece is needed.
            col += 3;
            if (col >= 12) {
                col = 0;
                row += 3;
            }
            if (row >= 12) {
                col = 0;
                row = 0;
            }
            pieceCol = col;
            pieceRow = row;
            colStart = 0;
            colEnd = 4;
            rowStart = 0;
            rowEnd = 4;
            // When bit 0 of randomValue is 0, the piece turns one step (rotatePiece with 0
            // increments pieceRot). randomValue starts at 0, so the first try is turned.
            if ((randomValue & 1) == 0) {
                rotatePiece(randomValue & 1);
            }
            // A fitting piece is placed and resolved the same way as a drop in play.
            if (canPlace()) {
                placePiece();
                markGroups();
                clearSquares(true);
                // A rectangle goes at once: its blink would otherwise run out under the start text.
                clearAnimTimer = 1;
                markGroups();
                clearAnimTimer = 0;
                pieceCount++;
            }
            // Picks the next queued piece. With two colors, randomValue 100 gives color (100 >> 5)
            // % 2 + 1 = 2 and slot 100 & 7 = 4.
            randomValue = GameBase.nextRandom() & 127;
            colStart = 0;
            colEnd = 4;
            rowStart = 0;
            rowEnd = 4;
            pieceCol = 6;
            pieceRow = 6;
            pieceRot = 0;
            // Colors run 1..2, or 1..3 when difficulty is 2. randomValue is 0..127, so randomValue >> 5
            // is 0..3.
            int maxColors = 2;
            if (GameCanvas.difficulty == 2) {
                maxColors = 3;
            }
            // Same queue shift as nextPiece: the older preview becomes the active piece, and the
            // new pick fills the last slot.
            int activeColor = prevColor;
            int activeSlot = prevSlot;
            prevColor = curColor;
            prevSlot = curSlot;
            curColor = (randomValue >> 5) % maxColors + 1;
            curSlot = (randomValue & 7) % 8;
            colStart = 0;
            colEnd = 4;
            rowStart = 0;
            rowEnd = 4;
            pieceCol = 6;
            pieceRow = 6;
            pieceRot = 0;
            pieceType = activeSlot;
            pieceColor = activeColor;
            // Builds the unrotated mask of the new active piece from its 16-byte shape.
            int shapeStart = activeSlot * 16;
            for (cell = 0; cell < 16; cell++) {
                if (shapeTable[shapeStart + cell] == 1) {
                    pieceMask[cell] = (byte) activeColor;
                } else {
                    pieceMask[cell] = 0;
                }
            }
        }
    }

    public final void drawBoard(Graphics graphics) {
        // offsetY centres the board plus panel; the + 1 and - 1 cancel. With a 160 px screen, a
        // 117 px board and a 30 px panel, offsetY = 13 >> 1 = 6.
        offsetX = GameBase.screenWidth - Layout.boardWidth >> 1;
        offsetY = GameBase.screenHeight + 1 - Layout.boardHeight - Layout.panelHeight - 1 >> 1;
        // Draws the background and then the composed board image; the loop below only draws cells
        // that differ from that image.
        graphics.drawImage(GameBase.images[17], GameBase.screenWidth - Layout.backgroundWidth >> 1, GameBase.screenHeight - Layout.backgroundHeight >> 1, 0);
        graphics.drawImage(GameBase.images[2], offsetX, offsetY, 0);

        int col = 0;
        int px = 0;
        while (col < 13) {
            int row = 0;
            int rowIdx = 0;
            int py = 0;
            while (row < 13) {
                // The board is stored row by row but walked column-major: rowIdx steps 13 per row,
                // while px and py track the pixel position.
                int cell = board[rowIdx + col];
                byte link = boardFlags[rowIdx + col];
                if (cell != 0) {
                    // Negative values are trail and corner markers: -1 takes marker column 0 and
                    // -6 takes column 5, in row iconSlot of images[9].
                    if (cell < 0) {
                        ResourceLoader.drawRegionClipped(graphics, GameBase.images[9], cellPos[-cell - 1], cellPos[iconSlot], 9, 9, 0, px + offsetX, py + offsetY, 0);
                    } else {
                        // A plain tile takes the frame at 9 * link from its color's sheet, so the
                        // drawn cell joins its same-value neighbours.
                        cell--;
                        if (cell >> 6 == 0) {
                            ResourceLoader.drawRegionClipped(graphics, GameBase.images[5 + cell], cellPos[link], 0, 9, 9, 0, px + offsetX, py + offsetY, 0);
                        } else {
                            // For a marked cell, value - 1 is (color - 1) | 64, so & 63 recovers
                            // color - 1. Odd timer values show the tile and even ones the
                            // background, which makes the rectangle blink.
                            int tile = cell & 63;
                            // blink cells of a cleared square
                            if ((clearAnimTimer & 1) == 1) {
                                ResourceLoader.drawRegionClipped(graphics, GameBase.images[5 + tile], cellPos[link], 0, 9, 9, 0, px + offsetX, py + offsetY, 0);
                            } else {
                                ResourceLoader.drawRegionClipped(graphics, GameBase.images[2], px, py, 9, 9, 0, px + offsetX, py + offsetY, 0);
                            }
                        }
                    }
                } else {
                    // Empty cells get link -1 here as well, so a stale link never outlives a
                    // removal.
                    boardFlags[rowIdx + col] = -1;
                }
                row++;
                rowIdx += 13;
                py += 9;
            }
            col++;
            px += 9;
        }
    }

    /**
     * Redraws only the marked cells, with the same blink as drawBoard, so a rectangle can blink
     * without repainting the whole board.
     */
    public final void drawTiles(Graphics graphics) {
        offsetX = GameBase.screenWidth - Layout.boardWidth >> 1;
        offsetY = GameBase.screenHeight + 1 - Layout.boardHeight - Layout.panelHeight - 1 >> 1;
        int col = 0;
        int px = 0;
        while (col < 13) {
            int row = 0;
            int rowIdx = 0;
            int py = 0;
            while (row < 13) {
                int cell = board[rowIdx + col];
                byte link = boardFlags[rowIdx + col];
                if (cell != 0) {
                    if (cell >= 0) {
                        cell--;
                        if (cell >> 6 != 0) {
                            int tile = cell & 63;
                            if ((clearAnimTimer & 1) == 1) {
                                ResourceLoader.drawRegionClipped(graphics, GameBase.images[5 + tile], cellPos[link], 0, 9, 9, 0, px + offsetX, py + offsetY, 0);
                            } else {
                                ResourceLoader.drawRegionClipped(graphics, GameBase.images[2], px, py, 9, 9, 0, px + offsetX, py + offsetY, 0);
                            }
                        }
                    }
                } else {
                    boardFlags[rowIdx + col] = -1;
                }
                row++;
                rowIdx += 13;
                py += 9;
            }
            col++;
            px += 9;
        }
    }

    /**
     * At the last blink tick (clearAnimTimer 1) of a square whose side is 5 or more, writes
     * bestTile back into the square's interior. In modes 2 and 4, updateGame calls it right after
     * markGroups has removed the marked cells on that tick, so the interior returns as unmarked
     * tiles. Example: a 5 by 5 square on columns and rows 2..6 refills the 9 cells in columns and
     * rows 3..5.
     */
    public final void fillSquare() {
        squareFound = false;
        if (clearAnimTimer == 1 && bestArea >= 25 && bestMaxCol - bestMinCol == bestMaxRow - bestMinRow) {
            squareFound = true;
            for (int col = bestMinCol + 1; col < bestMaxCol; col++) {
                int row = bestMinRow + 1;
                // idx steps through rows, 13 per step.
                int idx = boardRowPos[bestMinRow + 1];
                while (row < bestMaxRow) {
                    board[idx + col] = bestTile;
                    row++;
                    idx += 13;
                }
            }
        }
    }

    /**
     * Rebuilds boardFlags from board. Each nonnegative cell gets the sum of the link bits for its
     * equal neighbours; the same value above and to the right gives 1 + 2 = 3. Equality is tested
     * on the raw byte, so marked cells link only to marked cells of the same color. When
     * clearAnimTimer is 1, marked cells are removed instead, and tileCount, tileTypeCount and
     * clearPending are updated. Negative cells keep their flags.
     */
    public final void markGroups() {
        for (int x = 0; x < 13; x++) {
            int row = 0;
            int rowIdx = 0;
            while (row < 13) {
                int cell = board[rowIdx + x];
                if (cell != 0) {
                    int up = 0;
                    int down = 0;
                    int left = 0;
                    int right = 0;
                    // The edge checks keep neighbour reads on the board: row 0 gets no up link and
                    // column 12 no right link.
                    if (row > 0 && cell == board[rowIdx - 13 + x]) {
                        up = 1;
                    }
                    if (row < 12 && cell == board[rowIdx + 13 + x]) {
                        down = 1;
                    }
                    if (x > 0 && cell == board[rowIdx + (x - 1)]) {
                        left = 1;
                    }
                    if (x < 12 && cell == board[rowIdx + (x + 1)]) {
                        right = 1;
                    }
                    int links = up + (right << 1) + (down << 2) + (left << 3);
                    if (cell >= 0) {
                        cell--;
                        if (cell >> 6 == 0) {
                            boardFlags[rowIdx + x] = (byte) links;
                        } else if (clearAnimTimer == 1) {
                            // A marked value & 63 is the color; 66 gives 2.
                            byte color = (byte) (board[rowIdx + x] & 63);
                            board[rowIdx + x] = 0;
                            tileCount--;
                            tileTypeCount[color - 1]--;
                            clearPending = true;
                        } else {
                            boardFlags[rowIdx + x] = (byte) links;
                        }
                    }
                } else {
                    boardFlags[rowIdx + x] = -1;
                }
                row++;
                rowIdx += 13;
            }
        }
    }

    /**
     * Shifts the queue: the older preview becomes the active piece, the newer preview moves up,
     * and a new pick fills the last slot. The active piece then restarts at origin (6, 6) with
     * rotation 0, a full clip window and a zeroed idle timer.
     */
    public final void nextPiece() {
        int activeColor = prevColor;
        int activeSlot = prevSlot;
        prevColor = curColor;
        prevSlot = curSlot;
        byte[] types;
        int numTypes;
        int cell;
        switch (GameCanvas.gameMode) {
            case 0: 
            case 3: 
                // Once the script is used up, the queue is fed color 0, which later gives an
                // active piece with an empty mask.
                if (stepCount >= totalSteps) {
                    curColor = 0;
                    curSlot = 0;
                } else {
                    // A script byte holds the color in its high nibble and the slot in its low
                    // nibble: 35 gives color 2, slot 3.
                    curColor = levelData[textPos] >> 4 & 15;
                    curSlot = levelData[textPos++] & 15;
                }
                stepCount++;
                break;
                
            case 1: 
                // Mode 1 only offers colors still on the board. Counts {0, 3, 0, 5} leave types 2
                // and 4, and randomValue & 7 = 5 picks 5 % 2 = 1, which is color 4. Slots run 0..6
                // here.
                numTypes = 0;
                types = new byte[] { 1, 2, 3, 4 };
                for (int i = 0; i < 4; i++) {
                    if (tileTypeCount[i] != 0) {
                        types[numTypes] = (byte) (i + 1);
                        numTypes++;
                    }
                }
                curColor = types[(randomValue & 7) % numTypes];
                randomValue = GameBase.nextRandom();
                curSlot = (randomValue & 7) % 7;
                break;
                
            case 2: 
            case 4: 
                // Modes 2 and 4: color 1 or 2 from bit 7, slot 0..7 from the next random value.
                curColor = ((randomValue >> 7) & 1) + 1;
                randomValue = GameBase.nextRandom();
                curSlot = (randomValue & 7) % 8;
                break;

            default: 
                break;
        }

        colStart = 0;
        colEnd = 4;
        rowStart = 0;
        rowEnd = 4;
        pieceCol = 6;
        pieceRow = 6;
        pieceRot = 0;
        pieceType = activeSlot;
        pieceColor = activeColor;
        int shapeStart = activeSlot * 16;
        for (cell = 0; cell < 16; cell++) {
            if (shapeTable[shapeStart + cell] == 1) {
                pieceMask[cell] = (byte) activeColor;
            } else {
                pieceMask[cell] = 0;
            }
        }
        // Origin (6, 6) puts the mask on cells 6..9 of both axes, so the new piece starts fully on
        // the board.
        redrawPiece = true;
        redrawBoard = true;
        elapsedMs = 0;
    }

    /**
     * Whether the active piece can drop here. Only mask cells inside the clip window are checked:
     * colStart/colEnd bound mask columns and rowStart/rowEnd bound mask rows. A cell is blocked if
     * the board already holds the same color there or a trail marker. A different color may be
     * covered.
     */
    public final boolean canPlace() {
        for (int x = colStart; x < colEnd; x++) {
            for (int y = rowStart; y < rowEnd; y++) {
                byte pieceCell = pieceMask[rowPos[y] + x];
                if (pieceCell != 0) {
                    // The board index is the piece origin plus the mask cell; the clip window has
                    // to keep both sums within 0..12.
                    byte boardCell = board[boardRowPos[y + pieceRow] + x + pieceCol];
                    if (boardCell == pieceCell || boardCell < 0) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Copies the active mask onto the board inside the clip window. Covering an empty cell adds to
     * tileCount, while covering another color moves one count from the old color to the new one
     * and leaves tileCount as it is. Modes 2 and 4 add 30 to the score per piece.
     */
    public final void placePiece() {
        int idx = 0;
        for (int x = colStart; x < colEnd; x++) {
            for (int y = rowStart; y < rowEnd; y++) {
                if (pieceMask[rowPos[y] + x] != 0) {
                    idx = boardRowPos[y + pieceRow] + x + pieceCol;
                    byte oldVal = board[idx];
                    byte newVal = pieceMask[rowPos[y] + x];
                    if (oldVal == 0) {
                        tileCount++;
                        tileTypeCount[newVal - 1]++;
                    } else {
                        tileTypeCount[oldVal - 1]--;
                        tileTypeCount[newVal - 1]++;
                    }
                    board[idx] = pieceMask[rowPos[y] + x];
                    needRedraw = true;
                }
            }
        }
        if (GameCanvas.gameMode == 2 || GameCanvas.gameMode == 4) {
            totalScore += 30;
        }
    }

    /**
     * rotDir 1 lowers pieceRot by one and any other value raises it, wrapping within 0..3 (0 - 1
     * gives 3). The mask is rebuilt from rotationTable at pieceType * 64 + pieceRot * 16 and
     * filled with pieceColor, so pieceType and pieceColor must already belong to the active piece.
     */
    public final void rotatePiece(int rotDir) {
        int rotIdx = 0;
        if (rotDir == 1) {
            pieceRot = (pieceRot - 1 & 3);
        } else {
            pieceRot = (pieceRot + 1 & 3);
        }
        redrawPiece = true;
        int rotPos = pieceType * 4 * 16;
        for (int x = 0; x < 4; x++) {
            int y = 0;
            rotIdx = 0;
            for (; y < 4; y++) {
                if (rotationTable[rotPos + (pieceRot << 4) + rotIdx + x] != 0) {
                    pieceMask[rotIdx + x] = (byte) pieceColor;
                } else {
                    pieceMask[rotIdx + x] = 0;
                }
                rotIdx += 4;
            }
        }
    }

    /**
     * Directions are 1 up, 2 down, 3 left, 4 right. The origin may reach -3 so the mask can hang
     * off the top or left edge by its empty rows and columns, and may reach 12 on the other side;
     * clampPiece then pushes occupied cells back onto the board.
     */
    public final void movePiece(int direction) {
        switch (direction) {
            case 1: 
                if (pieceRow > -3) {
                    pieceRow--;
                    redrawPiece = true;
                }
                break;
                
            case 2: 
                if (pieceRow < 12) {
                    pieceRow++;
                    redrawPiece = true;
                }
                break;
                
            case 3: 
                if (pieceCol > -3) {
                    pieceCol--;
                    redrawPiece = true;
                }
                break;
                
            case 4: 
                if (pieceCol < 12) {
                    pieceCol++;
                    redrawPiece = true;
                }
                break;

            default: 
                break;
        }
    }

    // Pushes the piece back inside the board where occupied mask cells would stick out.
    public final void clampPiece() {
        if (!redrawPiece) {
            return;
        }
        // Clip window: rowStart/rowEnd bound the mask rows and colStart/colEnd the mask columns
        // that lie on the board. pieceRow -2 gives rowStart 2, and pieceRow 11 gives rowEnd 2.
        if (pieceRow <= 0) {
            rowStart = -pieceRow;
        }
        if (pieceCol <= 0) {
            colStart = -pieceCol;
        }
        if (pieceRow > 8) {
            rowEnd = 13 - pieceRow;
        }
        if (pieceCol > 8) {
            colEnd = 13 - pieceCol;
        }
        int shiftRight = 0;
        int shiftLeft = 0;
        int shiftUp = 0;
        int shiftDown = 0;
        // Each mask column left of colStart that holds an occupied cell moves the piece one column
        // right. Example: origin -2 gives colStart 2; if only column 1 of those is occupied, the
        // origin becomes -1.
        for (int x = 0; x < colStart; x++) {
            int y = 0;
            int idx = 0;
            while (y < 4) {
                if (pieceMask[idx + x] != 0) {
                    shiftRight++;
                    break;
                }
                y++;
                idx += 4;
            }
        }
        pieceCol += shiftRight;
        // The same on the right: origin 11 gives colEnd 2, and with mask columns 2 and 3 occupied
        // the origin moves left by 2 to 9.
        for (int x = 3; x >= colEnd; x--) {
            int y = 0;
            int idx = 0;
            while (y < 4) {
                if (pieceMask[idx + x] != 0) {
                    shiftLeft++;
                    break;
                }
                y++;
                idx += 4;
            }
        }
        pieceCol -= shiftLeft;
        int y = 0;
        int idx = 0;
        // Rows above rowStart and from rowEnd down are checked the same way and move the piece
        // down or up.
        while (y < rowStart) {
            for (int x = 0; x < 4; x++) {
                if (pieceMask[idx + x] != 0) {
                    shiftDown++;
                    break;
                }
            }
            y++;
            idx += 4;
        }
        pieceRow += shiftDown;
        for (int yy = 3; yy >= rowEnd; yy--) {
            for (int x = 0; x < 4; x++) {
                if (pieceMask[rowPos[yy] + x] != 0) {
                    shiftUp++;
                    break;
                }
            }
        }
        pieceRow -= shiftUp;
        // The window is recomputed for the new origin; origin 9 gives colEnd 13 - 9 = 4, the full
        // mask.
        if (pieceRow <= 0) {
            rowStart = -pieceRow;
        }
        if (pieceCol <= 0) {
            colStart = -pieceCol;
        }
        if (pieceRow > 8) {
            rowEnd = 13 - pieceRow;
        }
        if (pieceCol > 8) {
            colEnd = 13 - pieceCol;
        }
    }

    // Finds the smallest closed rectangle of one color (larger than 4 cells) and marks it for clearing.
    public final void clearSquares(boolean allowCombo) {
        int endCol = 0;
        int endRowIdx = 0;
        int endRow = 0;
        // Nothing is scanned while a rectangle still blinks.
        if (clearAnimTimer != 0) {
            return;
        }
        // 0xffff marks that no rectangle was found yet; a real area is at most 169.
        bestArea = 0xffff;
        bestMinCol = 0;
        bestMinRow = 0;
        bestMaxCol = 0;
        bestMaxRow = 0;
        for (int col = 0; col < 13; col++) {
            int row = 0;
            int rowIdx = 0;
            while (row < 13) {
                // 6 = right and down links: a top-left corner
                if (boardFlags[rowIdx + col] == 6) {
                    int valid = 1;
                    int x1 = col;
                    int y1 = row;
                    // From a top-left corner, the top edge must hold 14 (left, right, down) until
                    // a 12 (left, down) closes it, and the left edge must hold 7 (up, right, down)
                    // until a 3 (up, right). The far corner must be 9, the right edge 13, the
                    // bottom edge 11 and every inner cell 15. Since links only join equal values,
                    // a valid frame is one solid block of one value with no equal cell touching it
                    // from outside.
                    for (int x = col + 1; x < 13; x++) {
                        if (boardFlags[rowIdx + x] != 14) {
                            if (boardFlags[rowIdx + x] == 12) {
                                endCol = x;
                                break;
                            }
                            valid = 0;
                        }
                    }
                    int y = row + 1;
                    int idx = boardRowPos[row + 1];
                    while (y < 13) {
                        if (boardFlags[idx + col] != 7) {
                            if (boardFlags[idx + col] == 3) {
                                endRow = y;
                                endRowIdx = idx;
                                break;
                            }
                            valid = 0;
                        }
                        y++;
                        idx += 13;
                    }
                    if (boardFlags[endRowIdx + endCol] != 9) {
                        valid = 0;
                    }
                    int yy = y1 + 1;
                    int yIdx = boardRowPos[y1 + 1];
                    while (yy < endRow) {
                        if (boardFlags[yIdx + endCol] != 13) {
                            valid = 0;
                        }
                        yy++;
                        yIdx += 13;
                    }
                    for (int xx = x1 + 1; xx < endCol; xx++) {
                        if (boardFlags[endRowIdx + xx] != 11) {
                            valid = 0;
                        }
                    }
                    for (int xx = x1 + 1; xx < endCol; xx++) {
                        int inner = y1 + 1;
                        int innerIdx = boardRowPos[y1 + 1];
                        while (inner < endRow) {
                            if (boardFlags[innerIdx + xx] != 15) {
                                valid = 0;
                            }
                            inner++;
                            innerIdx += 13;
                        }
                    }
                    int area;
                    // An area above 4 rules out 2 by 2 blocks, so the smallest accepted rectangle
                    // is 2 by 3 = 6. A top-left cell with bit 64 set is already marked and is
                    // skipped. The strict < keeps the first of equal areas in scan order, column
                    // by column, top to bottom.
                    if (valid != 0 && (area = (endCol - x1 + 1) * (endRow - y1 + 1)) > 4
                            && (board[boardRowPos[y1] + x1] & 64) == 0 && area < bestArea) {
                        bestTile = board[boardRowPos[y1] + x1];
                        bestArea = area;
                        bestMinRow = y1;
                        bestMinCol = x1;
                        bestMaxRow = endRow;
                        bestMaxCol = endCol;
                    }
                }
                row++;
                rowIdx += 13;
            }
        }
        if (bestArea != 65535) {
            // keepBoard takes allowCombo; when the chain ends, updateGame advances the queue only
            // if it is still true or a combo built up.
            if (allowCombo) {
                keepBoard = true;
            } else {
                keepBoard = false;
            }
            // A forward-moving cursor switches to retreat, reverses its step and shifts one cell
            // along its old step. The rectangle's area is then added to the retreat steps allowed.
            if (moveMode == 0) {
                moveMode = 1;
                moveDx = -moveDx;
                moveDy = -moveDy;
                cursorCol -= moveDx;
                cursorRow -= moveDy;
            }
            trailLen += bestArea;
            clearAnimTimer = 10;
            // Example: a rectangle on columns 2..4 (sw 3) has popX = 18 + (27 >> 1) = 31. The
            // bonus entry is (sh - 2) * 12 + (sw - 2), so 3 wide by 4 high reads entry 25.
            int sw = bestMaxCol - bestMinCol + 1;
            int sh = bestMaxRow - bestMinRow + 1;
            popX = cellPos[bestMinCol] + (cellPos[sw] >> 1);
            popY = cellPos[bestMinRow] + (cellPos[sh] >> 1);
            popTimer = 10;
            if (GameCanvas.gameMode == 2 || GameCanvas.gameMode == 4) {
                bonusScore = bonusTable[((sh - 2) * 12) + (sw - 2)];
            }
            // Every cell of the rectangle gets bit 64; markGroups removes those cells when
            // clearAnimTimer reaches 1.
            for (int x = bestMinCol; x <= bestMaxCol; x++) {
                int y = bestMinRow;
                int idx = boardRowPos[bestMinRow];
                while (y <= bestMaxRow) {
                    board[idx + x] |= 64;
                    y++;
                    idx += 13;
                }
            }
        }
    }

    /**
     * Moves the mode 2/4 cursor one cell when its timer runs out, and returns true on that tick.
     * Forward, it lays trail markers and turns at blocked cells. After clearSquares it retreats
     * along the trail, erasing it, for trailLen steps.
     */
    public final boolean stepCursor() {
        boolean moved = false;
        int prevDx = 0;
        int prevDy = 0;
        if (clearAnimTimer != 0) {
            return false;
        }
        // Retreat adds 5 per tick. With moveDelay 4, forward moves on every 5th tick (timer 5 >
        // 4), and retreat moves every tick.
        if (moveMode == 0) {
            moveTimer++;
        } else {
            moveTimer += 5;
        }
        if (moveTimer > moveDelay) {
            moveTimer = 0;
            moved = true;
            // Out of retreat steps: the cursor returns to forward, reverses its step and shifts
            // one cell along the old step.
            if (trailLen <= 0 && moveMode == 1) {
                moveMode = 1 - moveMode;
                moveDx = -moveDx;
                moveDy = -moveDy;
                cursorCol -= moveDx;
                cursorRow -= moveDy;
                return true;
            }
            // Back at the trail start: the remaining retreat steps are dropped, so the next move
            // returns to forward.
            if (moveMode == 1 && pathLength == 0) {
                trailLen = 0;
                return true;
            }
            // A trail of 169 cells ends the session as a failure.
            if (pathLength >= 169) {
                gameState = 3;
            }
            int blockedNext;
            // Forward is blocked by the edge or by any trail cell. Retreat is blocked only by the
            // edge or a corner marker (below -2), so it runs over the straight markers -1 and -2
            // and turns at corners.
            if (moveMode == 0) {
                blockedNext = cursorCol + moveDx > 12 || cursorRow + moveDy > 12 || cursorCol + moveDx < 0 || cursorRow + moveDy < 0 || board[boardRowPos[cursorRow + moveDy] + cursorCol + moveDx] < 0 ? 1 : 0;
                pathLength++;
            } else {
                blockedNext = cursorCol + moveDx > 12 || cursorRow + moveDy > 12 || cursorCol + moveDx < 0 || cursorRow + moveDy < 0 || board[boardRowPos[cursorRow + moveDy] + cursorCol + moveDx] < -2 ? 1 : 0;
                pathLength--;
                trailLen--;
                prevDx = moveDx;
                prevDy = moveDy;
            }
            int cornerMarker = 0;
            if (blockedNext != 0) {
                // Forward turns to the next heading (0 down, 1 right, 2 up, 3 left) and retreat to
                // the previous one. A retreat heading moves opposite to the forward one: heading 0
                // moves down forward and up in retreat. The corner marker depends only on the
                // heading.
                if (moveMode == 0) {
                    direction = (direction + 1 & 3);
                } else {
                    direction = (direction - 1 & 3);
                }                
                switch (direction) {
                    case 0: 
                        if (moveMode == 0) {
                            moveDx = 0;
                            moveDy = 1;
                            trailMarker = -1;
                            cornerMarker = -5;
                        } else {
                            moveDx = 0;
                            moveDy = -1;
                            cornerMarker = -5;
                        }
                        break;
                      
                    case 1: 
                        if (moveMode == 0) {
                            moveDx = 1;
                            moveDy = 0;
                            trailMarker = -2;
                            cornerMarker = -3;
                        } else {
                            moveDx = -1;
                            moveDy = 0;
                            cornerMarker = -3;
                        }
                        break;
                        
                    case 2: 
                        if (moveMode == 0) {
                            moveDx = 0;
                            moveDy = -1;
                            trailMarker = -1;
                            cornerMarker = -4;
                        } else {
                            moveDx = 0;
                            moveDy = 1;
                            cornerMarker = -4;
                        }
                        break;
                         
                    case 3: 
                        if (moveMode == 0) {
                            moveDx = -1;
                            moveDy = 0;
                            trailMarker = -2;
                            cornerMarker = -6;
                        } else {
                            moveDx = 1;
                            moveDy = 0;
                            cornerMarker = -6;
                        }
                        break;

                    default: 
                        break;
                }
            }
            if (cornerMarker != 0) {
                // Forward writes the corner marker into the cell where it turns. Retreat first
                // steps onto the corner along its old heading, empties it and queues a repaint for
                // drawCursor, then moves along the new heading.
                if (moveMode == 0) {
                    board[boardRowPos[cursorRow] + cursorCol] = (byte) cornerMarker;
                } else {
                    cursorCol += prevDx;
                    cursorRow += prevDy;
                    pendingErase = true;
                    eraseCol = cursorCol;
                    eraseRow = cursorRow;
                    board[boardRowPos[cursorRow] + cursorCol] = 0;
                    pathLength--;
                    trailLen--;
                }
            }
            cursorCol += moveDx;
            cursorRow += moveDy;
            // Forward marks the newly entered cell with trailMarker; retreat empties it.
            if (moveMode == 0) {
                board[boardRowPos[cursorRow] + cursorCol] = trailMarker;
            } else {
                board[boardRowPos[cursorRow] + cursorCol] = 0;
            }
        }
        return moved;
    }

    /**
     * An empty board wins with gameState 4. resultTime is the seconds used of the 180-second
     * clock; 125 s left gives 55.
     */
    public final void checkLevelClear() {
        if (tileCount == 0) {
            if (GameCanvas.difficulty == 1 && GameCanvas.gameMode == 1) {
                bonusUnlocked = true;
            }
            resultTime = 180 - remainingSec;
            gameState = 4;
            GameBase.keyState = 1;
        }
    }

    /**
     * Draws the end sweep. Each call draws 3 diagonal runs of tiles starting on the top edge,
     * moving the front 9 px per run, then a 27 px band of color-3 tiles and the result text. When
     * the front passes twice the longer screen side, it calls triggerResult (state 3) or
     * finishLevel (state 4), which act once. With a 160 px side the limit is 320, reached at
     * scrollTicks 36 (36 * 9 = 324).
     */
    public final void drawStatus(Graphics g, int menuId) {
        showHint = false;
        GameCanvas.flags = 0;
        g.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
        int w = 0;
        int h = 0;
        int maxSide = 0;
        int i = 0;
        if (GameBase.screenHeight > GameBase.screenWidth) {
            maxSide = GameBase.screenHeight;
        } else {
            maxSide = GameBase.screenWidth;
        }        
        w = scrollTicks * 9;
        for (i = 0; i < 3; i++) {
            if (w > maxSide << 1) {
                w = maxSide << 1;
                if (gameState == 3) {
                    triggerResult();
                }
                if (gameState == 4) {
                    finishLevel();
                }
            }
            scrollTicks++;
            h = 0;
            // Each run steps one column left and one row down per tile, cycling through the four
            // tile sheets.
            for (int x = w; x >= 0; x -= 9) {
                ResourceLoader.drawRegionClipped(g, GameBase.images[5 + animFrame], 0, 0, 9, 9, 0, x, h, 0);
                h += 9;
                animFrame = (animFrame + 1) & 3;
            }
            w += 9;
        }

        // The band starts 20 px above the screen centre and grows with the sweep front, up to the
        // screen width.
        i = (GameBase.screenHeight >> 1) - 20;
        for (h = 0; h <= GameBase.screenWidth && h < w; h += 9) {
            for (int y = i; y < i + 27; y += 9) {
                ResourceLoader.drawRegionClipped(g, GameBase.images[7], 0, 0, 9, 9, 0, h, y, 0);
            }
        }
        
        // The record strings for menuId and menuId + 1 are fetched in every mode but 4.
        if (GameCanvas.gameMode != 4) {
            getRecordString(menuId);
            getRecordString(menuId + 1);
        }
        g.setColor(16776960);
        new StringBuffer(String.valueOf(TextStrings.levelPrefix[0])).append(GameScreen.levelInGroup + 1).append(TextStrings.levelPrefix[1]).toString();
        // Message chosen by outcome and difficulty value: failure uses entries 0, 2, 4, 6 and success
        // 1, 3, 5, 7. Each is drawn twice, the second copy 1 px right and down in red.
        if (GameCanvas.gameMode != 0 && GameCanvas.gameMode != 3) {
            g.setColor(16776960);
            if (gameState == 3) {
                if (GameCanvas.difficulty == 0) {
                    g.drawString(TextStrings.resultMessages[0], GameBase.screenWidth / 2, 85, Graphics.TOP | Graphics.HCENTER);
                    g.setColor(16711680);
                    g.drawString(TextStrings.resultMessages[0], GameBase.screenWidth / 2 + 1, 86, Graphics.TOP | Graphics.HCENTER);
                    return;
                }
                if (GameCanvas.difficulty == 1) {
                    g.drawString(TextStrings.resultMessages[2], GameBase.screenWidth / 2, 85, Graphics.TOP | Graphics.HCENTER);
                    g.setColor(16711680);
                    g.drawString(TextStrings.resultMessages[2], GameBase.screenWidth / 2 + 1, 86, Graphics.TOP | Graphics.HCENTER);
                    return;
                }
                if (GameCanvas.difficulty == 2) {
                    g.drawString(TextStrings.resultMessages[4], GameBase.screenWidth / 2, 85, Graphics.TOP | Graphics.HCENTER);
                    g.setColor(16711680);
                    g.drawString(TextStrings.resultMessages[4], GameBase.screenWidth / 2 + 1, 86, Graphics.TOP | Graphics.HCENTER);
                    return;
                }
                g.drawString(TextStrings.resultMessages[6], GameBase.screenWidth / 2, 85, Graphics.TOP | Graphics.HCENTER);
                g.setColor(16711680);
                g.drawString(TextStrings.resultMessages[6], GameBase.screenWidth / 2 + 1, 86, Graphics.TOP | Graphics.HCENTER);
                return;
            }
            if (GameCanvas.difficulty == 0) {
                g.drawString(TextStrings.resultMessages[1], GameBase.screenWidth / 2, 85, Graphics.TOP | Graphics.HCENTER);
                g.setColor(16711680);
                g.drawString(TextStrings.resultMessages[1], GameBase.screenWidth / 2 + 1, 86, Graphics.TOP | Graphics.HCENTER);
                return;
            }
            if (GameCanvas.difficulty == 1) {
                g.drawString(TextStrings.resultMessages[3], GameBase.screenWidth / 2, 85, Graphics.TOP | Graphics.HCENTER);
                g.setColor(16711680);
                g.drawString(TextStrings.resultMessages[3], GameBase.screenWidth / 2 + 1, 86, Graphics.TOP | Graphics.HCENTER);
                return;
            }
            if (GameCanvas.difficulty == 2) {
                g.drawString(TextStrings.resultMessages[5], GameBase.screenWidth / 2, 85, Graphics.TOP | Graphics.HCENTER);
                g.setColor(16711680);
                g.drawString(TextStrings.resultMessages[5], GameBase.screenWidth / 2 + 1, 86, Graphics.TOP | Graphics.HCENTER);
                return;
            }
            g.drawString(TextStrings.resultMessages[7], GameBase.screenWidth / 2, 85, Graphics.TOP | Graphics.HCENTER);
            g.setColor(16711680);
            g.drawString(TextStrings.resultMessages[7], GameBase.screenWidth / 2 + 1, 86, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        g.setColor(16776960);
        new StringBuffer(String.valueOf(TextStrings.levelPrefix[0])).append(GameScreen.levelInGroup + 1).append(TextStrings.levelPrefix[1]).toString();
        if (gameState == 3) {
            if (GameCanvas.gameMode == 3) {
                new StringBuffer(String.valueOf(TextStrings.levelPrefix[0])).append(displayLevel).append(TextStrings.levelPrefix[1]).toString();
            }
            if (GameCanvas.difficulty == 0) {
                g.drawString(TextStrings.resultMessages[0], GameBase.screenWidth / 2, 85, Graphics.TOP | Graphics.HCENTER);
                g.setColor(16711680);
                g.drawString(TextStrings.resultMessages[0], GameBase.screenWidth / 2 + 1, 86, Graphics.TOP | Graphics.HCENTER);
                return;
            }
            if (GameCanvas.difficulty == 1) {
                g.drawString(TextStrings.resultMessages[2], GameBase.screenWidth / 2, 85, Graphics.TOP | Graphics.HCENTER);
                g.setColor(16711680);
                g.drawString(TextStrings.resultMessages[2], GameBase.screenWidth / 2 + 1, 86, Graphics.TOP | Graphics.HCENTER);
                return;
            }
            if (GameCanvas.difficulty == 2) {
                g.drawString(TextStrings.resultMessages[4], GameBase.screenWidth / 2, 85, Graphics.TOP | Graphics.HCENTER);
                g.setColor(16711680);
                g.drawString(TextStrings.resultMessages[4], GameBase.screenWidth / 2 + 1, 86, Graphics.TOP | Graphics.HCENTER);
                return;
            }
            g.drawString(TextStrings.resultMessages[6], GameBase.screenWidth / 2, 85, Graphics.TOP | Graphics.HCENTER);
            g.setColor(16711680);
            g.drawString(TextStrings.resultMessages[6], GameBase.screenWidth / 2 + 1, 86, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        if (GameCanvas.gameMode == 3) {
            new StringBuffer(String.valueOf(TextStrings.levelPrefix[0])).append(displayLevel).append(TextStrings.levelPrefix[1]).toString();
        }
        if (GameCanvas.difficulty == 0) {
            g.drawString(TextStrings.resultMessages[1], GameBase.screenWidth / 2, 85, Graphics.TOP | Graphics.HCENTER);
            g.setColor(16711680);
            g.drawString(TextStrings.resultMessages[1], GameBase.screenWidth / 2 + 1, 86, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        if (GameCanvas.difficulty == 1) {
            g.drawString(TextStrings.resultMessages[3], GameBase.screenWidth / 2, 85, Graphics.TOP | Graphics.HCENTER);
            g.setColor(16711680);
            g.drawString(TextStrings.resultMessages[3], GameBase.screenWidth / 2 + 1, 86, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        if (GameCanvas.difficulty == 2) {
            g.drawString(TextStrings.resultMessages[5], GameBase.screenWidth / 2, 85, Graphics.TOP | Graphics.HCENTER);
            g.setColor(16711680);
            g.drawString(TextStrings.resultMessages[5], GameBase.screenWidth / 2 + 1, 86, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        g.drawString(TextStrings.resultMessages[7], GameBase.screenWidth / 2, 85, Graphics.TOP | Graphics.HCENTER);
        g.setColor(16711680);
        g.drawString(TextStrings.resultMessages[7], GameBase.screenWidth / 2 + 1, 86, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Chooses the opening dialog. storyStep selects the updateStory step to start from, and
     * gameState 6 routes input there. Later checks override earlier ones, so screenId 19/20 wins
     * over anything set above.
     */
    public final void checkStartEvents() {
        gameState = 1;
        // dlgY sits about 2 px below the board's top edge; the mode 0 dialogs use it, while the
        // mode 1, 2 and 4 dialogs pass -1.
        int dlgY = (GameBase.screenHeight - Layout.boardHeight - Layout.panelHeight - 1 >> 1) + 2;
        int sum = GameCanvas.helperCounts[0] + GameCanvas.helperCounts[1] + GameCanvas.helperCounts[2] + GameCanvas.helperCounts[3];        
        // Modes 1, 2 and 4 open with their intro dialog and a frozen clock; updateStory steps 20
        // and 30 close it and restart the clock.
        if (GameCanvas.gameMode == 1) {
            timeFrozen = true;
            gameState = 6;
            GameCanvas.storyStep = 20;
            layoutText(20, -1, GameCanvas.textWidth, GameCanvas.textHeight, false);
            GameBase.dialogType = 7;
        }        
        if (GameCanvas.gameMode == 2 || GameCanvas.gameMode == 4) {
            timeFrozen = true;
            gameState = 6;
            GameCanvas.storyStep = 30;
            layoutText(21, -1, GameCanvas.textWidth, GameCanvas.textHeight, false);
            GameBase.dialogType = 8;
        }        
        // Sum of helperCounts over all four difficulty values; zero means no skip has been counted yet.
        if (GameCanvas.attemptNumber == 4 && GameCanvas.gameMode == 0 && sum == 0) {
            gameState = 6;
            GameCanvas.storyStep = 2;
            layoutText(22, dlgY, GameCanvas.textWidth, GameCanvas.textHeight, false);
            GameBase.dialogType = 7;
        }
        if (screenId == 19 || screenId == 20) {
            GameCanvas.gameMode = 0;
            GameCanvas.levelNumber = 66;
            gameState = 6;
            GameCanvas.storyStep = 4;
            layoutText(24, dlgY, GameCanvas.textWidth, GameCanvas.textHeight, false);
            GameBase.dialogType = 7;
        }
    }

    /**
     * Dialog sequence keyed on storyStep. Key 9 advances and key 10 jumps straight to 63, which
     * leaves. Step 1 returns to play and step 2 leads to 1; step 3 starts a walk. Steps 4..11 run
     * a guided demo that reads its own targets from levelData and places two pieces. Steps 20, 30
     * and 32 just close.
     */
    public final void updateStory() {
        int dlgY = (GameBase.screenHeight - Layout.boardHeight - Layout.panelHeight - 1 >> 1) + 2;
        // Key 10 at any step jumps to 63, which is handled in this same call.
        if (GameBase.keyCode == 10) {
            GameCanvas.storyStep = 63;
            GameBase.keyCode = 0;
            GameBase.keyState = 1;
        }
        
        switch (GameCanvas.storyStep) {
            // Step 1 closes the dialog and returns to play with the clock running.
            case 1: 
                if (GameBase.keyCode == 9) {
                    releaseText();
                    GameBase.dialogType = 0;
                    GameCanvas.storyStep = 0;
                    GameBase.keyCode = 0;
                    gameState = 1;
                    GameBase.keyState = 1;
                    timeFrozen = false;
                }
                break;

            // Step 2 swaps in text 23 and moves to step 1.
            case 2: 
                if (GameBase.keyCode == 9) {
                    releaseText();
                    layoutText(23, dlgY, GameCanvas.textWidth, GameCanvas.textHeight, false);
                    GameBase.dialogType = 7;
                    GameCanvas.storyStep = 1;
                    GameBase.keyState = 1;
                }
                break;

            case 3: 
                // Step 3 follows the first use of the skip: it closes text 32 and starts the walk
                // at walkState 2.
                if (GameBase.keyCode == 9) {
                    GameBase.keyCode = 0;
                    GameBase.keyState = 1;
                    releaseText();
                    GameBase.dialogType = 0;
                    GameCanvas.storyStep = 0;
                    gameState = 5;
                    walkState = 2;
                    timeFrozen = false;
                }
                break;

            case 4: 
                // Steps 4 to 6 change the text on key 9. Step 5 also reads the demo's first
                // target, which is stored 1-based.
                if (GameBase.keyCode == 9) {
                    releaseText();
                    layoutText(25, dlgY, GameCanvas.textWidth, GameCanvas.textHeight, false);
                    GameBase.dialogType = 8;
                    GameCanvas.storyStep = 5;
                    gameState = 6;
                    GameBase.keyCode = 0;
                    GameBase.keyState = 1;
                }
                break;
                
            case 5: 
                if (GameBase.keyCode == 9) {
                    releaseText();
                    layoutText(26, dlgY, GameCanvas.textWidth, GameCanvas.textHeight, false);
                    GameBase.dialogType = 0;
                    GameCanvas.storyStep = 6;
                    gameState = 6;
                    GameBase.keyCode = 0;
                    GameBase.keyState = 1;
                    targetCol = levelData[dataPos++];
                    targetRow = levelData[dataPos++];
                    targetDir = levelData[dataPos++];
                    targetCol--;
                    targetRow--;
                }
                break;
                
            case 6: 
                if (GameBase.keyCode == 9) {
                    releaseText();
                    layoutText(27, dlgY, GameCanvas.textWidth, GameCanvas.textHeight, false);
                    GameBase.dialogType = 3;
                    GameCanvas.storyStep = 7;
                    gameState = 6;
                    GameBase.keyCode = 0;
                    GameBase.keyState = 1;
                }
                break;
                
            case 7: 
                // The piece moves one cell per tick toward the target on each axis, and key 9 only
                // counts once it is there. clampPiece keeps the moved piece on the board.
                if (pieceCol < targetCol) {
                    pieceCol++;
                }
                if (pieceCol > targetCol) {
                    pieceCol--;
                }
                if (pieceRow < targetRow) {
                    pieceRow++;
                }
                if (pieceRow > targetRow) {
                    pieceRow--;
                }
                if (pieceCol == targetCol && pieceRow == targetRow && GameBase.keyCode == 9) {
                    releaseText();
                    layoutText(28, dlgY, GameCanvas.textWidth, GameCanvas.textHeight, false);
                    GameBase.dialogType = 2;
                    GameCanvas.storyStep = 8;
                    gameState = 6;
                    GameBase.keyCode = 0;
                    GameBase.keyState = 1;
                }
                clampPiece();
                break;
                
            case 8: 
                // Rotates one step per tick (pieceRot - 1) until the rotation matches; key 9 then
                // drops the piece and resolves rectangles the same way as a drop in play.
                if (pieceRot != targetDir) {
                    rotatePiece(1);
                } else if (GameBase.keyCode == 9) {
                    releaseText();
                    layoutText(29, dlgY, GameCanvas.textWidth, GameCanvas.textHeight, false);
                    GameBase.dialogType = 6;
                    placePiece();
                    markGroups();
                    clearSquares(true);
                    markGroups();
                    GameCanvas.storyStep = 9;
                    gameState = 6;
                    GameBase.keyCode = 0;
                    GameBase.keyState = 1;
                }
                clampPiece();
                break;
                
            case 9: 
                // Waits until markGroups removes the marked rectangle (clearPending), then loads
                // the second target and the next piece.
                if (clearPending) {
                    targetCol = levelData[dataPos++];
                    targetRow = levelData[dataPos++];
                    targetDir = levelData[dataPos++];
                    targetCol--;
                    targetRow--;
                    nextPiece();
                    GameCanvas.storyStep = 10;
                    gameState = 6;
                    GameBase.keyCode = 0;
                    GameBase.keyState = 1;
                }
                markGroups();
                break;
                
            case 10: 
                if (pieceCol < targetCol) {
                    pieceCol++;
                }
                if (pieceCol > targetCol) {
                    pieceCol--;
                }
                if (pieceRow < targetRow) {
                    pieceRow++;
                }
                if (pieceRow > targetRow) {
                    pieceRow--;
                }
                // Rotation is only adjusted once the position matches; the second drop then takes
                // the next piece.
                if (pieceCol == targetCol && pieceRow == targetRow) {
                    if (pieceRot != targetDir) {
                        rotatePiece(1);
                    } else if (GameBase.keyCode == 9) {
                        clearPending = false;
                        releaseText();
                        GameBase.dialogType = 0;
                        GameCanvas.storyStep = 11;
                        gameState = 6;
                        GameBase.keyCode = 0;
                        GameBase.keyState = 1;
                        placePiece();
                        markGroups();
                        clearSquares(true);
                        markGroups();
                        nextPiece();
                    }
                }
                clampPiece();
                break;
                
            case 11: 
                // Once the second rectangle is removed, the demo goes to step 63.
                if (clearPending) {
                    GameCanvas.storyStep = 63;
                    gameState = 6;
                    GameBase.keyCode = 0;
                    GameBase.keyState = 1;
                }
                markGroups();
                break;

            case 20: 
            case 30: 
            case 32: 
                // Steps 20, 30 and 32 close the dialog and start play with the clock running.
                if (GameBase.keyCode == 9) {
                    releaseText();
                    GameBase.dialogType = 0;
                    GameCanvas.storyStep = 0;
                    GameBase.keyCode = 0;
                    gameState = 1;
                    GameBase.keyState = 1;
                    timeFrozen = false;
                }
                break;
               
            // Marks this mode in tutorialSeen and leaves: screen 1 for screenId 19 and for modes 1, 2 and
            // 4, otherwise screen 6.
            case 63: 
                if (screenId == 19) {
                    GameCanvas.tutorialSeen[GameCanvas.gameMode] = 1;
                    GameBase.nextScreen = 1;
                    GameBase.keyState = 1;
                } else {
                    GameCanvas.tutorialSeen[GameCanvas.gameMode] = 1;
                    GameBase.nextScreen = 6;
                    GameBase.keyState = 1;
                }
                if (GameCanvas.gameMode == 2 || GameCanvas.gameMode == 4 || GameCanvas.gameMode == 1) {
                    GameBase.nextScreen = 1;
                    GameBase.keyState = 1;
                }
                break;
                
            default: 
                break;
        }
    }

    // Whether the current piece covers the same cells as the given target placement.
    final boolean isAtTarget(int col, int row, int rot) {
        switch (pieceType) {
            // Types 0 and 3 match at the position in any rotation, and type 1 where the rotations
            // share parity, so 0 matches 2. Types 4..6 need the exact rotation.
            case 0: 
            case 3: 
                if (pieceCol == col && pieceRow == row) {
                    return true;
                }
                break;
                
            case 1: 
                if (pieceCol == col && pieceRow == row && (rot & 1) == (pieceRot & 1)) {
                    return true;
                }
                break;
                
            // Types 2 and 7 also accept the opposite rotation one cell over: target (5, 4) with
            // rotation 1 matches a piece at (5, 3) with rotation 3.
            case 2: 
            case 7: 
                if (pieceCol == col && pieceRow == row && pieceRot == rot) {
                    return true;
                }
                if (pieceCol == col && pieceRow == row - 1 && rot == 1 && pieceRot == 3) {
                    return true;
                }
                if (pieceCol == col && pieceRow == row + 1 && rot == 3 && pieceRot == 1) {
                    return true;
                }
                if (pieceCol == col - 1 && pieceRow == row && rot == 0 && pieceRot == 2) {
                    return true;
                }
                if (pieceCol == col + 1 && pieceRow == row && rot == 2 && pieceRot == 0) {
                    return true;
                }
                break;
                
            case 4: 
            case 5: 
            case 6: 
                if (pieceCol == col && pieceRow == row && pieceRot == rot) {
                    return true;
                }
                break;

            default: 
                break;
        }

        return false;
    }

    /**
     * Runs the guided placement while gameState is 5. It reads one target triple per placement
     * from levelData, checks the player's drop, and steers the piece itself when asked; several
     * states hand control back to play by setting gameState 1.
     */
    public final void updateWalk() {
        // Loads the next target, stored 1-based, and hands control to the player in walkState 3.
        if (walkState == 2) {
            targetCol = levelData[dataPos++];
            targetRow = levelData[dataPos++];
            targetDir = levelData[dataPos++];
            targetCol--;
            targetRow--;
            walkState = 3;
            gameState = 1;
        }
        // Key 10 leaves the level for screen 1.
        if (GameBase.keyCode == 10) {
            GameBase.nextScreen = 1;
            GameBase.keyState = 1;
        }
        // A drop arrived while the walk was waiting. On target it is accepted; otherwise text 30
        // shows until key 9 starts steering.
        if (walkState == 4) {
            if (isAtTarget(targetCol, targetRow, targetDir)) {
                walkState = 6;
            } else {
                layoutText(30, -1, GameCanvas.textWidth, GameCanvas.textHeight, false);
                GameBase.dialogType = 4;
                if (GameBase.keyCode == 9) {
                    walkState = 5;
                }
            }
        }
        // Injects key 9 and returns to play, so updateGame's drop code, which runs after this call
        // in the same tick, places the piece.
        if (walkState == 6) {
            GameBase.keyCode = 9;
            gameState = 1;
            clampPiece();
        }
        // Steering runs on even frames only: at most one rotation step and one cell per axis per
        // move, then walkState 7 once position and rotation both match.
        if (walkState == 5 && (GameBase.frameCount & 1) == 0) {
            if (pieceRot != targetDir) {
                rotatePiece(1);
            }
            if (pieceCol < targetCol) {
                pieceCol++;
            }
            if (pieceCol > targetCol) {
                pieceCol--;
            }
            if (pieceRow < targetRow) {
                pieceRow++;
            }
            if (pieceRow > targetRow) {
                pieceRow--;
            }
            if (pieceCol == targetCol && pieceRow == targetRow) {
                if (pieceRot != targetDir) {
                    rotatePiece(1);
                } else {
                    gameState = 1;
                    walkState = 7;
                }
            }
            clampPiece();
        }
        // walkState 8 returns to play with walkState 2; the next target is read the next time
        // gameState becomes 5.
        if (walkState == 8) {
            gameState = 1;
            walkState = 2;
        }
    }

    /**
     * Runs one tick: only the pause menu while it is open; otherwise the blink countdown and state
     * hand-offs, then in play the cursor, the idle timer, the keys, the chain check and the
     * per-mode end tests, and finally the key 9 exit from an ending.
     */
    public final void updateGame() {
        int moved = 0;
        // The menu branch returns before any game state changes, so nothing on the board moves
        // while the menu is open.
        if (GameCanvas.menuState == 1) {
            switch (GameBase.keyCode) {
                case 3: 
                    GameBase.repeatState = 2;
                    menuChoice = 1;
                    break;
                    
                case 7: 
                    GameBase.repeatState = 2;
                    menuChoice = 2;
                    break;
                    
                case 9: 
                    if (paused) {
                        if (menuChoice == 2) {
                            GameBase.nextScreen = 1;
                        } else {
                            GameCanvas.menuState = 1 - GameCanvas.menuState;
                            fullRedraw = true;
                        }
                        paused = false;
                        GameBase.keyState = 1;
                    }
                    break;

                default: 
                    break;
            }

            return;
        }
        // Keeps the piece as it stands at the start of the tick, so drawPrevPiece can repaint the
        // cells it covered.
        prevCol = pieceCol;
        prevRow = pieceRow;
        for (int i = 0; i < 16; i++) {
            prevPieceMask[i] = pieceMask[i];
        }        
        randomValue = GameBase.nextRandom();
        frameCounter = frameCounter + 1 & 3;
        // moved is 1 on the tick the blink ends, which refuses a drop on that tick.
        if (clearAnimTimer > 0) {
            clearAnimTimer--;
            if (clearAnimTimer == 0) {
                moved = 1;
            }
        } else if (gameState == 1 && stepCount >= totalSteps + 3 && (GameCanvas.gameMode == 0 || GameCanvas.gameMode == 3)) {
            gameState = 3;
            GameBase.keyState = 1;
        }        
        // gameState 2 becomes a failure in mode 1 and a success in modes 2 and 4.
        if (gameState == 2) {
            if (GameCanvas.gameMode == 1) {
                gameState = 3;
            }
            if (GameCanvas.gameMode == 2 || GameCanvas.gameMode == 4) {
                gameState = 4;
            }
        }
        if (gameState == 6) {
            timeFrozen = true;
            updateStory();
        }
        if (gameState == 5) {
            updateWalk();
        }
        if (gameState == 1) {
            // When the cursor moved, links are rebuilt and rectangles are looked for. If one was
            // marked, the links are rebuilt again, because the marked cells now hold new values.
            if ((GameCanvas.gameMode == 2 || GameCanvas.gameMode == 4) && stepCursor()) {
                markGroups();
                clearSquares(false);
                if (clearAnimTimer != 0) {
                    markGroups();
                }
            }
            // After 25 s without a new piece: a piece that fits is dropped by injecting key 9 or
            // is handed to the walk, and a piece that cannot fit fails modes 0 and 3.
            if (elapsedMs > 25000 && clearAnimTimer == 0) {
                redrawBoard = true;
                elapsedMs = 0;
                if (canPlace()) {
                    if (walkState == 3) {
                        releaseText();
                        GameBase.dialogType = 0;
                        gameState = 5;
                        walkState = 4;
                    } else if (walkState == 6) {
                        gameState = 5;
                        walkState = 2;
                    } else {
                        GameBase.keyCode = 9;
                    }
                } else if (walkState == 3) {
                    releaseText();
                    GameBase.dialogType = 0;
                    gameState = 5;
                    walkState = 4;
                } else if (GameCanvas.gameMode == 0 || GameCanvas.gameMode == 3) {
                    gameState = 3;
                }
            }
            // An arrived walk keeps text 31 up until key 9.
            if (walkState == 7) {
                layoutText(31, -1, GameCanvas.textWidth, GameCanvas.textHeight, false);
                GameBase.dialogType = 5;
            }

            switch (GameBase.keyCode) {
                // Keys 1, 3, 5 and 7 move the piece right, up, left and down; keys 3 and 7 also
                // set menuChoice for the pause menu.
                case 1: 
                    movePiece(4);
                    GameBase.repeatState = 2;
                    break;

                case 3: 
                    movePiece(1);
                    GameBase.repeatState = 2;
                    menuChoice = 1;
                    break;

                case 4: 
                case 8: 
                    rotatePiece(1);
                    GameBase.keyState = 1;
                    break;
                    
                case 5: 
                    movePiece(3);
                    GameBase.repeatState = 2;
                    break;
                    
                case 6: 
                    drawingMenu = true;
                    // One skip per level, when skipAvailable is set. While helperCounts is all zero,
                    // dialog 32 comes first; otherwise the walk starts at once. In both cases
                    // helperCounts[difficulty] is incremented.
                    if (skipAvailable && !skipUsed) {
                        skipUsed = true;
                        int damage = GameCanvas.helperCounts[0] + GameCanvas.helperCounts[1] + GameCanvas.helperCounts[2] + GameCanvas.helperCounts[3];
                        if (walkState != 3 && gameState != 5) {
                            if (damage != 0) {
                                GameCanvas.storyStep = 0;
                                gameState = 5;
                                walkState = 2;
                            } else {
                                gameState = 6;
                                GameCanvas.storyStep = 3;
                                layoutText(32, (GameBase.screenHeight - Layout.boardHeight - Layout.panelHeight - 1 >> 1) + 2, GameCanvas.textWidth, GameCanvas.textHeight, false);
                                GameBase.dialogType = 9;
                            }
                            GameCanvas.helperCounts[GameCanvas.difficulty]++;
                        }
                    }
                    break;
                    
                case 7: 
                    movePiece(2);
                    GameBase.repeatState = 2;
                    menuChoice = 2;
                    break;
                    
                case 9: 
                    if (paused) {
                        if (menuChoice == 2) {
                            GameBase.nextScreen = 1;
                        } else {
                            fullRedraw = true;
                        }
                        paused = false;
                        GameBase.keyState = 1;
                        return;
                    }
                    // Key 9 drops only when nothing blinks, no blink ended on this tick and the
                    // piece fits. A walk waiting in state 3 checks the drop instead of placing it.
                    // An accepted walk drop (state 6) goes on to the next target while stepCount
                    // is below totalSteps + 2.
                    if (walkState == 7) {
                        gameState = 5;
                        walkState = 8;
                    } else if (clearAnimTimer == 0 && moved == 0 && canPlace()) {
                        redrawBoard = true;
                        if (walkState == 3) {
                            releaseText();
                            GameBase.dialogType = 0;
                            gameState = 5;
                            walkState = 4;
                        } else {
                            if (walkState == 6 && stepCount < totalSteps + 2) {
                                gameState = 5;
                                walkState = 2;
                            }
                            placePiece();
                            markGroups();
                            clearSquares(true);
                            markGroups();
                            // The queue advances at once only when no rectangle was marked;
                            // otherwise the next piece waits for the chain check after removal.
                            if (clearAnimTimer == 0 && keepBoard) {
                                nextPiece();
                            }
                        }
                    }
                    GameBase.keyState = 1;
                    break;

                case 11: 
                    break;
                    
                case 12: 
                    drawingMenu = true;
                    if (skipAvailable && !skipUsed) {
                        skipUsed = true;
                        int damage = GameCanvas.helperCounts[0] + GameCanvas.helperCounts[1] + GameCanvas.helperCounts[2] + GameCanvas.helperCounts[3];
                        if (walkState != 3 && gameState != 5) {
                            if (damage != 0) {
                                GameCanvas.storyStep = 0;
                                gameState = 5;
                                walkState = 2;
                            } else {
                                gameState = 6;
                                GameCanvas.storyStep = 3;
                                layoutText(32, (GameBase.screenHeight - Layout.boardHeight - Layout.panelHeight - 1 >> 1) + 2, GameCanvas.textWidth, GameCanvas.textHeight, false);
                                GameBase.dialogType = 9;
                            }
                            GameCanvas.helperCounts[GameCanvas.difficulty]++;
                        }
                    }
                    break;
                    
                // With no key, the redraw flags are cleared, so clampPiece and the mode 1 scan are
                // skipped.
                default: 
                    redrawBoard = false;
                    redrawPiece = false;
                    break;
            }

            if (redrawPiece || redrawBoard) {
                clampPiece();
            }
            // After a removal the board is scanned again. If nothing new is marked and no square
            // was just refilled, the queue advances when keepBoard is still true, a combo built up
            // or the previous check saw a refilled square; then keepBoard and comboCount reset. If
            // another rectangle is marked, comboCount grows unless a square was refilled. A
            // rectangle closed by the cursor alone (keepBoard false, combo 1) therefore leaves the
            // queue as it is.
            if (clearPending) {
                clearPending = false;
                clearSquares(false);
                if (clearAnimTimer == 0) {
                    if (!squareFound) {
                        if (keepBoard || comboCount != 1 || prevSquare) {
                            nextPiece();
                        }
                        keepBoard = true;
                        comboCount = 1;
                    }
                } else {
                    if (!squareFound) {
                        comboCount++;
                    }
                    squareFound = false;
                }
                prevSquare = squareFound;
            }

            switch (GameCanvas.gameMode) {
                case 0: 
                case 3: 
                    if (clearAnimTimer != 0) {
                        markGroups();
                    }
                    checkLevelClear();
                    // The skip is offered from attempt 4 on, at the first piece or whenever no walk
                    // is waiting for its next target.
                    if (GameCanvas.attemptNumber > 3 && (stepCount <= 3 || walkState != 2)) {
                        skipAvailable = true;
                    } else {
                        skipAvailable = false;
                    }
                    break;
                    
                case 1: 
                    // Mode 1 scans for rectangles again whenever redrawBoard is set.
                    if (redrawBoard) {
                        clearSquares(true);
                    }
                    if (clearAnimTimer != 0) {
                        markGroups();
                    }
                    checkLevelClear();
                    if (remainingSec == 0) {
                        gameState = 2;
                    }
                    break;
                    
                case 2: 
                case 4: 
                    if (clearAnimTimer != 0) {
                        markGroups();
                    }
                    // fillSquare runs after markGroups, so a refilled interior is not removed
                    // along with the rest of the square.
                    fillSquare();
                    // Only mode 2 has a time limit here; mode 4 plays on.
                    if (GameCanvas.gameMode != 4 && remainingSec == 0) {
                        gameState = 2;
                        if (GameCanvas.difficulty == 1) {
                            bonusLost = true;
                        }
                    }
                    break;

                default: 
                    break;
            }
        }

        // Key 9 skips the rest of an end sweep.
        if (gameState == 3 && GameBase.keyCode == 9) {
            triggerResult();
        }
        if (gameState == 4 && GameBase.keyCode == 9) {
            finishLevel();
        }
    }

    /**
     * Counts an unfinished scripted level: attemptNumber goes up and is stored in levelAttempts for this difficulty
     * value, and totalAttempts for that value gains one.
     */
    public final void recordAttempt() {
        GameCanvas.attemptNumber++;
        if (GameCanvas.difficulty == 0) {
            GameCanvas.levelAttempts[0] = GameCanvas.attemptNumber;
            GameCanvas.totalAttempts[0]++;
        }
        if (GameCanvas.difficulty == 1) {
            GameCanvas.levelAttempts[1] = GameCanvas.attemptNumber;
            GameCanvas.totalAttempts[1]++;
        }
        if (GameCanvas.difficulty == 2) {
            GameCanvas.levelAttempts[2] = GameCanvas.attemptNumber;
            GameCanvas.totalAttempts[2]++;
        }
        if (GameCanvas.difficulty == 3) {
            GameCanvas.levelAttempts[3] = GameCanvas.attemptNumber;
            GameCanvas.totalAttempts[3]++;
        }
    }

    /**
     * Leaves a failed session once: screen 6 for mode 0, 7 for modes 1 and 2, 11 for mode 3; mode
     * 4 sets no screen.
     */
    public final void triggerResult() {
        if (endShown) {
            return;
        }
        endShown = true;
        switch (GameCanvas.gameMode) {
            case 0: 
                GameBase.nextScreen = 6;
                GameBase.keyState = 1;
                break;
                
            case 1: 
                GameBase.nextScreen = 7;
                GameBase.keyState = 1;
                break;
                
            case 2: 
                GameBase.nextScreen = 7;
                GameBase.keyState = 1;
                break;
                
            case 3: 
                GameBase.nextScreen = 11;
                GameBase.keyState = 1;
                break;
                
            case 4: 
                GameBase.keyState = 1;
                break;

            default: 
                break;
        }

    }

    /**
     * Runs once per level (finished). In mode 0, levelNumber 15, 35, 55 or 65 for difficulty 0..3 leads to
     * screen 14 (screen 12 for difficulty 3); any other level advances levelNumber and sets attemptNumber back to
     * 1. Modes 1 and 2 store a time or best score per difficulty value and show screen 13 the first
     * time.
     */
    public final void finishLevel() {
        if (finished) {
            return;
        }
        finished = true;
        if (GameCanvas.gameMode == 0) {
            // Finished levels also count in totalAttempts.
            if (GameCanvas.difficulty == 0) {
                GameCanvas.totalAttempts[0]++;
            }
            if (GameCanvas.difficulty == 1) {
                GameCanvas.totalAttempts[1]++;
            }
            if (GameCanvas.difficulty == 2) {
                GameCanvas.totalAttempts[2]++;
            }
            if (GameCanvas.difficulty == 3) {
                GameCanvas.totalAttempts[3]++;
            }
            // Difficulty 1 finishing level 35 counts as cleared; levelNumber still advances, to 36.
            boolean cleared = (GameCanvas.difficulty == 0 && GameCanvas.levelNumber == 15 || GameCanvas.difficulty == 1 && GameCanvas.levelNumber == 35 || GameCanvas.difficulty == 2 && GameCanvas.levelNumber == 55 || GameCanvas.difficulty == 3 && GameCanvas.levelNumber == 65);
            if (cleared) {
                // Screen 12 stays only for difficulty 3, which also sets no trophy bit.
                // Difficulties 0..2 set bit 1, 2 or 4 of trophies[0] and go to screen 14.
                GameBase.nextScreen = 12;
                GameCanvas.levelNumber++;
                if (GameCanvas.difficulty == 0) {
                    GameCanvas.nextLevels[0] = GameCanvas.levelNumber;
                    GameCanvas.trophies[0] |= 1;
                    GameBase.nextScreen = 14;
                }
                if (GameCanvas.difficulty == 1) {
                    GameCanvas.nextLevels[1] = GameCanvas.levelNumber;
                    GameCanvas.trophies[0] |= 2;
                    GameBase.nextScreen = 14;
                }
                if (GameCanvas.difficulty == 2) {
                    GameCanvas.nextLevels[2] = GameCanvas.levelNumber;
                    GameCanvas.trophies[0] |= 4;
                    GameBase.nextScreen = 14;
                }
                if (GameCanvas.difficulty == 3) {
                    GameCanvas.nextLevels[3] = GameCanvas.levelNumber;
                }
                GameBase.keyState = 1;
            } else {
                // Any other level moves to the next level with a fresh attempt count and returns
                // to screen 6.
                GameCanvas.levelNumber++;
                GameCanvas.attemptNumber = 1;
                if (GameCanvas.difficulty == 0) {
                    GameCanvas.nextLevels[0] = GameCanvas.levelNumber;
                    GameCanvas.levelAttempts[0] = GameCanvas.attemptNumber;
                }
                if (GameCanvas.difficulty == 1) {
                    GameCanvas.nextLevels[1] = GameCanvas.levelNumber;
                    GameCanvas.levelAttempts[1] = GameCanvas.attemptNumber;
                }
                if (GameCanvas.difficulty == 2) {
                    GameCanvas.nextLevels[2] = GameCanvas.levelNumber;
                    GameCanvas.levelAttempts[2] = GameCanvas.attemptNumber;
                }
                if (GameCanvas.difficulty == 3) {
                    GameCanvas.nextLevels[3] = GameCanvas.levelNumber;
                    GameCanvas.levelAttempts[3] = GameCanvas.attemptNumber;
                }
                GameBase.nextScreen = 6;
                GameBase.keyState = 1;
            }
        }
        // Mode 3 restores mode 0 and goes to screen 11.
        if (GameCanvas.gameMode == 3) {
            GameCanvas.gameMode = 0;
            GameBase.nextScreen = 11;
            GameBase.keyState = 1;
        }
        if (GameCanvas.gameMode == 4) {
            GameBase.keyState = 1;
        }
        if (GameCanvas.gameMode == 2) {
            GameBase.nextScreen = 1;
            // newRecord is set when the score beats the best of all three difficulty values; each
            // stored best then only rises.
            int maxExp = GameCanvas.bestScores[2];
            if (GameCanvas.bestScores[1] > maxExp) {
                maxExp = GameCanvas.bestScores[1];
            }
            if (GameCanvas.bestScores[0] > maxExp) {
                maxExp = GameCanvas.bestScores[0];
            }
            if (totalScore > maxExp) {
                GameCanvas.newRecord = true;
            }
            if (GameCanvas.difficulty == 0 && GameCanvas.bestScores[0] < totalScore) {
                GameCanvas.bestScores[0] = totalScore;
            }
            if (GameCanvas.difficulty == 1 && GameCanvas.bestScores[1] < totalScore) {
                GameCanvas.bestScores[1] = totalScore;
            }
            if (GameCanvas.difficulty == 2 && GameCanvas.bestScores[2] < totalScore) {
                GameCanvas.bestScores[2] = totalScore;
            }
            // The first finish for each difficulty value sets its trophies[2] bit and shows screen
            // 13.
            if (GameCanvas.difficulty == 0 && (GameCanvas.trophies[2] & 1) == 0) {
                GameCanvas.trophies[2] |= 1;
                GameBase.nextScreen = 13;
                GameBase.keyState = 1;
            }
            if (GameCanvas.difficulty == 1 && (GameCanvas.trophies[2] & 2) == 0) {
                GameCanvas.trophies[2] |= 2;
                GameBase.nextScreen = 13;
                GameBase.keyState = 1;
            }
            if (GameCanvas.difficulty == 2 && (GameCanvas.trophies[2] & 4) == 0) {
                GameCanvas.trophies[2] |= 4;
                GameBase.nextScreen = 13;
                GameBase.keyState = 1;
            }
            GameBase.keyState = 1;
        }
        if (GameCanvas.gameMode == 1) {
            // Mode 1 keeps the lowest resultTime per difficulty value and marks first finishes in
            // trophies[1].
            if (GameCanvas.difficulty == 0 && resultTime < GameCanvas.bestTimes[0]) {
                GameCanvas.bestTimes[0] = resultTime;
            }
            if (GameCanvas.difficulty == 1 && resultTime < GameCanvas.bestTimes[1]) {
                GameCanvas.bestTimes[1] = resultTime;
            }
            if (GameCanvas.difficulty == 2 && resultTime < GameCanvas.bestTimes[2]) {
                GameCanvas.bestTimes[2] = resultTime;
            }
            GameBase.nextScreen = 1;
            if (GameCanvas.difficulty == 0 && (GameCanvas.trophies[1] & 1) == 0) {
                GameCanvas.trophies[1] |= 1;
                GameBase.nextScreen = 13;
            }
            if (GameCanvas.difficulty == 1 && (GameCanvas.trophies[1] & 2) == 0) {
                GameCanvas.trophies[1] |= 2;
                GameBase.nextScreen = 13;
            }
            if (GameCanvas.difficulty == 2 && (GameCanvas.trophies[1] & 4) == 0) {
                GameCanvas.trophies[1] |= 4;
                GameBase.nextScreen = 13;
            }
            GameBase.keyState = 1;
        }
    }

    /**
     * Draws a preview piece from its unrotated shape, using frame 0 of the color's sheet (kind
     * 1..4; 0 draws nothing). With animate set and the idle timer past 20 s, every cell shifts
     * sideways by a sine of frameCount, five seconds before the forced drop.
     */
    public final void drawQueuedPiece(Graphics graphics, int kind, int shape, int baseX, int baseY, boolean animate) {
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 4; row++) {
                if (shapeTable[rowPos[row] + col + (shape << 4)] != 0) {
                    int jitter = 0;
                    if (animate && elapsedMs > 20000) {
                        jitter = SineTable.sin(GameBase.frameCount << 7) >> 14;
                    }
                    int dx = cellPos[col];
                    int dy = cellPos[row];
                    switch (kind) {
                        case 1: 
                            ResourceLoader.drawRegionClipped(graphics, GameBase.images[5], 0, 0, 9, 9, 0, baseX + dx + jitter, baseY + dy, 0);
                            break;
                            
                        case 2: 
                            ResourceLoader.drawRegionClipped(graphics, GameBase.images[6], 0, 0, 9, 9, 0, baseX + dx + jitter, baseY + dy, 0);
                            break;
                            
                        case 3: 
                            ResourceLoader.drawRegionClipped(graphics, GameBase.images[7], 0, 0, 9, 9, 0, baseX + dx + jitter, baseY + dy, 0);
                            break;
                            
                        case 4: 
                            ResourceLoader.drawRegionClipped(graphics, GameBase.images[8], 0, 0, 9, 9, 0, baseX + dx + jitter, baseY + dy, 0);
                            break;

                        default: 
                            break;
                    }
                }
            }
        }
    }

    /**
     * Callers pass cursorCol/cursorRow as (col, row). Nothing is drawn before the first step
     * (cursorRow -1). The cell erased on the last tick is repainted first.
     */
    public final void drawCursor(Graphics graphics, int col, int row) {
        if (cursorRow == -1) {
            return;
        }
        if (cursorCol == -1) {
            return;
        }
        if (row == -1) {
            row = 0;
        }
        if (col == -1) {
            col = 0;
        }
        if (pendingErase) {
            ResourceLoader.drawRegionClipped(graphics, GameBase.images[2], cellPos[eraseCol], cellPos[eraseRow], 9, 9, 0, cellPos[eraseCol] + offsetX, cellPos[eraseRow] + offsetY, 0);
            pendingErase = false;
        }

        // In retreat, the cursor cell is repainted from the background unless a rectangle blinks.
        // Forward, the background is drawn and then the marker stored in the cell, whose column is
        // -mark - 1 (mark -3 gives column 2).
        if (moveMode == 1) {
            if (clearAnimTimer == 0) {
                ResourceLoader.drawRegionClipped(graphics, GameBase.images[2], cellPos[cursorCol], cellPos[cursorRow], 9, 9, 0, cellPos[col] + offsetX, cellPos[row] + offsetY, 0);
            }
        } else {
            byte mark = board[boardRowPos[cursorRow] + cursorCol];
            ResourceLoader.drawRegionClipped(graphics, GameBase.images[2], cellPos[cursorCol], cellPos[cursorRow], 9, 9, 0, cellPos[cursorCol] + offsetX, cellPos[cursorRow] + offsetY, 0);
            ResourceLoader.drawRegionClipped(graphics, GameBase.images[9], cellPos[-mark - 1], cellPos[iconSlot], 9, 9, 0, cellPos[cursorCol] + offsetX, cellPos[cursorRow] + offsetY, 0);
        }
    }

    /**
     * Erases last tick's piece by redrawing what the board holds under each covered cell:
     * background for empty cells, background plus marker for trail cells, and the linked tile for
     * plain tiles. Marked cells are left to drawTiles. It must run before drawPiece and relies on
     * clampPiece having kept the covered cells on the board.
     */
    public final void drawPrevPiece(Graphics graphics) {
        for (int x = 0; x < 4; x++) {
            int y = 0;
            int idx = 0;
            while (y < 4) {
                if (prevPieceMask[idx + x] != 0) {
                    int col = x + prevCol;
                    int row = y + prevRow;
                    int cell = board[boardRowPos[row] + col];
                    byte link = boardFlags[boardRowPos[row] + col];
                    if (cell == 0) {
                        ResourceLoader.drawRegionClipped(graphics, GameBase.images[2], cellPos[x + prevCol], cellPos[y + prevRow], 9, 9, 0, cellPos[x + prevCol] + offsetX, cellPos[y + prevRow] + offsetY, 0);
                    } else if (cell < 0) {
                        ResourceLoader.drawRegionClipped(graphics, GameBase.images[2], cellPos[x + prevCol], cellPos[y + prevRow], 9, 9, 0, cellPos[x + prevCol] + offsetX, cellPos[y + prevRow] + offsetY, 0);
                        ResourceLoader.drawRegionClipped(graphics, GameBase.images[9], cellPos[-cell - 1], cellPos[iconSlot], 9, 9, 0, cellPos[x + prevCol] + offsetX, cellPos[y + prevRow] + offsetY, 0);
                    } else if ((cell - 1 >> 6) == 0) {
                        ResourceLoader.drawRegionClipped(graphics, GameBase.images[(cell - 1) + 5], cellPos[link], 0, 9, 9, 0, cellPos[x + prevCol] + offsetX, cellPos[y + prevRow] + offsetY, 0);
                    }
                }
                y++;
                idx += 4;
            }
        }
    }

    /**
     * Draws the active piece. frameCounter cycles 0..3: normally blink = frameCounter >> 1
     * alternates every two ticks, and after 20 s idle blink = frameCounter & 1 alternates every
     * tick. Blink 0 draws the full tile; otherwise a 5 by 5 part of the same sheet is drawn 2 px
     * in.
     */
    public final void drawPiece(Graphics graphics) {
        for (int x = 0; x < 4; x++) {
            int y = 0;
            int idx = 0;
            while (y < 4) {
                byte color = pieceMask[idx + x];
                if (color != 0) {
                    int blink;
                    if (elapsedMs > 20000) {
                        blink = frameCounter & 1;
                    } else {
                        blink = frameCounter >> 1;
                    }
                    int px = cellPos[x + pieceCol] + offsetX;
                    int py = cellPos[y + pieceRow] + offsetY;
                    if (blink == 0) {
                        ResourceLoader.drawRegionClipped(graphics, GameBase.images[(color - 1) + 5], 0, 0, 9, 9, 0, px, py, 0);
                    } else {
                        ResourceLoader.drawRegionClipped(graphics, GameBase.images[(color - 1) + 5], 147, 2, 5, 5, 0, px + 2, py + 2, 0);
                    }
                }
                y++;
                idx += 4;
            }
        }
    }

    /**
     * Draws the panel under the board: the clock and score in modes 1, 2 and 4, the bonus pop-up
     * in modes 2 and 4, the skip icon, the pieces left in modes 0 and 3, the two previews and a
     * frame.
     */
    public final void drawPanel(Graphics graphics) {
        String text = "";
        String comboText = "";
        graphics.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
        int panelX = GameBase.screenWidth - Layout.panelWidth >> 1;
        int panelY = offsetY + Layout.boardHeight + 1;
        int width = Layout.panelWidth;
        switch (GameCanvas.gameMode) {
            case 1: 
                width = Layout.panelWidth;
                break;
                
            case 2: 
            case 4: 
                width = Layout.panelWidth;
                break;

            default: 
                break;
        }

        ResourceLoader.drawRegionClipped(graphics, GameBase.images[3], 0, 0, width, Layout.panelHeight, 0, panelX, panelY, 0);
        
        if (GameCanvas.gameMode == 2 || GameCanvas.gameMode == 4 || GameCanvas.gameMode == 1) {
            text = new StringBuffer().append(totalScore).toString();
            // The clock and score are right-aligned; modes 2 and 4 raise the clock 7 px so the
            // score fits under it.
            int clockX = ((panelX + Layout.panelWidth) - Layout.clockWidth) - 1;
            int scoreX = ((panelX + Layout.panelWidth) - text.length() * 7) - 1;
            int clockY;
            if (GameCanvas.gameMode != 2 && GameCanvas.gameMode != 4) {
                clockY = panelY + (Layout.panelHeight - Layout.clockHeight >> 1);
            } else {
                clockY = panelY + (Layout.panelHeight - Layout.clockHeight >> 1) - 7;
                if (!paused) {
                    graphics.drawString(text, scoreX, clockY + Layout.clockHeight, Graphics.TOP | Graphics.HCENTER);
                }
            }
            if (!paused) {
                graphics.drawImage(GameBase.images[10], clockX, clockY, 0);
                // Digits come from a strip 6 px per digit: 125 s left shows minute 2 and seconds 0
                // and 5.
                ResourceLoader.drawRegionClipped(graphics, GameBase.images[11], 6 * remainingMin, 0, 6, 6, 0, clockX + 7, clockY + 5, 0);
                ResourceLoader.drawRegionClipped(graphics, GameBase.images[11], 6 * (remainingSecInMin / 10), 0, 6, 6, 0, clockX + 19, clockY + 5, 0);
                ResourceLoader.drawRegionClipped(graphics, GameBase.images[11], 6 * (remainingSecInMin % 10), 0, 6, 6, 0, clockX + 19 + 7, clockY + 5, 0);
            }
        }
        
        int i6;
        int i7;
        // The bonus shows for popTimer paints, and the score is credited only when that count runs
        // out, as bonusScore * comboCount: bonus 40 with combo 3 reads 40x3 and adds 120.
        if ((GameCanvas.gameMode == 2 || GameCanvas.gameMode == 4) && popTimer != 0) {
            popTimer--;
            text = new StringBuffer().append(bonusScore).toString();
            if (comboCount > 1) {
                comboText = new StringBuffer().append(comboCount).toString();
                text = new StringBuffer(String.valueOf(text)).append("x").append(comboText).toString();
            }
            
            i6 = text.length() * 12 >> 1;
            i7 = (popX + offsetX) - i6;
            int textY = (popY + offsetY) - 5;
            if (!paused) {
                graphics.drawString(text, i7, textY, Graphics.TOP | Graphics.HCENTER);
            }
            if (popTimer == 0) {
                needRedraw = true;
                totalScore += bonusScore * comboCount;
            }
        }
        
        if (skipAvailable) {
            i6 = ((panelX + Layout.panelWidth) - Layout.skipIconWidth) - 1;
            i7 = panelY + (Layout.panelHeight - Layout.skipIconHeight >> 1);
            int visible = 1;
            // During a walk the skip icon only shows on odd frames.
            if (walkState == 3 || gameState == 5) {
                visible = GameBase.frameCount & 1;
            }
            if (visible == 1) {
                graphics.drawImage(GameBase.images[12], i6, i7, 0);
            }
        }
        
        if (GameCanvas.gameMode == 0 || GameCanvas.gameMode == 3) {
            int stepsX = ((panelX + Layout.panelWidth) - Layout.skipIconWidth) - 12;
            i6 = panelY + (Layout.panelHeight >> 1);
            // Pieces left after the active one, as totalSteps + 2 - stepCount, never below 0: 10
            // scripted pieces show 9 before the first drop.
            if ((i7 = totalSteps + 2 - stepCount) < 0) {
                i7 = 0;
            }
            String stepsLeft = new StringBuffer().append(i7).toString();
            graphics.setColor(16776960);
            graphics.drawString(stepsLeft, stepsX, i6, Graphics.BOTTOM | Graphics.LEFT);
            graphics.setColor(16711680);
            graphics.drawString(stepsLeft, stepsX + 1, i6 + 1, Graphics.BOTTOM | Graphics.LEFT);
        }
        
        int previewX = GameBase.screenWidth - Layout.panelWidth >> 1;
        int previewY = offsetY + Layout.boardHeight + 2;
        // The later preview is drawn on the left and the next piece 28 px to its right, with the
        // idle shake.
        drawQueuedPiece(graphics, curColor, curSlot, previewX, previewY, false);
        drawQueuedPiece(graphics, prevColor, prevSlot, previewX + 28, previewY, true);
        graphics.setColor(0, 0, 0);
        graphics.drawRect(panelX - 1, panelY - 1, Layout.panelWidth + 1, Layout.panelHeight + 1);
    }

    /**
     * Draws one play frame: the border, a blinking rectangle, the cursor, the panel, then the
     * piece (old cells erased, new ones drawn) when no rectangle blinks, then dialog text, the
     * pause banner and the pause menu.
     */
    public final void drawGame(Graphics graphics) {
        System.out.println(new StringBuffer("GameMode : ").append(GameCanvas.gameMode).toString());
        
        // While the helper dialog is up, it replaces the whole frame.
        if (drawingMenu) {
            drawDialog(graphics);
            return;
        }
        
        graphics.setClip(0, 0, clipWidth, clipHeight);
        offsetX = GameBase.screenWidth - Layout.boardWidth >> 1;
        offsetY = GameBase.screenHeight + 1 - Layout.boardHeight - Layout.panelHeight - 1 >> 1;
        
        // With the menu open, fullRedraw is set on every frame, so paint clears and redraws the
        // board each time.
        if (GameCanvas.menuState == 1) {
            fullRedraw = true;
        }
        
        graphics.setColor(0, 0, 0);
        graphics.drawRect(offsetX - 1, offsetY - 1, Layout.boardWidth + 1, Layout.boardHeight + 1);
        if (clearAnimTimer != 0) {
            drawTiles(graphics);
        }
        if (GameCanvas.gameMode == 2 || GameCanvas.gameMode == 4) {
            drawCursor(graphics, cursorCol, cursorRow);
        }
        drawPanel(graphics);
        
        if (clearAnimTimer == 0) {
            if (gameState == 1 || gameState == 5 || gameState == 6) {
                drawPrevPiece(graphics);
                drawPiece(graphics);
            }
        }
        
        // Dialog text is redrawn each frame over a freshly repainted board. Each line is drawn in
        // red and then in yellow 1 px right and down, at x = textWidth (the board width) less 44
        // or 49.
        if (gameState == 5 || gameState == 6 || walkState == 7) {
            fullRedraw = true;
            graphics.setColor(16711680);
            switch (GameBase.dialogType) {
                case 4: 
                    if (GameCanvas.storyStep == 0) {
                        graphics.drawString(TextStrings.tutorialLines[2], GameCanvas.textWidth - 29 - 15, 30, Graphics.TOP | Graphics.HCENTER);
                        graphics.setColor(16776960);
                        graphics.drawString(TextStrings.tutorialLines[2], (GameCanvas.textWidth - 29) + 1 - 15, 31, Graphics.TOP | Graphics.HCENTER);
                    }
                    showHint = true;
                    break;
                    
                case 5: 
                    if (GameCanvas.storyStep == 0 && showHint) {
                        graphics.drawString(TextStrings.tutorialLines[3], GameCanvas.textWidth - 29 - 15, 30, Graphics.TOP | Graphics.HCENTER);
                        graphics.setColor(16776960);
                        graphics.drawString(TextStrings.tutorialLines[3], (GameCanvas.textWidth - 29) + 1 - 15, 31, Graphics.TOP | Graphics.HCENTER);
                    }
                    break;
                    
                case 9: 
                    if (GameCanvas.storyStep == 3) {
                        graphics.drawString(TextStrings.tutorialLines[0], GameCanvas.textWidth - 29 - 20, 30, Graphics.TOP | Graphics.HCENTER);
                        graphics.drawString(TextStrings.tutorialLines[1], GameCanvas.textWidth - 29 - 20, 50, Graphics.TOP | Graphics.HCENTER);
                        graphics.setColor(16776960);
                        graphics.drawString(TextStrings.tutorialLines[0], (GameCanvas.textWidth - 29) + 1 - 20, 31, Graphics.TOP | Graphics.HCENTER);
                        graphics.drawString(TextStrings.tutorialLines[1], (GameCanvas.textWidth - 29) + 1 - 20, 51, Graphics.TOP | Graphics.HCENTER);
                    }
                    break;
                    
                case 3: 
                    graphics.drawString(TextStrings.hintLines[10], GameCanvas.textWidth - 29 - 15, 30, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString(TextStrings.hintLines[11], GameCanvas.textWidth - 29 - 15, 50, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString(TextStrings.hintLines[12], GameCanvas.textWidth - 29 - 15, 70, Graphics.TOP | Graphics.HCENTER);
                    graphics.setColor(16776960);
                    graphics.drawString(TextStrings.hintLines[10], (GameCanvas.textWidth - 29) + 1 - 15, 31, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString(TextStrings.hintLines[11], (GameCanvas.textWidth - 29) + 1 - 15, 51, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString(TextStrings.hintLines[12], (GameCanvas.textWidth - 29) + 1 - 15, 71, Graphics.TOP | Graphics.HCENTER);
                    break;
                    
                case 6: 
                    graphics.drawString(TextStrings.hintLines[15], GameCanvas.textWidth - 29 - 15, 30, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString(TextStrings.hintLines[16], GameCanvas.textWidth - 29 - 15, 50, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString(TextStrings.hintLines[17], GameCanvas.textWidth - 29 - 15, 70, Graphics.TOP | Graphics.HCENTER);
                    graphics.setColor(16776960);
                    graphics.drawString(TextStrings.hintLines[15], (GameCanvas.textWidth - 29) + 1 - 15, 31, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString(TextStrings.hintLines[16], (GameCanvas.textWidth - 29) + 1 - 15, 51, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString(TextStrings.hintLines[17], (GameCanvas.textWidth - 29) + 1 - 15, 71, Graphics.TOP | Graphics.HCENTER);
                    break;
                    
                case 7: 
                    if (GameCanvas.storyStep == 2) {
                        graphics.drawString(TextStrings.tipLines[0], GameCanvas.textWidth - 29 - 20, 30, Graphics.TOP | Graphics.HCENTER);
                        graphics.drawString(TextStrings.tipLines[1], GameCanvas.textWidth - 29 - 20, 50, Graphics.TOP | Graphics.HCENTER);
                        graphics.drawString(TextStrings.tipLines[2], GameCanvas.textWidth - 29 - 20, 70, Graphics.TOP | Graphics.HCENTER);
                        graphics.drawString(TextStrings.tipLines[3], GameCanvas.textWidth - 29 - 20, 90, Graphics.TOP | Graphics.HCENTER);
                        graphics.setColor(16776960);
                        graphics.drawString(TextStrings.tipLines[0], (GameCanvas.textWidth - 29) + 1 - 20, 31, Graphics.TOP | Graphics.HCENTER);
                        graphics.drawString(TextStrings.tipLines[1], (GameCanvas.textWidth - 29) + 1 - 20, 51, Graphics.TOP | Graphics.HCENTER);
                        graphics.drawString(TextStrings.tipLines[2], (GameCanvas.textWidth - 29) + 1 - 20, 71, Graphics.TOP | Graphics.HCENTER);
                        graphics.drawString(TextStrings.tipLines[3], (GameCanvas.textWidth - 29) + 1 - 20, 91, Graphics.TOP | Graphics.HCENTER);
                    } else if (GameCanvas.storyStep == 1) {
                        graphics.drawString(TextStrings.introTips[0], GameCanvas.textWidth - 29 - 20, 30, Graphics.TOP | Graphics.HCENTER);
                        graphics.drawString(TextStrings.introTips[1], GameCanvas.textWidth - 29 - 20, 50, Graphics.TOP | Graphics.HCENTER);
                        graphics.setColor(16776960);
                        graphics.drawString(TextStrings.introTips[0], (GameCanvas.textWidth - 29) + 1 - 20, 31, Graphics.TOP | Graphics.HCENTER);
                        graphics.drawString(TextStrings.introTips[1], (GameCanvas.textWidth - 29) + 1 - 20, 51, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        graphics.drawString(TextStrings.hintLines[4], GameCanvas.textWidth - 29 - 15, 30, Graphics.TOP | Graphics.HCENTER);
                        graphics.drawString(TextStrings.hintLines[5], GameCanvas.textWidth - 29 - 15, 50, Graphics.TOP | Graphics.HCENTER);
                        graphics.drawString(TextStrings.hintLines[6], GameCanvas.textWidth - 29 - 15, 70, Graphics.TOP | Graphics.HCENTER);
                        graphics.drawString(TextStrings.hintLines[7], GameCanvas.textWidth - 29 - 15, 90, Graphics.TOP | Graphics.HCENTER);
                        graphics.setColor(16776960);
                        graphics.drawString(TextStrings.hintLines[4], (GameCanvas.textWidth - 29) + 1 - 15, 31, Graphics.TOP | Graphics.HCENTER);
                        graphics.drawString(TextStrings.hintLines[5], (GameCanvas.textWidth - 29) + 1 - 15, 51, Graphics.TOP | Graphics.HCENTER);
                        graphics.drawString(TextStrings.hintLines[6], (GameCanvas.textWidth - 29) + 1 - 15, 71, Graphics.TOP | Graphics.HCENTER);
                        graphics.drawString(TextStrings.hintLines[7], (GameCanvas.textWidth - 29) + 1 - 15, 91, Graphics.TOP | Graphics.HCENTER);
                    }
                    break;
                    
                case 8: 
                    graphics.drawString(TextStrings.hintLines[0], GameCanvas.textWidth - 29 - 15, 30, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString(TextStrings.hintLines[1], GameCanvas.textWidth - 29 - 15, 50, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString(TextStrings.hintLines[2], GameCanvas.textWidth - 29 - 15, 70, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString(TextStrings.hintLines[3], GameCanvas.textWidth - 29 - 15, 90, Graphics.TOP | Graphics.HCENTER);
                    graphics.setColor(16776960);
                    graphics.drawString(TextStrings.hintLines[0], (GameCanvas.textWidth - 29) + 1 - 15, 31, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString(TextStrings.hintLines[1], (GameCanvas.textWidth - 29) + 1 - 15, 51, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString(TextStrings.hintLines[2], (GameCanvas.textWidth - 29) + 1 - 15, 71, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString(TextStrings.hintLines[3], (GameCanvas.textWidth - 29) + 1 - 15, 91, Graphics.TOP | Graphics.HCENTER);
                    break;
                    
                case 2: 
                    graphics.drawString(TextStrings.hintLines[13], GameCanvas.textWidth - 29 - 15, 30, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString(TextStrings.hintLines[14], GameCanvas.textWidth - 29 - 15, 50, Graphics.TOP | Graphics.HCENTER);
                    graphics.setColor(16776960);
                    graphics.drawString(TextStrings.hintLines[13], (GameCanvas.textWidth - 29) + 1 - 15, 31, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString(TextStrings.hintLines[14], (GameCanvas.textWidth - 29) + 1 - 15, 51, Graphics.TOP | Graphics.HCENTER);
                    break;

                default: 
                    break;
            }
        }

        // With the menu open, a white bar with a black frame and a two-tone label is drawn across
        // the top of the board.
        if (GameCanvas.menuState == 1) {
            graphics.setColor(16777215);
            graphics.fillRect(1, offsetY - 2 + 1, GameBase.screenWidth - 1, 19);
            graphics.setColor(0);
            graphics.drawRect(0, offsetY - 2, GameBase.screenWidth - 1, 20);
            graphics.setColor(16776960);
            graphics.drawString("暂 停", GameBase.screenWidth / 2, offsetY, Graphics.TOP | Graphics.HCENTER);
            graphics.setColor(16711680);
            graphics.drawString("暂 停", GameBase.screenWidth / 2 + 1, offsetY + 1, Graphics.TOP | Graphics.HCENTER);
        }
        
        if (paused) {
            // Keeping menuState at 1 while paused holds the clock in updateTransition.
            GameCanvas.menuState = 1;
            drawContinueMenu(graphics);
        }
    }

    /**
     * Draws an 80 by 60 box centred on the screen, with a black bar behind the upper label for
     * menuChoice 1 or the lower label for menuChoice 2.
     */
    public final void drawContinueMenu(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect((GameBase.screenWidth / 2) - 40, (GameBase.screenHeight / 2) - 30, 80, 60);
        graphics.setColor(16711680);
        graphics.fillRect(((GameBase.screenWidth / 2) - 40) + 1, ((GameBase.screenHeight / 2) - 30) + 1, 78, 58);
        if (menuChoice == 1) {
            graphics.setColor(0);
            graphics.fillRect((GameBase.screenWidth / 2) - 40, (GameBase.screenHeight / 2) - 20, 80, 20);
        } else {
            graphics.setColor(0);
            graphics.fillRect((GameBase.screenWidth / 2) - 40, GameBase.screenHeight / 2, 80, 20);
        }
        graphics.setColor(16776960);
        graphics.drawString("继续游戏", GameBase.screenWidth / 2, (GameBase.screenHeight / 2) - 20, Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(16777215);
        graphics.drawString("继续游戏", GameBase.screenWidth / 2, (GameBase.screenHeight / 2) - 20, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString("返回菜单", GameBase.screenWidth / 2, GameBase.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(16777215);
        graphics.drawString("返回菜单", GameBase.screenWidth / 2, GameBase.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Shows the helper dialog from SmsSender, created on the first frame and kept until it returns
     * an answer. While shown it holds menuState at 1, which stops the clock, and it reads the
     * confirm and cancel flags from PuzzleMenuScreen, clearing them after an answer. Answer 1 ends
     * the level as a success (gameState 4), -1 returns to the paused game with the pause menu
     * open, and any other value keeps the dialog up.
     */
    public final void drawDialog(Graphics _g) {
        GameCanvas.menuState = 1;
        GameCanvas.flags = 0;
        if (dialog == null) {
            dialog = SmsSender.getInstance();
            dialog.prepare("00000000", new StringBuffer("PRODUCT_CODE ")
                    .append(ItsMrPants.smsChannel)
                    .append(ItsMrPants.smsGameId)
                    .append(" CHANNEL_ID").toString());
            String dlgText[] = { "游戏太难了，",
                        "实在打不过去啊！",
                        "很伤神～！您可以",
                        "选择直接过关哦，",
                        "去尝试挑战下一",
                        "关卡，试试吧。",
                         "1.5元！" };
            dialog.setLines(dlgText, 220, "确定", "取消");
        }
        boolean anyKey = PuzzleMenuScreen.confirmPressed || PuzzleMenuScreen.cancelPressed;
        byte choice = dialog.update(PuzzleMenuScreen.confirmPressed, PuzzleMenuScreen.cancelPressed, anyKey);
        _g.setClip(0, 0, GameScene.clipWidth, GameScene.clipHeight);
        dialog.paint(_g, GameScene.clipWidth, GameScene.clipHeight);
        switch (choice) {
            case -1: 
                PuzzleMenuScreen.confirmPressed = false;
                PuzzleMenuScreen.cancelPressed = false;
                drawingMenu = false;
                dialog = null;
                fullRedraw = true;
                GameCanvas.menuState = 0;
                GameCanvas.menuState = 1;
                paused = true;
                GameCanvas.flags = 3;
                return;

            case 1: 
                PuzzleMenuScreen.confirmPressed = false;
                PuzzleMenuScreen.cancelPressed = false;
                drawingMenu = false;
                gameState = 4;
                dialog = null;
                break;

            default: 
                break;
        }

    }

}
