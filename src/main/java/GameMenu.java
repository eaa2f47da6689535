/*
 * Runs a menu tree that is built from data for the game. update is called repeatedly and does one
 * loading step per call. It parses two raw resources into the parallel node arrays labels,
 * nodeFlags and nodeLinks, restores hidden and selected nodes and statistics from saveData, and
 * loads the images. paint draws the sibling list of currentIndex through paintScreen and routes
 * keys to moveSelection, confirmChoice or buildPath. When currentIndex reaches certain nodes, a
 * fixed screen numbered 96 to 99 takes over drawing and keys, and locked swaps the menu for a
 * dialog obtained from SmsSender.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu extends GameBase {
    /**
     * Advanced by updateTransition from 0 up to 3; paint does nothing until it reaches 2.
     */
    int state = 0;
    /**
     * Raw menu records from resource 33, needed only while update steps 2 and 3 parse them; step
     * 10 drops the reference.
     */
    byte[] dataBytes;
    int dataLength;
    /**
     * Read cursor into dataBytes during parsing; the first record starts at offset 3, the same
     * start nodeIndexAt uses.
     */
    int dataPos;
    /**
     * Label text from resource 34; extractField pulls each node's label out of it by the one-byte
     * field index stored in a record entry.
     */
    byte[] textBytes;
    /**
     * Loader step that the next update call runs; once it passes 10, update returns -1.
     */
    int step = 0;
    public Image arrowImage;
    public int arrowHeight;
    public Image backgroundImage;
    /**
     * When true, layoutRows moves scrollTarget down by half a row (11 pixels); paintScreen resets
     * it to false on every frame after layout.
     */
    boolean needsRecalc = false;

    /**
     * Number of nodes including the root 0; it sizes labels, nodeFlags and nodeLinks.
     */
    private int nodeCount;
    private int currentIndex;
    /**
     * Copy of currentIndex, refreshed for each drawn row in paintScreen.
     */
    public static int savedIndex;

    /**
     * Per-node bits: 0x80 ends a sibling group, 0x40 marks a leaf whose link is an action code,
     * 0x20 selected, 0x10 or 0x08 mark a parent whose leaf options toggle independently or
     * exclusively, 0x04 hidden.
     */
    private byte[] nodeFlags;
    /**
     * For a non-leaf, the index of its first child; for a leaf, the action code that confirmChoice
     * switches on. Children of one parent use consecutive indices up to the one carrying the end
     * bit.
     */
    private byte[] nodeLinks;
    private String[] labels;

    /**
     * buildPath leaves this root first: index 0 holds the root 0 and index
     * pathLength holds the immediate parent. Five bytes allow at most four ancestors below the
     * root.
     */
    private byte[] path;
    private int pathLength;

    /**
     * -1 while the node list is active. Values 96 to 99 pick a fixed screen drawn by paintScreen
     * and driven by handleScreenKeys, and also pick the dialog in updateDialog.
     */
    public static int screenId = -1;
    /**
     * screenId is set to this value whenever a dialog outcome is handled in updateDialog or
     * paintScreen.
     */
    public static int returnScreen = 0;

    /**
     * visibleRows is the odd number of 22-pixel rows that fit, rowCount and rowNodes list the
     * non-hidden siblings of currentIndex, and selectedRow is the position of currentIndex among
     * them; layoutRows rebuilds all of them on every paint.
     */
    private int visibleRows;
    private int rowCount;
    private byte[] rowNodes;
    private int selectedRow;
    /**
     * scrollOffset is the cursor's pixel offset below y 10 and moves toward scrollTarget by 11 per
     * frame; -1 makes the next paint jump straight to the target. scrollDelta shifts the whole
     * list by 11 pixels up or down for a single frame.
     */
    private int scrollOffset;
    private int scrollTarget;
    private int scrollDelta;

    /**
     * Record which entry of screen 98 was confirmed (item 3 sets modeOneSet, item 2 sets
     * modeTwoSet); screen 97 and its dialog read them to choose the game mode and the unlock slot.
     */
    public static boolean modeOneSet = false;
    public static boolean modeTwoSet = false;

    /**
     * Unlock flags for items 2 to 4 of screen 99, indexed by menuItem - 2 and set to 1 by a
     * confirmed screen-99 dialog.
     */
    public static byte[] levelDone = new byte[3];
    /**
     * Unlock flags for items 2 and 3 of screen 98, indexed by subMenuItem - 2 and set to 1 by a
     * confirmed screen-98 dialog.
     */
    public static byte[] modeDone = new byte[2];
    /**
     * Unlock flags for item 2 of screen 97: index 0 goes with modeOneSet, index 1 with modeTwoSet.
     */
    public static byte[] modeUnlocked = new byte[2];

    /**
     * 1-based cursor positions of screens 99, 98 and 97; they wrap at 5, 3 and 2 entries.
     */
    int menuItem = 1;
    int subMenuItem = 1;
    int optionItem = 1;

    /**
     * Created by updateDialog on the first frame it is needed and set back to null when the dialog
     * finishes, so the next lock builds a fresh one.
     */
    SmsSender dialog;
    /**
     * Passed into the dialog on every poll and reset to false whenever the dialog finishes.
     */
    public static boolean dialogConfirmed;
    public static boolean dialogCancelled;
    /**
     * When true while locked, paintScreen treats the open dialog of screen 97, 98 or 99 as
     * cancelled.
     */
    public static boolean dialogClosed;
    /**
     * While true, paintScreen skips the menu entirely and runs updateDialog.
     */
    public boolean locked = false;

    /**
     * cursorY is the arrow row used on fixed screens; menuY, modeY and levelY keep the arrow rows
     * of screens 99, 98 and 97 between frames.
     */
    int cursorY = 0;
    int menuY = 75;
    int modeY = 97;
    int levelY = 97;

    /**
     * Spreads loading over frames: each call runs one step and returns -2, and every call after
     * step 10 returns -1. keyCode is cleared on each call, so no key press is acted on while
     * loading.
     */
    public final int update() {
        int result = -2;
        switch (step) {
            case 0:
                System.gc();
                break;
            case 1:
                keyState = 1;
                GameScene.paused = false;
                dataBytes = ResourceLoader.loadRaw(33);
                dataLength = dataBytes.length;
                break;
            case 2:
                dataPos = 0;
                textBytes = ResourceLoader.loadRaw(34);
                // The record starting 4 bytes before the end of dataBytes ends the count:
                // nodeIndexAt returns 1 plus every node defined before it, which is the total
                // including root 0.
                nodeCount = nodeIndexAt(dataBytes, dataLength - 4);
                labels = new String[nodeCount];
                nodeFlags = new byte[nodeCount];
                nodeLinks = new byte[nodeCount];
                // Node 0 is the root. Its children start at index 1, and its end bit also stops
                // nextSibling's backward scan for that group.
                nodeLinks[0] = 1;
                nodeFlags[0] = -128;
                dataPos = 3;
                break;
            case 3:
                // Parse the menu records into labels, flags and links for every node
                for (int i4 = 0, nextNode = 1; i4 < nodeCount;) {
                    switch (dataBytes[dataPos]) {
                        // A type-0 record is 4 bytes and defines no node; it only serves as the
                        // target that turns an entry into a leaf.
                        case 0:
                            i4++;
                            dataPos += 4;
                            continue;
                        case 1: {
                            // The entry count is the high nibble of the second header byte, e.g.
                            // 0x30 gives 3. Each entry is 3 bytes: a label field index, then a
                            // big-endian record offset.
                            int entries = (dataBytes[dataPos + 1] & 0xff) >> 4;
                            dataPos += 3;
                            for (int entry = 0; entry < entries; entry++) {
                                labels[nextNode] = extractField(textBytes, dataBytes[dataPos]);
                                // The last entry gets the end bit (0x80, stored as -128), which
                                // closes this sibling group for isEnd, nextSibling and layoutRows.
                                if (entry == entries - 1) {
                                    nodeFlags[nextNode] = -128;
                                } else {
                                    nodeFlags[nextNode] = 0;
                                }
                                // Big-endian offset, e.g. bytes 0x01 and 0x2C give 256 + 44 = 300.
                                int target = ((dataBytes[dataPos + 1] & 0xff) << 8) + (dataBytes[dataPos + 2] & 0xff);
                                // If the target is a type-0 record, this entry becomes a leaf
                                // whose link is the byte after that record's type; otherwise it
                                // links to the first node the target record defines.
                                if (dataBytes[target] == 0) {
                                    nodeFlags[nextNode] |= 0x40;
                                    nodeLinks[nextNode] = dataBytes[target + 1];
                                } else {
                                    nodeLinks[nextNode] = nodeIndexAt(dataBytes, target);
                                }
                                nextNode++;
                                dataPos += 3;
                            }
                            i4++;
                            continue;
                        }
                        case 2:
                        case 3: {
                            // The option group belongs to the node whose link equals nextNode, the
                            // first index this record fills; the scan keeps the highest such node
                            // and falls back to root 0.
                            int parent = 0;
                            for (int node = 0; node < nextNode; node++) {
                                if (nodeLinks[node] == nextNode) {
                                    parent = node;
                                }
                            }
                            int entries = (dataBytes[dataPos + 1] & 0xff) >> 4;
                            // Type 2 marks the parent's options as exclusive (0x08) and type 3 as
                            // independent toggles (0x10); confirmChoice reads these bits on the
                            // parent.
                            if (dataBytes[dataPos] == 2) {
                                nodeFlags[parent] |= 0x08;
                            } else {
                                nodeFlags[parent] |= 0x10;
                            }
                            dataPos += 3;
                            for (int entry = 0; entry < entries; entry++) {
                                labels[nextNode] = extractField(textBytes, dataBytes[dataPos]);
                                // Options are leaves with link 0 and one byte each, their label
                                // field index: -64 is 0xC0 (leaf plus end bit) on the last option
                                // and 64 is 0x40 on the rest.
                                if (entry == entries - 1) {
                                    nodeFlags[nextNode] = -64;
                                } else {
                                    nodeFlags[nextNode] = 64;
                                }
                                nodeLinks[nextNode] = 0;
                                nextNode++;
                                dataPos++;
                            }
                            i4 += entries + 1;
                            continue;
                        }
                        default:
                            continue;
                    }
                }
                break;
            case 4:
                // Five entries hold the root plus up to four ancestors; buildPath fills this
                // array.
                path = new byte[]{0, 0, 0, 0, 0};
                // saveData is refilled from the current scene before its marker byte is read.
                GameCanvas.getCurrentScene().load(saveData);
                // Byte 299 is the save marker, and saveState writes 1 there. 0 builds a fresh
                // menu, 1 and 2 restore the saved state, and any other value leaves currentIndex
                // at 0.
                switch (saveData[299]) {
                    case 0:
                        markInitialNodes();
                        selectFirstFree();
                        break;
                    // loadState clears every hidden and selected bit before applying the saved
                    // ones, so for these markers the flags come from the save rather than from
                    // markInitialNodes.
                    case 1:
                        markInitialNodes();
                        selectFirstFree();
                        loadState();
                        break;
                    case 2:
                        markInitialNodes();
                        selectFirstFree();
                        loadState();
                        break;
                    default:
                        break;
                }
                GameCanvas.actionFlag = false;
                // Node 4 is forced to a plain leaf (0x40, no end or hidden bit) with action 25,
                // which confirmChoice maps to nextScreen 2, whatever the records said.
                nodeFlags[4] = 64;
                nodeLinks[4] = 25;
                // -1 makes the first paint place the cursor at its target without animating.
                scrollOffset = -1;
                break;
            case 5:
                arrowImage = ResourceLoader.loadImage(41);
                // arrowHeight lets paintScreen centre the arrow vertically on the cursor row.
                arrowHeight = arrowImage.getHeight();
                arrowImage.getWidth();
                backgroundImage = ResourceLoader.loadImage(48);
                break;
            case 6:
                break;
            case 7:
                break;
            case 8:
                loadRecords(16);
                break;
            case 9:
                setImage(16, 65);
                // images[16] must be set by setImage before its size is copied into Layout.
                Layout.softkeyWidth = images[16].getWidth();
                Layout.softkeyHeight = images[16].getHeight();
                GameCanvas.flags = 3;
                break;
            case 10:
                // After parsing, labels, nodeFlags and nodeLinks carry everything the menu needs,
                // so the raw buffers are released.
                dataBytes = null;
                textBytes = null;
                // Writes the restored menu state into saveData only; the scene's save is not
                // called here, and dispose does that.
                saveState();
                break;
            default:
                // Every call after step 10 lands here, returns -1 to signal that loading is
                // finished and still increments step.
                result = -1;
                break;
        }
        step++;
        keyCode = -1;
        return result;
    }

    /**
     * Reloads the store into saveData and writes the menu state over it without saving. Slots 288
     * to 293 hold up to six hidden node indices, 294 to 297 up to four selected nodes, 298 the
     * current node and 299 the marker 1. Zero means an empty slot, so node 0 cannot be recorded.
     */
    public final void saveState() {
        GameCanvas.getCurrentScene().load(saveData);
        int hiddenCount = 0;
        int selectedCount = 0;
        // Zeroing 288 to 297 first stops nodes that are no longer hidden or selected from
        // surviving from the previous save.
        for (int i = 0; i < 10; i++) {
            saveData[288 + i] = 0;
        }
        // Nodes are scanned in ascending order, so if more than six are hidden or four selected,
        // only the lowest-numbered ones are stored.
        for (int node = 0; node < nodeCount; node++) {
            if ((nodeFlags[node] & 0x04) != 0 && hiddenCount < 6) {
                saveData[hiddenCount + 288] = (byte) node;
                hiddenCount++;
            }
            if ((nodeFlags[node] & 0x20) != 0 && selectedCount < 4) {
                saveData[selectedCount + 294] = (byte) node;
                selectedCount++;
            }
        }
        // Stored as a byte; loadState reads it back from saveData[298] when the marker is 1.
        saveData[298] = (byte) currentIndex;
        saveData[299] = 1;
        // Statistics go to fixed offsets, 1 byte wide at 148 to 151 and 210 to 213 and 4 bytes
        // wide elsewhere; loadState reads and initDefaults writes the same table with the same
        // widths.
        writeSaveValue(148, 1, GameCanvas.nextLevels[0]);
        writeSaveValue(149, 1, GameCanvas.nextLevels[1]);
        writeSaveValue(150, 1, GameCanvas.nextLevels[2]);
        writeSaveValue(151, 1, GameCanvas.nextLevels[3]);
        writeSaveValue(152, 4, GameCanvas.totalAttempts[0]);
        writeSaveValue(156, 4, GameCanvas.totalAttempts[1]);
        writeSaveValue(160, 4, GameCanvas.totalAttempts[2]);
        writeSaveValue(164, 4, GameCanvas.totalAttempts[3]);
        writeSaveValue(168, 4, GameCanvas.bestTimes[0]);
        writeSaveValue(172, 4, GameCanvas.bestTimes[1]);
        writeSaveValue(178, 4, GameCanvas.bestTimes[2]);
        writeSaveValue(182, 4, GameCanvas.bestScores[0]);
        writeSaveValue(186, 4, GameCanvas.bestScores[1]);
        writeSaveValue(190, 4, GameCanvas.bestScores[2]);
        writeSaveValue(194, 4, GameCanvas.helperCounts[0]);
        writeSaveValue(198, 4, GameCanvas.helperCounts[1]);
        writeSaveValue(202, 4, GameCanvas.helperCounts[2]);
        writeSaveValue(206, 4, GameCanvas.helperCounts[3]);
        writeSaveValue(210, 1, GameCanvas.trophies[0]);
        writeSaveValue(211, 1, GameCanvas.trophies[1]);
        writeSaveValue(212, 1, GameCanvas.trophies[2]);
        writeSaveValue(216, 4, GameCanvas.levelAttempts[0]);
        writeSaveValue(220, 4, GameCanvas.levelAttempts[1]);
        writeSaveValue(224, 4, GameCanvas.levelAttempts[2]);
        writeSaveValue(228, 4, GameCanvas.levelAttempts[3]);
        writeSaveValue(213, 1, GameCanvas.unitType);
    }

    /**
     * Order matters here. saveState still reads nodeFlags and currentIndex, the save must come
     * after it, and labels are dropped only afterwards.
     */
    public final void dispose() {
        GameCanvas.flags = 0;
        super.dispose();
        arrowImage = null;
        backgroundImage = null;
        saveState();
        GameCanvas.getCurrentScene().save(saveData);
        for (int i = 0; i < labels.length; i++) {
            labels[i] = null;
        }
        labels = null;
    }

    /**
     * Walks the records from offset 3 and returns 1 plus the nodes defined before offset, which is
     * the index the first node at offset receives. Example: a type-1 record with 3 entries at offset
     * 3 spans 3 + 9 = 12 bytes, so nodeIndexAt(data, 15) returns 4. offset must be a record start,
     * since the walk only stops on an exact match.
     */
    public final byte nodeIndexAt(byte[] data, int offset) {
        int pos = 3;
        int index = 1;
        while (true) {
            if (pos != offset) {
                // Record sizes: type 0 is 4 bytes with no nodes, type 1 is a 3-byte header plus 3
                // bytes per entry, and types 2 and 3 are the header plus 1 byte per option.
                switch (data[pos]) {
                    case 0:
                        pos += 4;
                        break;
                    case 1:
                        int entries = (data[pos + 1] & 255) >> 4;
                        index += entries;
                        pos += 3 + (entries * 3);
                        break;
                    case 2:
                    case 3:
                        int options = (data[pos + 1] & 255) >> 4;
                        index += options;
                        pos += options + 3;
                        break;
                    default:
                        break;
                }
            } else {
                return (byte) index;
            }
        }
    }

    /**
     * Sets the hidden bit on the six nodes a fresh menu hides. These are the same six that
     * initDefaults hides and writes into slots 288 to 293. loadState clears 15 and 16 again once
     * progress passes its thresholds.
     */
    public final void markInitialNodes() {
        nodeFlags[12] = (byte)(nodeFlags[12] | 0x04);
        nodeFlags[5] = (byte)(nodeFlags[5] | 0x04);
        nodeFlags[15] = (byte)(nodeFlags[15] | 0x04);
        nodeFlags[16] = (byte)(nodeFlags[16] | 0x04);
        nodeFlags[20] = (byte)(nodeFlags[20] | 0x04);
        nodeFlags[23] = (byte)(nodeFlags[23] | 0x04);
    }

    /**
     * Draws the screen, then acts on at most one key. With screenId -1, keys 3 and 7 move between
     * rows, 9 confirms the current node and 10 goes back; keyCode becomes -1 after 3, 7 and 9 so
     * the press is not handled again. With a fixed screen, handleScreenKeys takes the key.
     */
    public final void paint(Graphics graphics) {
        if (state >= 2) {
            paintScreen(graphics);
            if (screenId < 0) {
                switch (keyCode) {
                    case 3:
                    case 7:
                        moveSelection(keyCode);
                        keyState = 3;
                        keyCode = -1;
                        return;
                    case 9:
                        confirmChoice();
                        keyState = 3;
                        keyCode = -1;
                        return;
                    case 10:
                        keyState = 1;
                        scrollOffset = -1;
                        // With no ancestors below the root, back selects the last row of the top
                        // list; otherwise it selects the immediate parent at
                        // path[pathLength].
                        if (pathLength == 0) {
                            buildPath(rowNodes[rowCount - 1]);
                            return;
                        }
                        buildPath(path[pathLength]);
                        return;
                    default:
                        break;
                }
                return;
            }
            // paintScreen has already run and may have set screenId this frame, so keys go to
            // whichever fixed screen the drawing selected.
            handleScreenKeys(graphics);
        }
    }

    /**
     * Draws either the node list or, while locked, the dialog. The list is centred when all rows
     * fit; otherwise it shows a window of visibleRows rows around selectedRow, with the arrow pair
     * marking the cursor at 10 + scrollOffset. Drawing also sets screenId when currentIndex owns a
     * fixed screen, which is how paint learns to route keys to handleScreenKeys.
     */
    public final void paintScreen(Graphics graphics) {
        if (!locked) {
            // Nothing is drawn before update has loaded both images or after dispose has dropped
            // them.
            if (backgroundImage == null) {
                return;
            }
            if (arrowImage == null) {
                return;
            }
            int width = screenWidth;
            int height = screenHeight;
            graphics.setClip(0, 0, width, height);
            // Centres the background, e.g. a 240-pixel screen and a 176-pixel image give x = (240
            // - 176) / 2 = 32.
            int bgX = (screenWidth - backgroundImage.getWidth()) >> 1;
            int bgY = (screenHeight - backgroundImage.getHeight()) >> 1;
            ResourceLoader.drawRegionClipped(graphics, backgroundImage, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), 0, bgX, bgY, Graphics.TOP | Graphics.LEFT);
            // The top 10 pixels stay above the list, matching the 10 added to every row and arrow
            // position.
            int listHeight = height - 10;
            layoutRows(listHeight);
            int rows = visibleRows;
            int top;
            int first;
            if (rowCount <= visibleRows) {
                // All rows fit, so the block is centred, e.g. listHeight 198 and 3 rows give top =
                // 10 + (198 - 66) / 2 = 76.
                top = 10 + ((listHeight - (rowCount * 22)) >> 1);
                first = 0;
                rows = rowCount;
            } else {
                top = 10;
                // Too many rows: the window centres selectedRow and is clamped to the list ends,
                // e.g. 12 rows, 7 visible and selectedRow 10 give 7, clamped to 12 - 7 = 5.
                first = selectedRow - (visibleRows / 2);
                if (first < 0) {
                    first = 0;
                } else if (first > rowCount - visibleRows) {
                    first = rowCount - visibleRows;
                }
                // While scrolling, one extra row is drawn on the side being revealed
                if (scrollDelta < 0) {
                    first--;
                    rows++;
                } else if (scrollDelta > 0) {
                    top -= 22;
                    rows++;
                }
            }
            // scrollDelta shifts every row for this frame only, because it is reset further down.
            int y = top + scrollDelta;
            if (findParent(currentIndex) == 32) {
                for (int i = 0; i < 5; i++) {
                    loadItem(i + 23);
                }
            }
            if (scrollOffset == -1) {
                scrollOffset = scrollTarget;
            }
            int rowY = y;
            for (int row = first, remaining = rows; remaining > 0; row++, remaining--) {
                if (rowY >= 10 + scrollOffset) {
                    getLabel(rowNodes[row]).length();
                    break;
                }
                rowY += 22;
            }
            needsRecalc = false;
            // Rows are counted down while y moves down, so the top row takes the highest array
            // entry used; e.g. with 3 rows menuLabels[2] is drawn first. Texts come from TextResources
            // keyed by currentIndex, not from the parsed labels.
            for (int row = rows; row > 0; row--) {
                savedIndex = currentIndex;
                String str;
                switch (currentIndex) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 6:
                    case 7:
                    case 8:
                        str = TextResources.menuLabels[row - 1];
                        // Each label is drawn red, then yellow one pixel right and down. Grey pairs
                        // elsewhere mark locked entries.
                        graphics.setColor(16711680);
                        graphics.drawString(str, screenWidth / 2, y + 1 - 3, Graphics.TOP | Graphics.HCENTER);
                        graphics.setColor(16776960);
                        graphics.drawString(str, (screenWidth / 2) + 1, (y + 1 - 3) + 1, Graphics.TOP | Graphics.HCENTER);
                        break;
                    // Nodes 9 to 11 draw the fixed list of screen 98, 13 to 17 that of screen 99,
                    // and 18, 19, 21 and 22 that of screen 97. Each draw method sets screenId, so
                    // the list becomes a fixed screen as soon as one of these nodes is current.
                    case 9:
                    case 10:
                    case 11:
                        drawStageMenu(graphics);
                        break;
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                        drawRetryMenu(graphics);
                        break;
                    case 18:
                    case 19:
                    case 21:
                    case 22:
                        drawSimpleMode(graphics);
                        break;
                    case 26:
                    case 27:
                    case 28:
                        str = TextResources.helpTopics[row - 1];
                        graphics.setColor(16711680);
                        graphics.drawString(str, screenWidth / 2, y + 1 - 3, Graphics.TOP | Graphics.HCENTER);
                        graphics.setColor(16776960);
                        graphics.drawString(str, (screenWidth / 2) + 1, (y + 1 - 3) + 1, Graphics.TOP | Graphics.HCENTER);
                        break;
                    case 32:
                    case 33:
                        str = "清除数据";
                        graphics.setColor(16711680);
                        graphics.drawString(str, screenWidth / 2, 110, Graphics.TOP | Graphics.HCENTER);
                        graphics.setColor(16776960);
                        graphics.drawString(str, (screenWidth / 2) + 1, 111, Graphics.TOP | Graphics.HCENTER);
                        // These entries set screenId on every frame, which hands key input to
                        // handleScreenKeys and replaces the list arrows with drawMenuArrows.
                        screenId = 96;
                        break;
                    case 34:
                    case 35:
                        str = TextResources.yesNoAnswers[row - 1];
                        graphics.setColor(16711680);
                        graphics.drawString(str, screenWidth / 2, y + 1 - 3, Graphics.TOP | Graphics.HCENTER);
                        graphics.setColor(16776960);
                        graphics.drawString(str, (screenWidth / 2) + 1, (y + 1 - 3) + 1, Graphics.TOP | Graphics.HCENTER);
                        break;
                    case 38:
                    case 39:
                        str = TextResources.noYesAnswers[row - 1];
                        graphics.setColor(16711680);
                        graphics.drawString(str, screenWidth / 2, y + 1 - 3, Graphics.TOP | Graphics.HCENTER);
                        graphics.setColor(16776960);
                        graphics.drawString(str, (screenWidth / 2) + 1, (y + 1 - 3) + 1, Graphics.TOP | Graphics.HCENTER);
                        break;
                    default:
                        break;
                }
                y += 22;
            }
            if (screenId < 0) {
                graphics.setClip(0, 0, width, height);
                // Arrow pair on the cursor row, placed 30 pixels in from each side and centred 5
                // pixels below 10 + scrollOffset.
                ResourceLoader.drawRegionClipped(graphics, arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 0, 30, (10 + scrollOffset + 5) - (arrowHeight >> 1), Graphics.TOP | Graphics.LEFT);
                ResourceLoader.drawRegionClipped(graphics, arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 0, (screenWidth - 30) - arrowImage.getWidth(), ((10 + scrollOffset) + 5) - (arrowHeight >> 1), Graphics.TOP | Graphics.LEFT);
                // Clearing the shift lets moveSelection accept the next key once scrollOffset has
                // also reached scrollTarget.
                if (scrollDelta != 0) {
                    scrollDelta = 0;
                }
                // Move the cursor towards its target in half-row steps
                if (scrollOffset != scrollTarget) {
                    if (scrollOffset > scrollTarget) {
                        scrollOffset -= 11;
                    } else {
                        scrollOffset += 11;
                    }
                }
            } else {
                drawMenuArrows(graphics);
            }
            graphics.setClip(0, 0, width, height);
            GameCanvas.copyFlags();
            GameCanvas.drawEdges(graphics);
            return;
        }
        // While locked, updateDialog draws and polls the dialog in place of the menu.
        updateDialog(graphics);
        // A closed dialog is handled like a cancel in updateDialog: flags cleared, lock released,
        // dialog dropped and currentIndex set to the node whose drawing reopens the same screen
        // (13 for 99, 18 for 97, 11 for 98).
        if (dialogClosed) {
            if (screenId == 99) {
                dialogConfirmed = false;
                dialogCancelled = false;
                locked = false;
                screenId = returnScreen;
                currentIndex = 13;
                dialog = null;
            }
            if (screenId == 97) {
                dialogConfirmed = false;
                dialogCancelled = false;
                locked = false;
                screenId = returnScreen;
                currentIndex = 18;
                dialog = null;
            }
            if (screenId == 98) {
                dialogConfirmed = false;
                dialogCancelled = false;
                locked = false;
                screenId = returnScreen;
                currentIndex = 11;
                dialog = null;
            }
        }
    }

    /**
     * Stops at 3; paint draws from state 2 onward.
     */
    public final void updateTransition() {
        if (state != 3) {
            state++;
            keyState = 3;
            keyCode = -1;
        }
    }

    // Collects the ancestors of the node and stores them root first after a leading 0
    private void buildPath(int index) {
        // findParent returns 0 at the root, so the loop collects ancestors nearest first and stops
        // below the root.
        int node = index;
        int depth = 0;
        while ((node = findParent(node)) != 0) {
            path[depth++] = (byte) node;
        }
        // The closing 0 ends up at index 0 after the reversal, which puts the root first.
        path[depth] = 0;
        // Reversing depth + 1 entries takes (depth + 1) / 2 swaps, rounded down. Example: for node 7
        // whose parent is 3, the array goes from {3, 0} to {0, 3} and pathLength becomes 1.
        for (int i = 0; i < (depth % 2 == 0 ? depth >> 1 : (depth + 1) >> 1); i++) {
            byte b = path[i];
            path[i] = path[depth - i];
            path[depth - i] = b;
        }
        pathLength = depth;
        currentIndex = index;
    }

    /**
     * Selects the first top-level node without the hidden bit, scanning upward from the root's
     * first child; e.g. if nodes 1 and 2 are hidden it picks 3. buildPath then rebuilds path for
     * it.
     */
    private void selectFirstFree() {
        int i = nodeLinks[0];
        while (isHidden(i)) {
            i++;
        }
        buildPath(i);
    }

    /**
     * Returns the parent of node: the first lower-indexed non-leaf whose child group contains node.
     * 0 is returned both for the root's children and when no parent is found. Only nodes below node
     * are scanned, so parents must have lower indices than their children.
     */
    private int findParent(int node) {
        for (int parent = 0; parent < node; parent++) {
            int child = nodeLinks[parent];
            if (child > 0) {
                while (true) {
                    // A leaf cannot be a parent because its link is an action code rather than a
                    // child index.
                    if (child == node && (nodeFlags[parent] & 0x40) == 0) {
                        return parent;
                    }
                    if (isEnd(child)){
                        break;
                    }
                    child++;
                }
            }
        }
        return 0;
    }

    /**
     * Returns the next member of the sibling group containing i and wraps from the last member
     * back to the first. From the last member it scans back to the previous node with the end bit,
     * which closes the preceding group, and returns the index after it. E.g. with group 5 to 7 and
     * node 4 ending the group before, nextSibling(7) returns 5 and nextSibling(5) returns 6.
     */
    private int nextSibling(int i) {
        if (isEnd(i)) {
            do {
                i--;
            } while (!isEnd(i));
        }
        return i + 1;
    }

    private String getLabel(int i) {
        return labels[i];
    }

    private void loadItem(int i) {
    }

    /**
     * Moves the selection one row for key 3 (up) or 7 (down) and makes that row current, but only
     * when no shift or cursor movement is still running. When all rows fit, and near either end of
     * a scrolling list, the cursor moves 22 pixels; in the middle the list shifts half a row for a
     * frame instead. E.g. with 7 visible and 12 rows, moving down from row 2 moves the cursor and
     * from row 5 shifts the list.
     */
    private void moveSelection(int key) {
        int half = visibleRows / 2;
        if (scrollDelta != 0 || scrollOffset != scrollTarget) {
            return;
        }
        switch (key) {
            case 3:
                if (selectedRow > 0) {
                    if (selectedRow <= half || selectedRow > (rowCount - half) - 1) {
                        scrollTarget -= 22;
                    } else {
                        scrollDelta = 11;
                    }
                    selectedRow--;
                    break;
                }
                break;
            case 7:
                if (selectedRow < rowCount - 1) {
                    if (selectedRow < half || selectedRow >= (rowCount - half) - 1) {
                        scrollTarget += 22;
                    } else {
                        scrollDelta = -11;
                    }
                    selectedRow++;
                    break;
                }
                break;
            default:
                break;
        }
        currentIndex = rowNodes[selectedRow];
    }

    private boolean isSelected(int i) {
        if ((nodeFlags[i] & 0x20) != 0) {
            return true;
        }
        return false;
    }

    private void toggleSelected(int i) {
        nodeFlags[i] = (byte) (nodeFlags[i] ^ 0x20);
    }

    private boolean isHidden(int i) {
        if ((nodeFlags[i] & 0x04) != 0) {
            return true;
        }
        return false;
    }

    private void toggleHidden(int i) {
        nodeFlags[i] = (byte) (nodeFlags[i] ^ 0x04);
    }

    /**
     * Walks over sibling groups in this class stop on the node carrying 0x80.
     */
    private boolean isEnd(int i) {
        if ((nodeFlags[i] & 0x80) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Resets progress statistics to their starting values and writes them into saveData with the
     * same offset table as saveState. It then hides the six initially hidden nodes again, records
     * them in slots 288 to 293 and saves saveData through the current scene.
     */
    private void initDefaults() {
        GameCanvas.nextLevels[0] = 1;
        GameCanvas.nextLevels[1] = 16;
        GameCanvas.nextLevels[2] = 36;
        GameCanvas.nextLevels[3] = 56;
        GameCanvas.totalAttempts[0] = 1;
        GameCanvas.totalAttempts[1] = 1;
        GameCanvas.totalAttempts[2] = 1;
        GameCanvas.totalAttempts[3] = 1;
        GameCanvas.bestTimes[0] = 180;
        GameCanvas.bestTimes[1] = 180;
        GameCanvas.bestTimes[2] = 180;
        GameCanvas.bestScores[0] = 0;
        GameCanvas.bestScores[1] = 0;
        GameCanvas.bestScores[2] = 0;
        GameCanvas.helperCounts[0] = 0;
        GameCanvas.helperCounts[1] = 0;
        GameCanvas.helperCounts[2] = 0;
        GameCanvas.helperCounts[3] = 0;
        GameCanvas.trophies[0] = 0;
        GameCanvas.trophies[1] = 0;
        GameCanvas.trophies[2] = 0;
        GameCanvas.levelAttempts[0] = 1;
        GameCanvas.levelAttempts[1] = 1;
        GameCanvas.levelAttempts[2] = 1;
        GameCanvas.levelAttempts[3] = 1;
        GameCanvas.attemptNumber = 1;
        writeSaveValue(148, 1, GameCanvas.nextLevels[0]);
        writeSaveValue(149, 1, GameCanvas.nextLevels[1]);
        writeSaveValue(150, 1, GameCanvas.nextLevels[2]);
        writeSaveValue(151, 1, GameCanvas.nextLevels[3]);
        writeSaveValue(152, 4, GameCanvas.totalAttempts[0]);
        writeSaveValue(156, 4, GameCanvas.totalAttempts[1]);
        writeSaveValue(160, 4, GameCanvas.totalAttempts[2]);
        writeSaveValue(164, 4, GameCanvas.totalAttempts[3]);
        writeSaveValue(168, 4, GameCanvas.bestTimes[0]);
        writeSaveValue(172, 4, GameCanvas.bestTimes[1]);
        writeSaveValue(178, 4, GameCanvas.bestTimes[2]);
        writeSaveValue(182, 4, GameCanvas.bestScores[0]);
        writeSaveValue(186, 4, GameCanvas.bestScores[1]);
        writeSaveValue(190, 4, GameCanvas.bestScores[2]);
        writeSaveValue(194, 4, GameCanvas.helperCounts[0]);
        writeSaveValue(198, 4, GameCanvas.helperCounts[1]);
        writeSaveValue(202, 4, GameCanvas.helperCounts[2]);
        writeSaveValue(206, 4, GameCanvas.helperCounts[3]);
        writeSaveValue(210, 1, GameCanvas.trophies[0]);
        writeSaveValue(211, 1, GameCanvas.trophies[1]);
        writeSaveValue(212, 1, GameCanvas.trophies[2]);
        writeSaveValue(216, 4, GameCanvas.levelAttempts[0]);
        writeSaveValue(220, 4, GameCanvas.levelAttempts[1]);
        writeSaveValue(224, 4, GameCanvas.levelAttempts[2]);
        writeSaveValue(228, 4, GameCanvas.levelAttempts[3]);
        writeSaveValue(213, 1, GameCanvas.unitType);
        nodeFlags[5] = (byte) (nodeFlags[5] | 4);
        nodeFlags[12] = (byte) (nodeFlags[12] | 4);
        nodeFlags[15] = (byte) (nodeFlags[15] | 4);
        nodeFlags[16] = (byte) (nodeFlags[16] | 4);
        nodeFlags[20] = (byte) (nodeFlags[20] | 4);
        nodeFlags[23] = (byte) (nodeFlags[23] | 4);
        // The slot order differs from saveState's ascending scan; loadState only checks that each
        // slot is non-zero, so the order has no effect.
        saveData[293] = 5;
        saveData[288] = 12;
        saveData[290] = 15;
        saveData[289] = 16;
        saveData[291] = 20;
        saveData[292] = 23;
        GameCanvas.getCurrentScene().save(saveData);
    }

    /**
     * Acts on currentIndex. A non-leaf descends into its first visible child, a leaf under an
     * option parent toggles its selected bit, and any other leaf runs its action code, mostly by
     * setting nextScreen and game settings. Returns that action code in the last case and -1
     * otherwise.
     */
    private int confirmChoice() {
        scrollOffset = -1;
        keyState = 1;
        if ((nodeFlags[currentIndex] & 0x40) == 0) {
            // Node 33 skips the visible-child search and picks by GameCanvas.unitType: 0 takes its
            // second child (link + 1), any other value takes the first.
            if (currentIndex != 33) {
                int child = nodeLinks[currentIndex];
                int first = child;
                // Tries each sibling in turn via nextSibling until it wraps back to the first one;
                // if all are hidden, currentIndex stays as it is.
                do {
                    if (!isHidden(child)) {
                        buildPath(child);
                        return -1;
                    }
                    child = nextSibling(child);
                } while (child != first);
                return -1;
            } else if (GameCanvas.unitType == 0) {
                buildPath(nodeLinks[currentIndex] + 1);
                return -1;
            } else {
                buildPath(nodeLinks[currentIndex]);
                return -1;
            }
        }
        int parent = findParent(currentIndex);
        if ((nodeFlags[parent] & 0x08) != 0) {
            // Exclusive group: clear the previously selected sibling first
            int child = nodeLinks[parent];
            while (true) {
                if (isSelected(child)) {
                    toggleSelected(child);
                    break;
                }
                if (isEnd(child)) {
                    break;
                }
                child = nextSibling(child);
            }
            // If the current node was the selected one, it was just cleared and is set again here,
            // so it stays the single selection.
            toggleSelected(currentIndex);
            return -1;
        } else if ((nodeFlags[parent] & 0x10) != 0) {
            toggleSelected(currentIndex);
            return -1;
        } else {
            // Action codes are the bytes read from type-0 records, plus 25, which update forces
            // onto node 4.
            switch (nodeLinks[currentIndex]) {
                case 1:
                    nextScreen = 10;
                    break;
                case 4:
                    nextScreen = 8;
                    break;
                case 5:
                    GameCanvas.difficulty = 0;
                    GameCanvas.gameMode = 2;
                    nextScreen = 4;
                    break;
                case 6:
                    GameCanvas.difficulty = 2;
                    GameCanvas.gameMode = 2;
                    nextScreen = 4;
                    break;
                case 7:
                    GameCanvas.difficulty = 1;
                    GameCanvas.gameMode = 2;
                    nextScreen = 4;
                    break;
                case 10:
                    GameCanvas.difficulty = 0;
                    GameCanvas.gameMode = 0;
                    GameCanvas.levelNumber = GameCanvas.nextLevels[0];
                    GameCanvas.attemptNumber = GameCanvas.levelAttempts[0];
                    nextScreen = 6;
                    break;
                // Difficulty and progress slot go together: difficulty 2 reads nextLevels[2] and
                // levelAttempts[2], difficulty 1 reads index 1, so action 11 uses slot 2 and
                // action 12 uses slot 1.
                case 11:
                    GameCanvas.difficulty = 2;
                    GameCanvas.gameMode = 0;
                    GameCanvas.levelNumber = GameCanvas.nextLevels[2];
                    GameCanvas.attemptNumber = GameCanvas.levelAttempts[2];
                    nextScreen = 6;
                    break;
                case 12:
                    GameCanvas.difficulty = 1;
                    GameCanvas.gameMode = 0;
                    GameCanvas.levelNumber = GameCanvas.nextLevels[1];
                    GameCanvas.attemptNumber = GameCanvas.levelAttempts[1];
                    nextScreen = 6;
                    break;
                case 13:
                    GameCanvas.gameMode = 0;
                    nextScreen = 11;
                    break;
                case 14:
                    GameCanvas.difficulty = 3;
                    GameCanvas.gameMode = 0;
                    GameCanvas.levelNumber = GameCanvas.nextLevels[3];
                    GameCanvas.attemptNumber = GameCanvas.levelAttempts[3];
                    nextScreen = 6;
                    break;
                case 15:
                // Codes 15 and 35 act exactly like the back key in paint.
                case 35:
                    scrollOffset = -1;
                    if (pathLength == 0) {
                        buildPath(rowNodes[rowCount - 1]);
                        break;
                    }
                    buildPath(path[pathLength]);
                    break;
                case 16:
                    nextScreen = 99;
                    break;
                case 19:
                    nextScreen = 17;
                    break;
                case 23:
                    nextScreen = 15;
                    break;
                case 24:
                    nextScreen = 5;
                    break;
                case 25:
                    nextScreen = 2;
                    break;
                case 29:
                    GameCanvas.difficulty = 0;
                    GameCanvas.gameMode = 1;
                    nextScreen = 3;
                    break;
                case 30:
                    GameCanvas.difficulty = 2;
                    GameCanvas.gameMode = 1;
                    nextScreen = 3;
                    break;
                case 31:
                    GameCanvas.difficulty = 1;
                    GameCanvas.gameMode = 1;
                    nextScreen = 3;
                    break;
                case 32:
                    nextScreen = 16;
                    break;
                case 33:
                    nextScreen = 9;
                    break;
                case 34:
                    nextScreen = 19;
                    break;
            }
            return nodeLinks[currentIndex];
        }
    }

    /**
     * Builds rowNodes from the visible nodes of the current node's sibling group and derives
     * scrollTarget for available height. If the current node is hidden, selectedRow keeps its
     * previous value.
     */
    private void layoutRows(int height) {
        // The group of currentIndex starts at its parent's first child; for top-level nodes the
        // parent is root 0.
        int groupStart = nodeLinks[findParent(currentIndex)];
        rowCount = 0;
        int node = groupStart;
        while (true) {
            if (!isHidden(node)) {
                rowCount++;
            }
            if (isEnd(node)) {
                break;
            }
            node++;
        }
        int rowNode = groupStart;
        rowNodes = new byte[rowCount];
        int row = 0;
        while (true) {
            if (!isHidden(rowNode)) {
                rowNodes[row] = (byte) rowNode;
                if (rowNode == currentIndex) {
                    selectedRow = row;
                }
                row++;
            }
            if (isEnd(rowNode)) {
                break;
            }
            rowNode++;
        }
        // Rows are 22 pixels, and an even count drops by one so the selected row can sit in the
        // exact middle; e.g. height 188 gives 8, so 7 rows.
        visibleRows = height / 22;
        if (visibleRows % 2 == 0) {
            visibleRows--;
        }
        row = selectedRow;
        if (rowCount <= visibleRows) {
            // The same centring as paintScreen plus the selected row, e.g. height 198, 3 rows and
            // selectedRow 1 give (198 - 66) / 2 + 22 = 88.
            scrollTarget = (((height - (rowCount * 22)) >> 1) + (selectedRow * 22));
            if (needsRecalc) {
                scrollTarget += 11;
                return;
            }
            return;
        }
        // The cursor stays on the middle row except near the ends; e.g. with 12 rows and 7
        // visible, selectedRow 10 is at or past 12 - 1 - 3 = 8, so it sits at window row 7 - (12 -
        // 10) = 5 and scrollTarget is 110.
        int half = visibleRows / 2;
        if (row > half) {
            if (row >= (rowCount - 1) - half) {
                row = visibleRows - (rowCount - selectedRow);
            } else {
                row = half;
            }
        }
        scrollTarget = row * 22;
    }

    /**
     * Restores the menu and statistics that saveState wrote. It clears every hidden and selected
     * bit, applies the saved slots, reveals two nodes by progress, chooses currentIndex and path,
     * and reads the statistics last.
     */
    private void loadState() {
        int i;
        GameCanvas.getCurrentScene().load(saveData);
        for (i = 0; i < nodeCount; i++) {
            if (isHidden(i)) {
                toggleHidden(i);
            }
            if (isSelected(i)) {
                toggleSelected(i);
            }
        }
        for (i = 288; i < 294; i++) {
            if (saveData[i] != 0) {
                nodeFlags[saveData[i]] = (byte) (nodeFlags[saveData[i]] | 0x04);
            }
        }
        for (i = 294; i < 298; i++) {
            if (saveData[i] != 0) {
                nodeFlags[saveData[i]] = (byte) (nodeFlags[saveData[i]] | 0x20);
            }
        }
        // -5 is ~4, so only the hidden bit is cleared. These checks see GameCanvas.nextLevels
        // before the save values below are read into it; e.g. a value of 36 in nextLevels[1]
        // reveals node 15.
        if (GameCanvas.nextLevels[1] > 35) {
            nodeFlags[15] = (byte) (nodeFlags[15] & -5);
        }
        if (GameCanvas.nextLevels[2] > 55) {
            nodeFlags[16] = (byte) (nodeFlags[16] & -5);
        }
        // With marker 1 the saved current node is restored unless it is hidden or actionFlag is
        // set. In those cases the first visible top-level node is chosen, and marker 2 always
        // chooses it.
        switch (saveData[299]) {
            case 1:
                if (GameCanvas.actionFlag) {
                    // Same scan as selectFirstFree; the buildPath after the switch covers this
                    // branch too.
                    i = nodeLinks[0];
                    while (isHidden(i)) {
                        i++;
                    }
                    currentIndex = i;
                    break;
                }
                currentIndex = saveData[298];
                if (isHidden(currentIndex)) {
                    selectFirstFree();
                }
                break;
            case 2:
                selectFirstFree();
                break;
        }
        buildPath(currentIndex);
        // Offsets and widths match saveState, and single-byte values are cast back to byte.
        GameCanvas.nextLevels[0] = (byte) readSaveValue(148, 1);
        GameCanvas.nextLevels[1] = (byte) readSaveValue(149, 1);
        GameCanvas.nextLevels[2] = (byte) readSaveValue(150, 1);
        GameCanvas.nextLevels[3] = (byte) readSaveValue(151, 1);
        GameCanvas.totalAttempts[0] = readSaveValue(152, 4);
        GameCanvas.totalAttempts[1] = readSaveValue(156, 4);
        GameCanvas.totalAttempts[2] = readSaveValue(160, 4);
        GameCanvas.totalAttempts[3] = readSaveValue(164, 4);
        GameCanvas.bestTimes[0] = readSaveValue(168, 4);
        GameCanvas.bestTimes[1] = readSaveValue(172, 4);
        GameCanvas.bestTimes[2] = readSaveValue(178, 4);
        GameCanvas.bestScores[0] = readSaveValue(182, 4);
        GameCanvas.bestScores[1] = readSaveValue(186, 4);
        GameCanvas.bestScores[2] = readSaveValue(190, 4);
        GameCanvas.helperCounts[0] = readSaveValue(194, 4);
        GameCanvas.helperCounts[1] = readSaveValue(198, 4);
        GameCanvas.helperCounts[2] = readSaveValue(202, 4);
        GameCanvas.helperCounts[3] = readSaveValue(206, 4);
        GameCanvas.trophies[0] = (byte) readSaveValue(210, 1);
        GameCanvas.trophies[1] = (byte) readSaveValue(211, 1);
        GameCanvas.trophies[2] = (byte) readSaveValue(212, 1);
        GameCanvas.levelAttempts[0] = readSaveValue(216, 4);
        GameCanvas.levelAttempts[1] = readSaveValue(220, 4);
        GameCanvas.levelAttempts[2] = readSaveValue(224, 4);
        GameCanvas.levelAttempts[3] = readSaveValue(228, 4);
        GameCanvas.unitType = (byte) readSaveValue(213, 1);
    }

    /**
     * Draws the two-line list of screen 97 at y 95 and 117, matching arrow rows 97 and 119, and
     * claims the screen by setting screenId. The lower line is bright only when the unlock flag
     * for the entry chosen on screen 98 is set.
     */
    public final void drawSimpleMode(Graphics graphics) {
        screenId = 97;
        String str = "简单模式";
        graphics.setColor(16711680);
        graphics.drawString(str, screenWidth / 2, 95, Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(16776960);
        graphics.drawString(str, (screenWidth / 2) + 1, 96, Graphics.TOP | Graphics.HCENTER);
        if ((modeOneSet && modeUnlocked[0] == 1) || (modeTwoSet && modeUnlocked[1] == 1)) {
            str = "中等模式";
            graphics.setColor(16711680);
            graphics.drawString(str, screenWidth / 2, 117, Graphics.TOP | Graphics.HCENTER);
            graphics.setColor(16776960);
            graphics.drawString(str, (screenWidth / 2) + 1, 118, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        str = "中等模式";
        graphics.setColor(192, 192, 192);
        graphics.drawString(str, screenWidth / 2, 117, Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(128, 128, 128);
        graphics.drawString(str, (screenWidth / 2) + 1, 118, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Draws the three-line list of screen 98 from the bottom up, starting at y 139. gameTitles[0]
     * is bottom and bright when modeDone[1] is 1, and gameTitles[1] is above it with modeDone[0].
     * The fixed title sits on top at 95, so top to bottom they match subMenuItem 1 to 3 and the
     * gates in updateSubMenu.
     */
    public final void drawStageMenu(Graphics graphics) {
        screenId = 98;
        int y = 138;
        int titleIndex = 0;
        for (int i = 0; i < modeDone.length && titleIndex < TextResources.gameTitles.length - 1; i++, titleIndex++) {
            String str = TextResources.gameTitles[titleIndex];
            if (modeDone[1 - i] == 0) {
                graphics.setColor(192, 192, 192);
                graphics.drawString(str, screenWidth / 2, y + 1, Graphics.TOP | Graphics.HCENTER);
                graphics.setColor(128, 128, 128);
                graphics.drawString(str, (screenWidth / 2) + 1, (y + 1) + 1, Graphics.TOP | Graphics.HCENTER);
            } else {
                graphics.setColor(16711680);
                graphics.drawString(str, screenWidth / 2, y + 1, Graphics.TOP | Graphics.HCENTER);
                graphics.setColor(16776960);
                graphics.drawString(str, (screenWidth / 2) + 1, (y + 1) + 1, Graphics.TOP | Graphics.HCENTER);
            }
            y -= 22;
        }
        graphics.setColor(16711680);
        graphics.drawString("迷题初探", screenWidth / 2, y + 1, Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(16776960);
        graphics.drawString("迷题初探", (screenWidth / 2) + 1, (y + 1) + 1, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Draws the five-line list of screen 99 from the bottom up: the fixed last line at 161,
     * modeNames[1] to [3] at 139, 117 and 95 gated by levelDone[2], [1] and [0], then the fixed
     * first line at 73. Top to bottom this matches menuItem 1 to 5, arrow rows 75 to 163, and the
     * levelDone[menuItem - 2] checks.
     */
    public final void drawRetryMenu(Graphics graphics) {
        GameScreen.fadeTimer = 1;
        screenId = 99;
        int y = 160;
        graphics.setColor(16711680);
        graphics.drawString("重新体验", screenWidth / 2, 161, Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(16776960);
        graphics.drawString("重新体验", (screenWidth / 2) + 1, 162, Graphics.TOP | Graphics.HCENTER);
        y -= 22;
        int nameIndex = 1;
        for (int i = 0; i < levelDone.length && nameIndex < TextResources.modeNames.length - 1; i++, nameIndex++) {
            String str = TextResources.modeNames[nameIndex];
            if (levelDone[2 - i] == 0) {
                graphics.setColor(192, 192, 192);
                graphics.drawString(str, screenWidth / 2, y + 1, Graphics.TOP | Graphics.HCENTER);
                graphics.setColor(128, 128, 128);
                graphics.drawString(str, (screenWidth / 2) + 1, (y + 1) + 1, Graphics.TOP | Graphics.HCENTER);
            } else {
                graphics.setColor(16711680);
                graphics.drawString(str, screenWidth / 2, y + 1, Graphics.TOP | Graphics.HCENTER);
                graphics.setColor(16776960);
                graphics.drawString(str, (screenWidth / 2) + 1, (y + 1) + 1, Graphics.TOP | Graphics.HCENTER);
            }
            y -= 22;
        }
        graphics.setColor(16711680);
        graphics.drawString("简单模式", screenWidth / 2, y + 1, Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(16776960);
        graphics.drawString("简单模式", (screenWidth / 2) + 1, (y + 1) + 1, Graphics.TOP | Graphics.HCENTER);
    }

    public final void handleScreenKeys(Graphics graphics) {
        switch (screenId) {
            // Screen 96 lasts one key frame: key 9 resets all progress through initDefaults and
            // returns to node 1, key 10 only returns, and screenId goes back to -1 for any key.
            // While currentIndex stays at 32 or 33, paintScreen sets 96 again on the next frame.
            case 96:
                switch (keyCode) {
                    case 9:
                        initDefaults();
                        buildPath(0);
                        currentIndex = 1;
                        keyState = 3;
                        keyCode = -1;
                        break;
                    case 10:
                        currentIndex = 1;
                        keyState = 3;
                        keyCode = -1;
                        break;
                }
                screenId = -1;
                return;
            case 97:
                updateMainMenu(graphics);
                return;
            case 98:
                updateSubMenu(graphics);
                return;
            case 99:
                updateLevelMenu(graphics);
                return;
            default:
        }
    }

    /**
     * Keys for screen 97: 3 and 7 cycle optionItem between 1 and 2, 9 starts the chosen difficulty
     * and 10 goes back. The game mode follows the flag set on screen 98; if both are set, the
     * modeTwoSet branch runs last and decides.
     */
    public final void updateMainMenu(Graphics graphics) {
        switch (keyCode) {
            case 3:
                optionItem--;
                if (optionItem < 1) {
                    optionItem = 2;
                }
                keyState = 3;
                keyCode = -1;
                return;
            case 7:
                optionItem++;
                if (optionItem > 2) {
                    optionItem = 1;
                }
                keyState = 3;
                keyCode = -1;
                return;
            case 9:
                switch (optionItem) {
                    case 1:
                        if (modeOneSet) {
                            GameCanvas.difficulty = 0;
                            GameCanvas.gameMode = 2;
                            nextScreen = 4;
                        }
                        if (modeTwoSet) {
                            GameCanvas.difficulty = 0;
                            GameCanvas.gameMode = 1;
                            nextScreen = 3;
                            break;
                        }
                        break;
                    // Item 2 needs the matching modeUnlocked flag; otherwise locked starts the
                    // screen-97 dialog, whose confirmation sets that flag.
                    case 2:
                        if (modeOneSet) {
                            if (modeUnlocked[0] == 1) {
                                GameCanvas.difficulty = 1;
                                GameCanvas.gameMode = 2;
                                nextScreen = 4;
                            } else {
                                locked = true;
                            }
                        }
                        if (modeTwoSet) {
                            if (modeUnlocked[1] == 1) {
                                GameCanvas.difficulty = 1;
                                GameCanvas.gameMode = 1;
                                nextScreen = 3;
                                break;
                            }
                            locked = true;
                            break;
                        }
                        break;
                }
                keyState = 3;
                keyCode = -1;
                return;
            case 10:
                // currentIndex 11 makes the next paint draw screen 98, which sets screenId to 98.
                currentIndex = 11;
                modeOneSet = false;
                modeTwoSet = false;
                keyState = 1;
                scrollOffset = -1;
                return;
            default:
        }
    }

    /**
     * Keys for screen 98 with subMenuItem 1 to 3. Item 1 moves to node 13, whose drawing opens
     * screen 99. Items 2 and 3 set their mode flag, then move to node 18 (screen 97) when their
     * modeDone entry is 1, or set locked for the screen-98 dialog otherwise.
     */
    public final void updateSubMenu(Graphics graphics) {
        switch (keyCode) {
            case 3:
                subMenuItem--;
                if (subMenuItem < 1) {
                    subMenuItem = 3;
                }
                keyState = 3;
                keyCode = -1;
                return;
            case 7:
                subMenuItem++;
                if (subMenuItem > 3) {
                    subMenuItem = 1;
                }
                keyState = 3;
                keyCode = -1;
                return;
            case 9:
                switch (subMenuItem) {
                    case 1:
                        currentIndex = 13;
                        break;
                    case 2:
                        modeTwoSet = true;
                        if (modeDone[0] == 1) {
                            currentIndex = 18;
                            break;
                        }
                        locked = true;
                        break;
                    case 3:
                        modeOneSet = true;
                        if (modeDone[1] == 1) {
                            currentIndex = 18;
                            break;
                        }
                        locked = true;
                        break;
                }
                keyState = 3;
                keyCode = -1;
                return;
            case 10:
                currentIndex = 1;
                modeOneSet = false;
                modeTwoSet = false;
                // Back here clears screenId itself because node 1 draws a plain list and owns no
                // fixed screen.
                screenId = -1;
                keyState = 1;
                scrollOffset = -1;
                return;
            default:
        }
    }

    /**
     * Keys for screen 99 with menuItem 1 to 5. Items 1 and 5 act at once. Items 2 to 4 first call
     * GameCanvas.loadRecordStore and start difficulties 1 to 3 with the same-numbered nextLevels
     * and levelAttempts slots only if levelDone[menuItem - 2] is 1; otherwise they lock for the
     * screen-99 dialog.
     */
    public final void updateLevelMenu(Graphics graphics) {
        switch (keyCode) {
            case 3:
                menuItem--;
                if (menuItem < 1) {
                    menuItem = 5;
                }
                keyState = 3;
                keyCode = -1;
                return;
            case 7:
                menuItem++;
                if (menuItem > 5) {
                    menuItem = 1;
                }
                keyState = 3;
                keyCode = -1;
                return;
            case 9:
                if (menuItem == 1) {
                    GameCanvas.difficulty = 0;
                    GameCanvas.gameMode = 0;
                    GameCanvas.levelNumber = GameCanvas.nextLevels[0];
                    GameCanvas.attemptNumber = GameCanvas.levelAttempts[0];
                    nextScreen = 6;
                } else if (menuItem == 5) {
                    GameCanvas.gameMode = 0;
                    nextScreen = 11;
                } else {
                    GameCanvas.loadRecordStore();
                    switch (menuItem) {
                        case 2:
                            if (levelDone[0] == 1) {
                                GameCanvas.difficulty = 1;
                                GameCanvas.gameMode = 0;
                                GameCanvas.levelNumber = GameCanvas.nextLevels[1];
                                GameCanvas.attemptNumber = GameCanvas.levelAttempts[1];
                                nextScreen = 6;
                                break;
                            }
                            locked = true;
                            break;
                        case 3:
                            if (levelDone[1] == 1) {
                                GameCanvas.difficulty = 2;
                                GameCanvas.gameMode = 0;
                                GameCanvas.levelNumber = GameCanvas.nextLevels[2];
                                GameCanvas.attemptNumber = GameCanvas.levelAttempts[2];
                                nextScreen = 6;
                                break;
                            }
                            locked = true;
                            break;
                        case 4:
                            if (levelDone[2] == 1) {
                                GameCanvas.difficulty = 3;
                                GameCanvas.gameMode = 0;
                                GameCanvas.levelNumber = GameCanvas.nextLevels[3];
                                GameCanvas.attemptNumber = GameCanvas.levelAttempts[3];
                                nextScreen = 6;
                                break;
                            }
                            locked = true;
                            break;
                    }
                }
                keyState = 3;
                keyCode = -1;
                return;
            case 10:
                currentIndex = 11;
                keyState = 1;
                scrollOffset = -1;
                return;
            default:
        }
    }

    /**
     * Drives the dialog for screenId while locked. It is built on the first frame, kept in dialog,
     * then polled and painted each frame with the static confirm and cancel flags. Result -1
     * releases the lock unchanged; result 1 also sets the unlock flag for the choice that locked
     * and calls GameCanvas.saveRecordStore. Other results keep the dialog open. Both outcomes set
     * currentIndex to the node that reopens the same fixed screen.
     */
    public final void updateDialog(Graphics graphics) {
        switch (screenId) {
            case 97: {
                if (dialog == null) {
                    dialog = SmsSender.getInstance();
                    dialog.prepare("10000000",new StringBuffer().append("APP_ID ").append(ItsMrPants.smsChannel).append(ItsMrPants.smsGameId).append(" IF12").toString());
                    String[] strArr = {"更多的乐趣都隐藏", "在新的模式中哦，", "试试吧！开启新的", "模式。", "1.5元！"};
                    dialog.setLines(strArr, 220, "取消", "确定");
                }
                byte poll=dialog.update(dialogConfirmed, dialogCancelled, dialogConfirmed || dialogCancelled);
                // The clip is set to the scene's full clip area before the dialog paints.
                graphics.setClip(0, 0, GameScene.clipWidth, GameScene.clipHeight);
                dialog.paint(graphics, GameScene.clipWidth, GameScene.clipHeight);
                switch (poll) {
                    case (byte) -1:
                        dialogConfirmed = false;
                        dialogCancelled = false;
                        locked = false;
                        screenId = returnScreen;
                        currentIndex = 18;
                        dialog = null;
                        return;
                    case (byte) 1:
                        dialogConfirmed = false;
                        dialogCancelled = false;
                        // If both flags are set, both unlock entries are written.
                        if (modeOneSet) {
                            modeUnlocked[0] = (byte) 1;
                        }
                        if (modeTwoSet) {
                            modeUnlocked[1] = (byte) 1;
                        }
                        GameCanvas.saveRecordStore();
                        locked = false;
                        screenId = returnScreen;
                        currentIndex = 18;
                        dialog = null;
                        return;
                    default:
                }
                return;
            }
            case 98: {
                if (dialog == null) {
                    dialog = SmsSender.getInstance();
                    dialog.prepare("10000000",new StringBuffer().append("APP_ID ").append(ItsMrPants.smsChannel).append(ItsMrPants.smsGameId).append(" IF12").toString());
                    String[] strArr = {"更多的游戏方式，", "将带给你更加紧张", "刺激的感觉，试试", "新的游戏方式吧。", "1.5元！"};
                    dialog.setLines(strArr, 220, "取消", "确定");
                }
                byte poll=dialog.update(dialogConfirmed, dialogCancelled, dialogConfirmed || dialogCancelled);
                graphics.setClip(0, 0, GameScene.clipWidth, GameScene.clipHeight);
                dialog.paint(graphics, GameScene.clipWidth, GameScene.clipHeight);
                switch (poll) {
                    case (byte) -1:
                        dialogConfirmed = false;
                        dialogCancelled = false;
                        locked = false;
                        screenId = returnScreen;
                        currentIndex = 11;
                        dialog = null;
                        return;
                    case (byte) 1:
                        dialogConfirmed = false;
                        dialogCancelled = false;
                        // Only items 2 and 3 of screen 98 set locked, so the index here is 0 or 1.
                        modeDone[subMenuItem - 2] = (byte) 1;
                        GameCanvas.saveRecordStore();
                        locked = false;
                        screenId = returnScreen;
                        currentIndex = 11;
                        dialog = null;
                        return;
                    default:
                }
                return;
            }
            case 99: {
                if (dialog == null) {
                    dialog = SmsSender.getInstance();
                    dialog.prepare("10000000",new StringBuffer("APP_ID ").append(ItsMrPants.smsChannel).append(ItsMrPants.smsGameId).append(" IF12").toString());
                    String[] strArr = {"更多的乐趣都隐藏", "在新的模式中哦，", "试试吧！开启新的", "模式。", "1.5元！"};
                    dialog.setLines(strArr, 220, "取消", "确定");
                }
                byte poll=dialog.update(dialogConfirmed, dialogCancelled, dialogConfirmed || dialogCancelled);
                graphics.setClip(0, 0, GameScene.clipWidth, GameScene.clipHeight);
                dialog.paint(graphics, GameScene.clipWidth, GameScene.clipHeight);
                switch (poll) {
                    case (byte) -1:
                        dialogConfirmed = false;
                        dialogCancelled = false;
                        locked = false;
                        screenId = returnScreen;
                        currentIndex = 13;
                        dialog = null;
                        return;
                    case (byte) 1:
                        dialogConfirmed = false;
                        dialogCancelled = false;
                        // Only items 2 to 4 of screen 99 set locked, so the index here is 0 to 2.
                        levelDone[menuItem - 2] = (byte) 1;
                        GameCanvas.saveRecordStore();
                        locked = false;
                        screenId = returnScreen;
                        currentIndex = 13;
                        dialog = null;
                        return;
                    default:
                }
                return;
            }
            default:
        }
    }

    /**
     * Moves the arrow row with wraparound. handleScreenKeys consumes the same key afterwards, so
     * arrow and item index change together.
     */
    public final void drawMenuArrows(Graphics graphics) {
        switch (keyCode) {
            case 3:
                switch (screenId) {
                    case 97:
                        levelY -= 22;
                        // Each press moves one 22-pixel row, and each screen wraps at its own
                        // limits: 97 between 97 and 119, 98 between 97 and 141, 99 between 75 and
                        // 163. E.g. key 3 at menuY 75 gives 53, which wraps to 163.
                        if (levelY < 97) {
                            levelY = 119;
                        }
                        break;
                    case 98:
                        modeY -= 22;
                        if (modeY < 97) {
                            modeY = 141;
                        }
                        break;
                    case 99:
                        menuY -= 22;
                        if (menuY < 75) {
                            menuY = 163;
                        }
                        break;
                }
                break;
            case 7:
                switch (screenId) {
                    case 97:
                        levelY += 22;
                        if (levelY > 119) {
                            levelY = 97;
                        }
                        break;
                    case 98:
                        modeY += 22;
                        if (modeY > 141) {
                            modeY = 97;
                        }
                        break;
                    case 99:
                        menuY += 22;
                        if (menuY > 163) {
                            menuY = 75;
                        }
                        break;
                }
                break;
            default:
                break;
        }
        switch (screenId) {
            case 96:
                // Screen 96 has a single fixed arrow row.
                cursorY = 113;
                break;
            case 97:
                cursorY = levelY;
                break;
            case 98:
                cursorY = modeY;
                break;
            case 99:
                cursorY = menuY;
                break;
        }
        // Drawn 30 pixels in from each edge like the list arrows, but at cursorY directly, without
        // centring on arrowHeight.
        ResourceLoader.drawRegionClipped(graphics, arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 0, 30, cursorY, Graphics.TOP | Graphics.LEFT);
        ResourceLoader.drawRegionClipped(graphics, arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 0, (screenWidth - 30) - arrowImage.getWidth(), cursorY, Graphics.TOP | Graphics.LEFT);
    }
}
