/*
 * Runs a nested menu screen: the menu tree is parsed from two raw resources into parallel flag,
 * link and name arrays, and the up, down, select and back keys move through it. During loading,
 * update is called repeatedly and does one step per call. After that, paint draws the visible
 * siblings of the current item through layoutScroll and drawItemList, and sends keys to
 * moveCursor, selectItem or buildPath. When the current item reaches certain indices, a fixed page
 * is drawn instead and screenState hands keys to updateMainMenu, updateModeMenu or
 * updateStageMenu; a locked entry there opens a confirm dialog that can set unlock flags.
 * saveState writes hidden and selected items, the current item and play statistics into
 * GameBase.saveData, and restoreState reads them back.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PuzzleMenuScreen extends GameBase {
	/**
	 * Index of the highlighted item in the item arrays; every key handler and buildPath update it,
	 * and layoutScroll derives the visible list from it.
	 */
	private int currentItem;
	public static int lastItem;
	/**
	 * Ancestors of the current item after buildPath: entry 0 holds the root 0 and entry pathLength
	 * holds the nearest parent, so five bytes allow four ancestors below the root.
	 */
	private byte[] pathBuffer;
	/**
	 * Number of ancestors below the root; 0 means the current item sits in the top-level group.
	 */
	private int pathLength;
	public int arrowHeight;

	private int itemCount;
	/**
	 * Bit flags per item: 0x80 last in its sibling group, 0x40 leaf whose link is an action code,
	 * 0x20 selected, 0x10 parent of a multi-select group, 0x08 parent of a single-choice group,
	 * 0x04 hidden.
	 */
	private byte[] itemFlags;
	/**
	 * For an item without 0x40, the index of its first child; with 0x40, the action code that
	 * selectItem switches on.
	 */
	private byte[] itemLinks;
	private String[] itemNames;
	/**
	 * Visible siblings of the current item in order, rebuilt by layoutScroll on every frame;
	 * chainIndex is the current item's position in it.
	 */
	private byte[] chainItems;
	private int chainLength;
	private int chainIndex;
	/**
	 * Rows that fit the list area, forced odd so that one row sits exactly in the middle.
	 */
	private int visibleCount;
	/**
	 * Pixel offset of the cursor row below the list top at y 10; -1 asks drawItemList to jump
	 * straight to targetScroll instead of sliding.
	 */
	private int scrollOffset;
	private int targetScroll;
	/**
	 * One-frame row shift of +8 or -8, set by moveCursor when the rows scroll under a fixed
	 * cursor; drawItemList applies it once and then clears it.
	 */
	private int scrollStep;
	/**
	 * paint draws nothing until updateTransition has raised this to 2; it stops at 3.
	 */
	int stage = 0;

	/**
	 * -1 while the item list handles keys; 96 to 99 choose which fixed page drawScreen and
	 * drawScrollingCursor handle, and the drawing routines for the current item set them.
	 */
	public static int screenState = -1;
	/**
	 * Copied into screenState when the dialog closes.
	 */
	public static int returnState = 0;

	/**
	 * Next loading step for update; each call runs one step and advances it.
	 */
	int initStep = 0;

	/**
	 * Raw menu script, held only during loading and dropped in step 10.
	 */
	byte[] scriptData;
	int scriptLength;
	int scriptPos;

	byte[] textData;

	/**
	 * Cursor y for page 99, moved in 22-pixel steps alongside menuIndex3, so it equals 75 + 22 *
	 * (menuIndex3 - 1) and runs from 75 to 163.
	 */
	int menuY3 = 75;

	int cursorY = 0; // on-screen y of the cursor
	boolean centered = false;

	/**
	 * Which of the two modes was picked on page 98; decides which modeCleared entry page 97 checks
	 * and which entry the dialog sets.
	 */
	public static boolean modeOneSelected = false;
	public static boolean modeTwoSelected = false;

	/**
	 * Unlock flags holding 0 or 1, set to 1 by confirming the dialog: page 99 checks
	 * stageUnlocked, page 98 modeUnlocked and page 97 modeCleared.
	 */
	public static byte[] stageUnlocked = new byte[3];
	public static byte[] modeUnlocked = new byte[2];
	public static byte[] modeCleared = new byte[2];

	public Image arrowImage;
	public Image backgroundImage;
	/**
	 * Selected entry on pages 99, 98 and 97, counted from 1 at the top; each wraps at both ends.
	 */
	int menuIndex3 = 1;
	int menuIndex2 = 1;
	int menuIndex1 = 1;
	/**
	 * Cursor y values for pages 98 and 97, moved in 22-pixel steps together with menuIndex2 and
	 * menuIndex1.
	 */
	int menuY2 = 97;
	int menuY1 = 97;

	/**
	 * Dialog shown while showLockNotice is set; it is built on first use and dropped once it
	 * returns a result, so the next notice starts fresh.
	 */
	SmsSender dialog;
	/**
	 * Inputs to the dialog's update; cleared whenever the dialog closes.
	 */
	public static boolean confirmPressed;
	public static boolean cancelPressed;

	/**
	 * While set, drawItemList shows only the dialog and discards key codes.
	 */
	public boolean showLockNotice = false;

	/**
	 * Runs one loading step per call and returns -2 while steps remain; once initStep has passed
	 * step 10 the default branch returns -1. The key code is cleared on every call, so presses
	 * made during loading are dropped.
	 */
	public final int update() {
		switch (initStep) {
		case 0:
			// Step 0 only requests garbage collection before any resource is loaded.
			System.gc();
			break;

		case 1:
			GameBase.keyState = 1;
			GameScene.paused = false;
			// Resource 33 is the menu script parsed in steps 2 and 3; resource 34 is the text that
			// extractField reads item names from.
			scriptData = ResourceLoader.loadRaw(33);

			scriptLength = scriptData.length;
			break;

		case 2:
			scriptPos = 0;

			textData = ResourceLoader.loadRaw(34);

			// The last four bytes of the script are left out of the count, and countNodes starts
			// from 1, so item 0 is the implicit root.
			itemCount = countNodes(scriptData, scriptLength - 4);
			itemNames = new String[itemCount];
			itemFlags = new byte[itemCount];
			itemLinks = new byte[itemCount];

			// The root is the only item in its group (0x80), and its children start at item 1.
			itemLinks[0] = 1;
			itemFlags[0] = (byte) 0x80;

			// Parsing starts after the three-byte script header, matching countNodes.
			scriptPos = 3;

			break;

		case 3: {
			// nodeIndex counts script nodes consumed and itemIndex is the next free item slot;
			// slot 0 is the root filled in step 2.
			int nodeIndex = 0;
			int itemIndex = 1;

			while (nodeIndex < itemCount) {
				switch (scriptData[scriptPos]) {

				// An opcode 0 record is four bytes long; it advances nodeIndex but creates no
				// item.
				case 0:
					nodeIndex++;
					scriptPos += 4;
					break;

				// Opcode 1 is a submenu. The high nibble of the next byte is the entry count, and
				// after the three-byte header each entry takes three bytes: a text index and the
				// big-endian script offset of its target. Example: a header of 1, 0x30 declares
				// three entries spanning nine bytes.
				case 1: {
					int count = (scriptData[scriptPos + 1] & 0xFF) >> 4;
					scriptPos += 3;

					for (int i = 0; i < count; i++) {
						itemNames[itemIndex] = extractField(textData, scriptData[scriptPos]);

						// Marks the last entry of the group so that sibling walks stop there.
						if (i == count - 1) {
							itemFlags[itemIndex] = (byte) 0x80;
						} else {
							itemFlags[itemIndex] = 0;
						}

						// Big-endian 16-bit offset; for example, bytes 0x01 and 0x2C give 300.
						int targetPos = ((scriptData[scriptPos + 1] & 0xFF) << 8) + (scriptData[scriptPos + 2] & 0xFF);

						// If the target is an opcode 0 record, this entry becomes a leaf whose
						// link is that record's second byte, an action code. Any other target is a
						// submenu whose first child index equals the number of items declared
						// before that offset.
						if (scriptData[targetPos] == 0) {
							itemFlags[itemIndex] |= 0x40;
							itemLinks[itemIndex] = scriptData[targetPos + 1];
						} else {
							itemLinks[itemIndex] = countNodes(scriptData, targetPos);
						}

						itemIndex++;
						scriptPos += 3;
					}

					nodeIndex++;
					break;
				}

				// Opcodes 2 and 3 are option groups with one-byte entries holding only a text
				// index. The parent is the item whose link points at the group's first slot, and
				// it is flagged single-choice for 2 or multi-select for 3.
				case 2:
				case 3: {
					int parentIndex = 0;
					for (int i = 0; i < itemIndex; i++) {
						if (itemLinks[i] == itemIndex) {
							parentIndex = i;
						}
					}

					int count = (scriptData[scriptPos + 1] & 0xFF) >> 4;

					if (scriptData[scriptPos] == 2) {
						itemFlags[parentIndex] |= 0x08;
					} else {
						itemFlags[parentIndex] |= 0x10;
					}

					scriptPos += 3;

					for (int i = 0; i < count; i++) {
						itemNames[itemIndex] = extractField(textData, scriptData[scriptPos]);

						// Options are leaves with link 0, so selecting one goes through the group
						// handling in selectItem instead of an action code.
						if (i == count - 1) {
							itemFlags[itemIndex] = (byte) 0xC0;
						} else {
							itemFlags[itemIndex] = 0x40;
						}

						itemLinks[itemIndex] = 0;

						itemIndex++;
						scriptPos++;
					}

					nodeIndex += (count + 1);
					break;
				}

				default:
					break;
				}
			}

			// This step returns directly, so it repeats the common tail of advancing initStep and
			// clearing the key code.
			initStep++;
			GameBase.keyCode = -1;
			return -2;
		}

		case 4:
			// Sized for buildPath: the root plus up to four ancestors.
			pathBuffer = new byte[5];
			GameCanvas.getCurrentScene().load(GameBase.saveData);

			// Save byte 299 is written as 1 by saveState. With 0, the default hidden set stays and
			// the first visible top-level item is chosen; with 1 or 2, restoreState then replaces
			// that with the saved flags.
			switch (GameBase.saveData[299]) {
			case 0:
				hideInitialItems();
				selectFirstVisible();
				break;

			case 1:
				hideInitialItems();
				selectFirstVisible();
				restoreState();
				break;

			case 2:
				hideInitialItems();
				selectFirstVisible();
				restoreState();
				break;
			}

			// Cleared after restoreState has read it, so choosing the first item over the saved
			// one applies to this load only.
			GameCanvas.actionFlag = false;

			// Forces item 4 to be a leaf with action 25, whatever the script said, so selecting it
			// sets nextScreen to 2.
			itemFlags[4] = 0x40;
			itemLinks[4] = 25;

			// Makes the first frame place the cursor on its target without sliding.
			scrollOffset = -1;

			break;

		case 5:
			arrowImage = ResourceLoader.loadImage(41); // cursor sprite
			// arrowHeight is used to centre the cursor sprite on its row in drawItemList.
			arrowHeight = arrowImage.getHeight();
			arrowImage.getWidth();

			backgroundImage = ResourceLoader.loadImage(48); // game logo
			break;

		case 6:
			break;

		case 7:
			break;

		case 8:
			loadRecords(16);
			break;

		case 9:
			GameBase.loadTile(16, 65);
			Layout.softkeyWidth = GameBase.images[16].getWidth();
			Layout.softkeyHeight = GameBase.images[16].getHeight();
			GameCanvas.flags = 3;
			break;

		case 10:
			// The parsed arrays hold everything needed from here on, so the raw script and text
			// are released; saveState then records the starting state and marks the save with 1.
			scriptData = null;
			textData = null;
			saveState();
			break;

		default:
			initStep++;
			GameBase.keyCode = -1;
			return -1;
		}

		initStep++;
		GameBase.keyCode = -1;
		return -2;
	}

	/**
	 * Loads GameBase.saveData from the current scene and then overwrites the menu part and the
	 * statistics; dispose writes the buffer back. Layout: 288-293 hold hidden items, 294-297
	 * selected items, 298 the current item, 299 the value 1, and 148-230 the statistics.
	 */
	public final void saveState() {
		byte[] data;
		GameCanvas.getCurrentScene().load(data = GameBase.saveData);

		int hiddenIndex = 0;
		int selectedIndex = 0;

		// Clears all ten slots so that entries from an earlier save don't survive; restoreState
		// treats 0 as an empty slot, so item 0 cannot be recorded.
		for (int j = 0; j < 10; j++) {
			data[288 + j] = 0;
		}

		for (int j = 0; j < itemCount; j++) {
			if ((itemFlags[j] & 0x04) != 0) {
				// Only the first six hidden and the first four selected items, by index, fit;
				// later ones are dropped without notice.
				if (hiddenIndex < 6) {

					data[288 + hiddenIndex] = (byte) j;
					hiddenIndex++;
				}
			}
			if ((itemFlags[j] & 0x20) != 0) {
				if (selectedIndex < 4) {

					data[294 + selectedIndex] = (byte) j;
					selectedIndex++;

				}
			}

		}

		data[298] = (byte) currentItem;
		GameBase.saveData[299] = 1;

		// Each call stores a value at the given offset with the given width in bytes, 1 or 4.
		// restoreState and resetDefaults use the same offsets and widths, so all three lists must
		// change together.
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

		GameBase.writeSaveValue(213, 1, GameCanvas.unitType);

	}

	/**
	 * Releases the images, then saveState fills the save buffer and the buffer is written to the
	 * current scene before the item names are released.
	 */
	public final void dispose() {
		GameCanvas.flags = 0;
		super.dispose();
		arrowImage = null;
		backgroundImage = null;
		saveState();
		GameCanvas.getCurrentScene().save(GameBase.saveData);
		for (int i = 0; i < itemNames.length; i++) {
			itemNames[i] = null;

		}

		itemNames = null;
	}

	// Counts the nodes and branches up to end
	public final byte countNodes(byte[] data, int end) {
		// The result is 1 for the root plus each submenu entry and option found before end; opcode
		// 0 records add nothing. end must fall on a record boundary, because the walk stops only
		// on equality. Example: after the header, bytes 1, 0x20 give 1 + 2 = 3 and move i by 3 + 2
		// * 3 = 9. The result is a byte, so the tree must hold fewer than 128 items.
		byte nodeCount = 1;
		int i = 3;
		while (i != end) {
			switch (data[i]) {
			case 0:
				i += 4;
				break;
			case 1:
				int count = (data[i + 1] & 0xFF) >> 4;
				nodeCount += count;
				i += 3 + count * 3;
				break;
			case 2:
			case 3:
				nodeCount += (data[i + 1] & 0xFF) >> 4;
				i += 3 + ((data[i + 1] & 0xFF) >> 4);
				break;
			}
		}

		return nodeCount;
	}

	public final void hideInitialItems() {
		// Hides six fixed items before any save is applied; resetDefaults hides the same set and
		// also records it in the save slots.
		itemFlags[12] |= 0x04;
		itemFlags[5] |= 0x04;
		itemFlags[15] |= 0x04;
		itemFlags[16] |= 0x04;
		itemFlags[20] |= 0x04;
		itemFlags[23] |= 0x04;
	}

	public final void paint(Graphics graphics) {

		// stage rises through updateTransition; below 2 nothing is drawn.
		if (stage < 2) {
			return;
		}

		drawItemList(graphics);

		// In list mode, keys go to the tree navigation below. On a page, drawItemList has already
		// moved that page's cursor and drawScreen handles the rest.
		if (screenState < 0) {
			switch (GameBase.keyCode) {
			case 3:
			case 7:
				moveCursor(GameBase.keyCode);
				GameBase.keyState = 3;
				GameBase.keyCode = -1;
				break;

			case 9:
				selectItem();
				GameBase.keyState = 3;
				GameBase.keyCode = -1;
				break;

			// Back moves to the nearest parent, pathBuffer[pathLength], or at the top level to the
			// last visible item of the group. Example: at item 13 with ancestors 11 and 1,
			// pathBuffer is 0, 1, 11 and back goes to 11.
			case 10:
				GameBase.keyState = 1;
				scrollOffset = -1;
				if (pathLength == 0) {
					buildPath(chainItems[chainLength - 1]);
				} else {
					buildPath(pathBuffer[pathLength]);
				}
				break;

			default:
				break;
			}
		} else {
			drawScreen(graphics);
		}
	}

	/**
	 * Draws the background, the rows and the cursor for one frame, after rebuilding the chain
	 * through layoutScroll, and advances the cursor slide. Some current-item indices draw a fixed
	 * page instead and set screenState, which hands keys to drawScreen.
	 */
	public final void drawItemList(Graphics graphics) { // renders the list
		int drawY;
		int lineHeight = 16;
		int firstRow;
		int visibleCount;
		String itemText;

		// While the lock notice is open the list is not drawn and key codes are discarded, so
		// nothing behind the dialog reacts.
		if (showLockNotice) {
			GameBase.keyCode = -1;
			updateDialog(graphics);
			return;
		}

		SmsSender.state = 0;

		// Both images arrive in loading step 5; until then nothing is drawn.
		if (backgroundImage == null) {
			return;
		}

		if (arrowImage == null) {
			return;
		}

		int screenWidth = GameBase.screenWidth;
		int screenHeight = GameBase.screenHeight;
		graphics.setClip(0, 0, screenWidth, screenHeight);

		// Centres the background; the shift applies after the subtraction, so a 240-wide screen
		// and a 176-wide image give x 32.
		int backgroundX = GameBase.screenWidth - backgroundImage.getWidth() >> 1;

		int centerY = GameBase.screenHeight - backgroundImage.getHeight() >> 1;

		byte remainingHeight = 0;

		int backgroundY = remainingHeight + centerY;

		ResourceLoader.drawRegionClipped(graphics, backgroundImage, 0, 0,
				backgroundImage.getWidth(), backgroundImage.getHeight(), 0,
				backgroundX, backgroundY, Graphics.TOP | Graphics.LEFT);
		// The list area starts 10 pixels down and rows are 16 pixels high, matching the constants
		// in layoutScroll and moveCursor.
		int spaceDown = 10;
		int listHeight = screenHeight - spaceDown;

		layoutScroll(listHeight);
		visibleCount = this.visibleCount;

		// When every visible sibling fits, the block is centred vertically: with listHeight 310
		// and 5 items, drawY is 10 + (310 - 80) / 2 = 125. Otherwise the window of rows is centred
		// on chainIndex and clamped at both ends.
		if (chainLength <= visibleCount) {
			drawY = 10 + (listHeight - chainLength * lineHeight >> 1);
			firstRow = 0;
			visibleCount = chainLength;
		} else {
			drawY = 10;
			firstRow = chainIndex - visibleCount / 2;
			if (firstRow < 0) {
				firstRow = 0;
			} else if (firstRow > chainLength - visibleCount) {
				firstRow = chainLength - visibleCount;
			}
			// During a one-frame scroll, an extra row is drawn at the edge the rows move away
			// from, so the shifted rows leave no gap.
			if (scrollStep < 0) {
				firstRow--;
				visibleCount++;
			} else if (scrollStep > 0) {
				drawY -= lineHeight;
				visibleCount++;
			}
		}
		// Applies the one-frame shift; the cursor code below clears scrollStep, so the shift lasts
		// a single frame.
		drawY += scrollStep;

		if (findParent(currentItem) == 32) {
			for (int i = 0; i < 5; i++) {
				refreshItem(23 + i);
			}
		}

		// Snaps to the target after a jump so that the cursor does not slide across the screen.
		if (scrollOffset == -1) {
			scrollOffset = targetScroll;
		}
		// compute the initial scroll index
		int scrollItemIndex = firstRow;
		int rowsLeft = visibleCount;
		int rowY = drawY;

		while (rowsLeft > 0) {
			if (rowY >= 10 + scrollOffset) {
				String selectedItem = getItemName(
						chainItems[scrollItemIndex]);

				int selectedItemLength = selectedItem.length();

				break;
			}

			rowY += lineHeight;
			rowsLeft--;
			scrollItemIndex++;
		}

		centered = false;

		// Rows are counted down, so the top row uses the highest label index: with three rows, the
		// top row shows entry 2 and the bottom row entry 0.
		while (visibleCount > 0) {
			lastItem = currentItem;

			System.out.println("CurrentItem : " + currentItem);
			// Items 32 and 33 draw a fixed label and switch to page 96 on every frame, so that
			// page stays active until a key changes the current item.
			if (currentItem == 32 || currentItem == 33) {
				String string = "清除数据";
				int centerX = GameBase.screenWidth >> 1;
				int textY = 80;
				graphics.setColor(16711680);
				graphics.drawString(string, centerX, textY, Graphics.TOP | Graphics.HCENTER);
				graphics.setColor(16776960);
				graphics.drawString(string, centerX + 1, textY + 1, Graphics.TOP | Graphics.HCENTER);
				screenState = 96;
			}
			// The current item, not the row, picks what is drawn; the page routines set
			// screenState to 97, 98 or 99 and place their own labels.
			switch (currentItem) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 6:
			case 7:
			case 8:
				itemText = TextStrings.menuItems[visibleCount - 1];
				int textY;
				int centerX = GameBase.screenWidth >> 1;
				// Text sits two pixels above the row top. Each label is drawn in red and then in
				// yellow one pixel right and down, giving a shadow.
				textY = drawY + 1 + (0 - 3);
				graphics.setColor(16711680);
				graphics.drawString(itemText, centerX, textY, Graphics.TOP | Graphics.HCENTER);
				graphics.setColor(16776960);
				graphics.drawString(itemText, centerX + 1, textY + 1, Graphics.TOP | Graphics.HCENTER);
				break;
			case 9:
			case 10:
			case 11:
				drawStageList(graphics);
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
				itemText = TextStrings.helpSections[visibleCount - 1];
				centerX = GameBase.screenWidth >> 1;
				textY = drawY + 1 + (0 - 3);
				graphics.setColor(16711680);
				graphics.drawString(itemText, centerX, textY, Graphics.TOP | Graphics.HCENTER);
				graphics.setColor(16776960);
				graphics.drawString(itemText, centerX + 1, textY + 1, Graphics.TOP | Graphics.HCENTER);

				break;
			case 34:
			case 35:
				itemText = TextStrings.yesNo[visibleCount - 1];
				centerX = GameBase.screenWidth >> 1;
				textY = drawY + 1 + (0 - 3);
				graphics.setColor(16711680);
				graphics.drawString(itemText, centerX, textY, Graphics.TOP | Graphics.HCENTER);
				graphics.setColor(16776960);
				graphics.drawString(itemText, centerX + 1, textY + 1, Graphics.TOP | Graphics.HCENTER);

				break;
			case 38:
			case 39:
				itemText = TextStrings.noYes[visibleCount - 1];
				centerX = GameBase.screenWidth >> 1;
				textY = drawY + 1 + (0 - 3);
				graphics.setColor(16711680);
				graphics.drawString(itemText, centerX, textY, Graphics.TOP | Graphics.HCENTER);
				graphics.setColor(16776960);
				graphics.drawString(itemText, centerX + 1, textY + 1, Graphics.TOP | Graphics.HCENTER);

				break;

			}

			drawY += lineHeight;
			visibleCount--;

		}

		// drawCursor
		if (screenState < 0) {

			graphics.setClip(0, 0, screenWidth, screenHeight);
			int selectedItemLength = 0;
			// The cursor is centred on a row 10 pixels tall: its top is 10 + scrollOffset + 5 -
			// arrowHeight / 2. The right arrow, at screenWidth - 10 - width, mirrors the left one
			// at x 10.
			int cursorBase = 10 + scrollOffset;
			int cursorMid = cursorBase + 5;
			int cursorTop = cursorMid - (arrowHeight >> 1);
			cursorTop += selectedItemLength;

			ResourceLoader.drawRegionClipped(graphics, arrowImage, 0, 0, arrowImage.getWidth(),
					arrowImage.getHeight(), 0, 10, cursorTop, Graphics.TOP | Graphics.LEFT);

			ResourceLoader.drawRegionClipped(graphics, arrowImage, 0, 0, arrowImage.getWidth(),
					arrowImage.getHeight(), 0, GameBase.screenWidth + 20 - 30
							- arrowImage.getWidth(), cursorTop, Graphics.TOP | Graphics.LEFT);

			if (scrollStep != 0) {
				scrollStep = 0;
			}

			// slide to the final position
			if (scrollOffset != targetScroll) {
				// Targets change in 16-pixel steps, so moving 8 per frame lands exactly on the
				// target after two frames; moveCursor ignores keys until it does.
				if (scrollOffset > targetScroll) {
					scrollOffset -= 8;
				} else {
					scrollOffset += 8;
				}
			}
		}

		else {
			// On a page, drawScrollingCursor draws the cursor and also moves it for this frame's
			// up or down key, before drawScreen consumes that key.
			drawScrollingCursor(graphics);

		}

		graphics.setClip(0, 0, screenWidth, screenHeight);
		GameCanvas.copyFlags();
		GameCanvas.drawEdges(graphics);
	}

	public final void updateTransition() {
		// Each call raises stage by one until it reaches 3 and drops the pending key.
		if (stage != 3) {
			stage++;
			GameBase.keyState = 3;
			GameBase.keyCode = -1;
		}
	}

	// Collects the chain of parents and reverses it
	private void buildPath(int startItem) {
		// Example for item 13 under 11 under 1: the walk stores 11 and 1, then 0 at index 2;
		// reversing gives 0, 1, 11 with pathLength 2. The tree must be at most four levels deep
		// below the root to fit the five-byte buffer.
		int segmentCount = 0;

		int ancestor = startItem;
		while (true) {
			ancestor = findParent(ancestor);
			if (ancestor != 0) {
				pathBuffer[segmentCount++] = (byte) ancestor;
			} else {
				break;
			}
		}

		pathBuffer[segmentCount] = 0;
		int lastIndex = segmentCount;
		// Number of swaps needed to reverse indices 0 to lastIndex: one swap for lastIndex 2 and
		// two for lastIndex 3. The shift applies after the addition.
		int swapCount = (lastIndex % 2 == 0) ? lastIndex >> 1 : (1 + lastIndex >> 1);

		for (int i = 0; i < swapCount; i++) {
			byte temp = pathBuffer[i];
			pathBuffer[i] = pathBuffer[lastIndex - i];
			pathBuffer[lastIndex - i] = temp;
		}

		pathLength = segmentCount;
		// The current item is set last; callers such as drawScreen may overwrite it right
		// afterwards.
		currentItem = startItem;
	}

	private void selectFirstVisible() {
		// Starts at the root's first child and steps to the next index until it finds one that is
		// not hidden.
		int currentItem = itemLinks[0];

		while (isHidden(currentItem)) {
			currentItem++;
		}

		buildPath(currentItem);
	}

	// Checks the items before the given index
	private int findParent(int targetItem) {
		// Parents come before their children, so only lower indices are searched. For each item
		// with a positive link, the group is walked from that link to its last-sibling marker.
		// Leaves (0x40) are skipped because their link is an action code, not a child index.
		// Top-level items and items with no parent both return 0.
		for (int i = 0; i < targetItem; i++) {
			int child = itemLinks[i];

			if (child > 0) {
				while (true) {
					if (child == targetItem) {
						if ((itemFlags[i] & 0x40) == 0) {
							break;
						}
					}

					if (isLastSibling(child)) {
						break;
					}

					child++;
				}

				if (child == targetItem && (itemFlags[i] & 0x40) == 0) {
					return i;
				}
			}
		}

		return 0;
	}

	private int nextSibling(int currentItem) {
		// Moves to the next item in the same group and wraps from the last back to the first. From
		// the last item it steps back to the previous group's 0x80 marker and returns the index
		// after it. Example: for group 13 to 17, with 12 ending the group before, 17 gives 13.
		if (isLastSibling(currentItem)) {
			do {
				currentItem--;
			} while (!isLastSibling(currentItem));
		}

		return currentItem + 1;
	}

	private String getItemName(int itemIndex) {
		return itemNames[itemIndex];
	}

	private void moveCursor(int direction) {
		int halfVisible = visibleCount / 2;

		// Keys are ignored until a slide or a one-frame scroll has finished, so positions stay on
		// 16-pixel steps.
		if (scrollStep != 0 || scrollOffset != targetScroll) {
			return;
		}

		switch (direction) {

		// Up. Near either end of the list the cursor moves and the rows stay put; in the middle
		// the cursor stays and scrollStep shifts the rows down by one. layoutScroll recomputes
		// targetScroll from chainIndex on the next frame.
		case 3:
			if (chainIndex > 0) {
				if (chainIndex <= halfVisible
						|| chainIndex > chainLength - halfVisible - 1) { // scrolls up
					targetScroll -= 16;
				} else {
					scrollStep = 8;
				}
				chainIndex--;
			}
			break;
		case 7:
			if (chainIndex < chainLength - 1) {
				if (chainIndex < halfVisible
						|| chainIndex >= chainLength - halfVisible - 1) { // scrolls down
					targetScroll += 16;
				} else {
					scrollStep = -8;
				}
				chainIndex++;
			}
			break;
		default:
			break;
		}

		// chainItems is the list that layoutScroll built earlier in this paint call.
		currentItem = chainItems[chainIndex];
	}

	private boolean isSelected(int itemIndex) {
		return (itemFlags[itemIndex] & 0x20) != 0;
	}

	private void toggleSelected(int itemIndex) {
		// XOR flips the bit; callers test the bit first whenever they need a definite value.
		itemFlags[itemIndex] = (byte) (itemFlags[itemIndex] ^ 0x20);
	}

	private boolean isHidden(int itemIndex) {
		return (itemFlags[itemIndex] & 0x04) != 0;
	}

	private void toggleHidden(int itemIndex) {
		itemFlags[itemIndex] = (byte) (itemFlags[itemIndex] ^ 0x04);
	}

	private boolean isLastSibling(int itemIndex) {
		return (itemFlags[itemIndex] & 0x80) != 0;
	}

	private void refreshItem(int itemIndex) {
	}

	/**
	 * Puts the statistics back to their starting values and writes them at the same offsets as
	 * saveState. It also hides the default items, stores that hidden set in save slots 288-293 and
	 * saves the buffer to the current scene. Selected slots 294-297 and the current item at 298
	 * are left as they are.
	 */
	private void resetDefaults() {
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

		GameBase.writeSaveValue(213, 1, GameCanvas.unitType);

		// These are the same six items as in hideInitialItems; the slot order differs, but
		// restoreState applies the slots in any order.
		itemFlags[5] |= 0x04;
		itemFlags[12] |= 0x04;
		itemFlags[15] |= 0x04;
		itemFlags[16] |= 0x04;
		itemFlags[20] |= 0x04;
		itemFlags[23] |= 0x04;

		GameBase.saveData[293] = 5;
		GameBase.saveData[288] = 12;
		GameBase.saveData[290] = 15;
		GameBase.saveData[289] = 16;
		GameBase.saveData[291] = 20;
		GameBase.saveData[292] = 23;

		GameCanvas.getCurrentScene().save(GameBase.saveData);
	}

	/**
	 * Returns -1 after navigation or after toggling an option; otherwise it returns the leaf's
	 * action code after setting GameBase.nextScreen and the GameCanvas settings that the code
	 * needs. Setting scrollOffset to -1 makes the cursor jump to its new row.
	 */
	private int selectItem() {
		scrollOffset = -1;
		GameBase.keyState = 1;

		int childItem;

		// For an item that is not a leaf, this descends into the first visible child, trying the
		// siblings in order and wrapping; if all are hidden, nothing changes.
		if ((itemFlags[currentItem] & 0x40) == 0) {
			// Item 33 skips its first child when GameCanvas.unitType is 0 and lands on the one
			// after it.
			if (currentItem == 33) {
				if (GameCanvas.unitType == 0) {
					buildPath(itemLinks[currentItem] + 1);
				} else {
					buildPath(itemLinks[currentItem]);
				}
				return -1;
			}
			childItem = itemLinks[currentItem];

			int startChild = childItem;
			do {
				if (!isHidden(childItem)) {
					buildPath(childItem);
					return -1;
				}
			} while ((childItem = nextSibling(childItem)) != startChild);

			return -1;
		}

		int parentItem = findParent(currentItem);

		// Single-choice group: the first selected sibling is cleared and then the current option
		// is toggled. Choosing the option that is already on clears it and turns it back on, so it
		// stays selected.
		if ((itemFlags[parentItem] & 0x08) != 0) {

			// single choice: first clear the item already selected in the same group
			int siblingItem = itemLinks[parentItem];

			while (true) {
				if (isSelected(siblingItem)) {
					toggleSelected(siblingItem);
					break;
				}
				if (isLastSibling(siblingItem)) {
					break;
				}
				siblingItem = nextSibling(siblingItem);
			}

			toggleSelected(currentItem);
			return -1;
		}

		// Multi-select group: each option toggles on its own.
		if ((itemFlags[parentItem] & 0x10) != 0) {
			toggleSelected(currentItem);
			return -1;
		}

		// Other leaves dispatch on their action code. Codes 15 and 35 act like the back key, and
		// codes with no case change nothing but are still returned.
		switch (itemLinks[currentItem]) {
		case 1:
			GameBase.nextScreen = 10;
			break;

		case 4:
			GameBase.nextScreen = 8;
			break;

		case 5:
			GameCanvas.difficulty = 0;
			GameCanvas.gameMode = 2;
			GameBase.nextScreen = 4;
			break;

		case 6:
			GameCanvas.difficulty = 2;
			GameCanvas.gameMode = 2;
			GameBase.nextScreen = 4;
			break;

		case 7:
			GameCanvas.difficulty = 1;
			GameCanvas.gameMode = 2;
			GameBase.nextScreen = 4;
			break;

		case 10:
			GameCanvas.difficulty = 0;
			GameCanvas.gameMode = 0;
			GameCanvas.levelNumber = GameCanvas.nextLevels[0];
			GameCanvas.attemptNumber = GameCanvas.levelAttempts[0];
			GameBase.nextScreen = 6;

			break;

		case 11:
			GameCanvas.difficulty = 2;
			GameCanvas.gameMode = 0;
			GameCanvas.levelNumber = GameCanvas.nextLevels[2];
			GameCanvas.attemptNumber = GameCanvas.levelAttempts[2];
			GameBase.nextScreen = 6;
			break;

		case 12:
			GameCanvas.difficulty = 1;
			GameCanvas.gameMode = 0;
			GameCanvas.levelNumber = GameCanvas.nextLevels[1];
			GameCanvas.attemptNumber = GameCanvas.levelAttempts[1];
			GameBase.nextScreen = 6;
			break;

		case 13:
			GameCanvas.gameMode = 0;
			GameBase.nextScreen = 11;
			break;

		case 14:
			GameCanvas.difficulty = 3;
			GameCanvas.gameMode = 0;
			GameCanvas.levelNumber = GameCanvas.nextLevels[3];
			GameCanvas.attemptNumber = GameCanvas.levelAttempts[3];
			GameBase.nextScreen = 6;
			break;
		case 16:
			GameBase.nextScreen = 99;
			break;

		case 15:
		case 35:
			scrollOffset = -1;
			if (pathLength == 0) {
				buildPath(chainItems[chainLength - 1]);
			} else {
				buildPath(pathBuffer[pathLength]);
			}
			break;
		case 19:
			GameBase.nextScreen = 17;
			break;
		case 23:
			GameBase.nextScreen = 15;
			break;
		case 24:
			GameBase.nextScreen = 5;
			break;
		case 25:
			GameBase.nextScreen = 2;
			break;

		case 29:
			GameCanvas.difficulty = 0;
			GameCanvas.gameMode = 1;
			GameBase.nextScreen = 3;
			break;

		case 30:
			GameCanvas.difficulty = 2;
			GameCanvas.gameMode = 1;
			GameBase.nextScreen = 3;
			break;

		case 31:
			GameCanvas.difficulty = 1;
			GameCanvas.gameMode = 1;
			GameBase.nextScreen = 3;
			break;

		case 33:
			GameBase.nextScreen = 9;
			break;
		case 32:
			GameBase.nextScreen = 16;
			break;
		case 34:
			GameBase.nextScreen = 19;
			break;
		}

		return itemLinks[currentItem];
	}

	/**
	 * Rebuilds chainItems from the current item's group and computes targetScroll, the cursor's
	 * offset below the list top. The first pass counts visible siblings to size the array; the
	 * second fills it and records chainIndex.
	 */
	private void layoutScroll(int containerHeight) {

		int node;
		// Both walkers start at the parent's first child; when findParent returns 0, the root's
		// link gives the top-level group.
		int walker = node = itemLinks[findParent(currentItem)];

		chainLength = 0;

		while (true) {
			if (!isHidden(node)) {
				chainLength++;
			}

			if (isLastSibling(node)) {
				break;
			}

			node++;
		}

		chainItems = new byte[chainLength];
		int chainWalker = 0;

		while (true) {

			if (!isHidden(walker)) {
				chainItems[chainWalker] = (byte) walker;
				if (walker == currentItem) {
					chainIndex = chainWalker;
				}

				chainWalker++;
			}

			if (isLastSibling(walker)) {
				break;
			}

			walker++;
		}

		visibleCount = containerHeight / 16;

		// Example: 150 pixels give 9 rows, while 160 give 10, which is reduced to 9.
		if (visibleCount % 2 == 0) { // keep the number of visible rows odd
			visibleCount--;
		}

		// Short lists are centred; example: with height 150 and 3 items, the cursor on the second
		// gives (150 - 48) / 2 + 16 = 67.
		if (chainLength <= visibleCount) {
			targetScroll = (containerHeight - chainLength * 16 >> 1)
					+ chainIndex * 16;
			if (centered) {
				targetScroll += 8;
			}
			return;
		}

		// In long lists the cursor row tracks the index near the start, stays on the middle row in
		// between, and moves into the lower rows near the end. Example: with 9 rows, 12 items and
		// chainIndex 10, half is 4 and 10 is not below 7, so the row is 9 - 2 = 7 and targetScroll
		// is 112.
		int currentIndex = chainIndex;

		int halfVisible = visibleCount / 2;

		if (currentIndex > halfVisible) {
			if (currentIndex < chainLength - 1 - halfVisible) {
				currentIndex = halfVisible;
			} else {
				currentIndex = visibleCount - (chainLength - chainIndex);
			}
		}

		targetScroll = currentIndex * 16;
	}

	/**
	 * Rebuilds the hidden and selected flags from the save slots, picks the current item, then
	 * reads the statistics into GameCanvas. It runs in loading step 4 after hideInitialItems,
	 * whose flags are cleared here.
	 */
	private void restoreState() {
		GameCanvas.getCurrentScene().load(GameBase.saveData);

		for (int i = 0; i < itemCount; i++) {
			if (isHidden(i)) {
				toggleHidden(i);
			}

			if (isSelected(i)) {
				toggleSelected(i);
			}
		}

		// A zero slot is empty; nonzero bytes are item indices written by saveState or
		// resetDefaults.
		for (int i = 288; i < 294; i++) {
			if (GameBase.saveData[i] != 0) {
				itemFlags[GameBase.saveData[i]] |= 0x04;
			}
		}

		for (int i = 294; i < 298; i++) {
			if (GameBase.saveData[i] != 0) {
				itemFlags[GameBase.saveData[i]] |= 0x20;
			}
		}

		// These two items are unhidden once the matching GameCanvas.nextLevels entry passes its
		// threshold; the check reads the values held before the reads at the end of this method.
		if (GameCanvas.nextLevels[1] > 35) {
			itemFlags[15] &= ~0x04;
		}

		if (GameCanvas.nextLevels[2] > 55) {
			itemFlags[16] &= ~0x04;
		}

		switch (GameBase.saveData[299]) {
		case 1:
			// When GameCanvas.actionFlag is set, the saved item is ignored and the first visible
			// top-level item is used; update clears the flag afterwards.
			if (GameCanvas.actionFlag) {
				currentItem = itemLinks[0];
				while (isHidden(currentItem)) {
					currentItem++;
				}
				break;
			}

			// The saved item is used unless it is now hidden, in which case the first visible
			// top-level item is chosen instead.
			currentItem = GameBase.saveData[298];

			if (isHidden(currentItem)) {
				selectFirstVisible();
			}
			break;

		case 2:
			selectFirstVisible();
			break;

		}

		buildPath(currentItem);

		// Offsets and widths mirror saveState; single-byte values are cast back to byte.
		GameCanvas.nextLevels[0] = (byte) GameBase.readSaveValue(148, 1);
		GameCanvas.nextLevels[1] = (byte) GameBase.readSaveValue(149, 1);
		GameCanvas.nextLevels[2] = (byte) GameBase.readSaveValue(150, 1);
		GameCanvas.nextLevels[3] = (byte) GameBase.readSaveValue(151, 1);

		GameCanvas.totalAttempts[0] = GameBase.readSaveValue(152, 4);
		GameCanvas.totalAttempts[1] = GameBase.readSaveValue(156, 4);
		GameCanvas.totalAttempts[2] = GameBase.readSaveValue(160, 4);
		GameCanvas.totalAttempts[3] = GameBase.readSaveValue(164, 4);

		GameCanvas.bestTimes[0] = GameBase.readSaveValue(168, 4);
		GameCanvas.bestTimes[1] = GameBase.readSaveValue(172, 4);
		GameCanvas.bestTimes[2] = GameBase.readSaveValue(178, 4);

		GameCanvas.bestScores[0] = GameBase.readSaveValue(182, 4);
		GameCanvas.bestScores[1] = GameBase.readSaveValue(186, 4);
		GameCanvas.bestScores[2] = GameBase.readSaveValue(190, 4);

		GameCanvas.helperCounts[0] = GameBase.readSaveValue(194, 4);
		GameCanvas.helperCounts[1] = GameBase.readSaveValue(198, 4);
		GameCanvas.helperCounts[2] = GameBase.readSaveValue(202, 4);
		GameCanvas.helperCounts[3] = GameBase.readSaveValue(206, 4);

		GameCanvas.trophies[0] = (byte) GameBase.readSaveValue(210, 1);
		GameCanvas.trophies[1] = (byte) GameBase.readSaveValue(211, 1);
		GameCanvas.trophies[2] = (byte) GameBase.readSaveValue(212, 1);

		GameCanvas.levelAttempts[0] = GameBase.readSaveValue(216, 4);
		GameCanvas.levelAttempts[1] = GameBase.readSaveValue(220, 4);
		GameCanvas.levelAttempts[2] = GameBase.readSaveValue(224, 4);
		GameCanvas.levelAttempts[3] = GameBase.readSaveValue(228, 4);

		GameCanvas.unitType = (byte) GameBase.readSaveValue(213, 1);

	}

	public final void drawSimpleMode(Graphics graphics) {

		// Page 97: the first label at y 65 is always bright. The second, at 87, is bright only
		// when the mode picked on page 98 has its modeCleared flag set, and grey otherwise; this
		// matches the check in updateMainMenu.
		screenState = 97;

		String str = "简单模式";
		graphics.setColor(16711680);
		graphics.drawString(str, GameBase.screenWidth >> 1, 65, Graphics.TOP | Graphics.HCENTER);
		graphics.setColor(16776960);
		graphics.drawString(str, (GameBase.screenWidth >> 1) + 1, 65 + 1, Graphics.TOP | Graphics.HCENTER);

		if ((modeOneSelected && modeCleared[0] == 1)
				|| (modeTwoSelected && modeCleared[1] == 1)) {
			String str2 = "中等模式";
			graphics.setColor(16711680);
			graphics.drawString(str2, GameBase.screenWidth >> 1, 65 + 22, Graphics.TOP | Graphics.HCENTER);
			graphics.setColor(16776960);
			graphics.drawString(str2, (GameBase.screenWidth >> 1) + 1,
					65 + 22 + 1, Graphics.TOP | Graphics.HCENTER);

		} else {
			String str2 = "中等模式";
			graphics.setColor(192, 192, 192);
			graphics.drawString(str2, GameBase.screenWidth >> 1, 65 + 22, Graphics.TOP | Graphics.HCENTER);
			graphics.setColor(128, 128, 128);
			graphics.drawString(str2, (GameBase.screenWidth >> 1) + 1,
					65 + 22 + 1, Graphics.TOP | Graphics.HCENTER);

		}

	}

	public final void drawStageList(Graphics graphics) {
		// Page 98 is drawn from the bottom up. gameTitles[0] goes at 109 for modeUnlocked[1] and
		// gameTitles[1] at 87 for modeUnlocked[0], each grey while locked, with a fixed label at
		// 65 on top. The row n from the top matches menuIndex2 n, so index 2 checks
		// modeUnlocked[0].
		screenState = 98;

		int y = 108;
		int labelIndex = 0;
		for (int i = 0; i < modeUnlocked.length && labelIndex < TextStrings.gameTitles.length - 1;) {
			if (modeUnlocked[1 - i] == 0) {
				String str2 = TextStrings.gameTitles[labelIndex];
				graphics.setColor(192, 192, 192);
				graphics.drawString(str2, GameBase.screenWidth >> 1, y + 1, Graphics.TOP | Graphics.HCENTER);
				graphics.setColor(128, 128, 128);
				graphics.drawString(str2, (GameBase.screenWidth >> 1) + 1,
						y + 1 + 1, Graphics.TOP | Graphics.HCENTER);
			} else {
				String str2 = TextStrings.gameTitles[labelIndex];
				graphics.setColor(16711680);
				graphics.drawString(str2, GameBase.screenWidth >> 1, y + 1, Graphics.TOP | Graphics.HCENTER);
				graphics.setColor(16776960);
				graphics.drawString(str2, (GameBase.screenWidth >> 1) + 1,
						y + 1 + 1, Graphics.TOP | Graphics.HCENTER);
			}
			y -= 22;
			i++;
			labelIndex++;
		}

		String str3 = "迷题初探";
		graphics.setColor(16711680);
		graphics.drawString(str3, GameBase.screenWidth >> 1, y + 1, Graphics.TOP | Graphics.HCENTER);
		graphics.setColor(16776960);
		// 17 is TOP | HCENTER, the anchor used for the other labels.
		graphics.drawString(str3, (GameBase.screenWidth >> 1) + 1, y + 1 + 1,
				17);

	}

	// ── Replay ──
	public final void drawRetryMenu(Graphics graphics) {
		// Page 99 draws five rows from the bottom up, 22 pixels apart. A fixed label sits at 131,
		// then modeLabels 1 to 3 at 109, 87 and 65 for stageUnlocked 2, 1 and 0, then a fixed
		// label at 43. menuIndex3 counts from the top, so index 2 is the row at 65, and
		// updateStageMenu checks stageUnlocked[0] for it.
		GameScreen.fadeTimer = 1;
		screenState = 99;

		int y = 130;
		String str = "重新体验";
		graphics.setColor(16711680);
		graphics.drawString(str, GameBase.screenWidth >> 1, y + 1, Graphics.TOP | Graphics.HCENTER);
		graphics.setColor(16776960);
		graphics.drawString(str, (GameBase.screenWidth >> 1) + 1, y + 1 + 1, Graphics.TOP | Graphics.HCENTER);

		y -= 22;

		for (int i = 0, labelIndex = 1; i < stageUnlocked.length
				&& labelIndex < TextStrings.modeLabels.length - 1;) {

			if (stageUnlocked[2 - i] == 0) {
				String str2 = TextStrings.modeLabels[labelIndex];
				graphics.setColor(192, 192, 192);
				graphics.drawString(str2, GameBase.screenWidth >> 1, y + 1, Graphics.TOP | Graphics.HCENTER);
				graphics.setColor(128, 128, 128);
				graphics.drawString(str2, (GameBase.screenWidth >> 1) + 1,
						y + 1 + 1, Graphics.TOP | Graphics.HCENTER);
				y -= 22;
				labelIndex++;

				i++;
			} else {
				String str2 = TextStrings.modeLabels[labelIndex];
				graphics.setColor(16711680);
				graphics.drawString(str2, GameBase.screenWidth >> 1, y + 1, Graphics.TOP | Graphics.HCENTER);
				graphics.setColor(16776960);
				graphics.drawString(str2, (GameBase.screenWidth >> 1) + 1,
						y + 1 + 1, Graphics.TOP | Graphics.HCENTER);
				y -= 22;
				labelIndex++;
				i++;
			}
		}
		String str2 = "简单模式";
		graphics.setColor(16711680);
		graphics.drawString(str2, GameBase.screenWidth >> 1, y + 1, Graphics.TOP | Graphics.HCENTER);
		graphics.setColor(16776960);
		graphics.drawString(str2, (GameBase.screenWidth >> 1) + 1, y + 1 + 1, Graphics.TOP | Graphics.HCENTER);

	}

	/**
	 * Key handling for the fixed pages. On page 96, select resets all statistics and returns to
	 * item 1, and back goes to item 1 without resetting. screenState drops to -1 on every frame,
	 * but drawItemList sets it to 96 again while the current item is 32 or 33.
	 */
	public final void drawScreen(Graphics graphics) {
		switch (screenState) {
		case 96:

			switch (GameBase.keyCode) {
			case 9:
				resetDefaults();
				buildPath(0);
				currentItem = 1;
				GameBase.keyState = 3;
				GameBase.keyCode = -1;
				break;
			case 10:
				buildPath(1);
				GameBase.keyState = 3;
				GameBase.keyCode = -1;

				break;
			}

			screenState = -1;
			break;
		case 97:
			updateMainMenu(graphics);
			break;
		case 98:
			updateModeMenu(graphics);
			break;
		case 99:
			updateStageMenu(graphics);
			break;
		}
	}

	/**
	 * Page 97 has two entries and wraps at both ends. Entry 1 starts the chosen mode at difficulty
	 * 0. Entry 2 starts difficulty 1 if that mode's modeCleared flag is set and otherwise opens
	 * the lock notice. Back returns to item 11, whose drawing reopens page 98.
	 */
	public final void updateMainMenu(Graphics graphics) {
		switch (GameBase.keyCode) {
		case 3: // up
			menuIndex1--;
			if (menuIndex1 < 1)
				menuIndex1 = 2;
			GameBase.keyState = 3;
			GameBase.keyCode = -1;
			break;
		case 7: // down
			menuIndex1++;
			if (menuIndex1 > 2)
				menuIndex1 = 1;
			GameBase.keyState = 3;
			GameBase.keyCode = -1;
			break;
		case 9:
			switch (menuIndex1) {
			case 1:
				if (modeOneSelected) {
					GameCanvas.difficulty = 0;
					GameCanvas.gameMode = 2;
					GameBase.nextScreen = 4;
				}

				if (modeTwoSelected) {
					GameCanvas.difficulty = 0;
					GameCanvas.gameMode = 1;
					GameBase.nextScreen = 3;
				}

				break;
			case 2:
				if (modeOneSelected) {
					if (modeCleared[0] == 1)
					{
						GameCanvas.difficulty = 1;
						GameCanvas.gameMode = 2;
						GameBase.nextScreen = 4;
					}

					else {
						showLockNotice = true;
					}
				}

				if (modeTwoSelected) {

					if (modeCleared[1] == 1) {
						GameCanvas.difficulty = 1;
						GameCanvas.gameMode = 1;
						GameBase.nextScreen = 3;
					} else {
						showLockNotice = true;
					}
				}
				break;
			}
			GameBase.keyState = 3;
			GameBase.keyCode = -1;
			break;
		case 10:
			currentItem = 11;
			modeOneSelected = false;
			modeTwoSelected = false;
			GameBase.keyState = 1;
			scrollOffset = -1;

			break;
		}
	}

	// ── Second-level page keys ──
	public final void updateModeMenu(Graphics graphics) {
		// Entry 1 goes to item 13, which opens page 99. Entry 2 sets modeTwoSelected and checks
		// modeUnlocked[0]; entry 3 sets modeOneSelected and checks modeUnlocked[1]. If the mode is
		// unlocked, either one goes to item 18 (page 97); if not, it opens the notice. Back leaves
		// the pages for item 1 in list mode.
		switch (GameBase.keyCode) {
		case 3: // up
			menuIndex2--;
			if (menuIndex2 < 1)
				menuIndex2 = 3;
			GameBase.keyState = 3;
			GameBase.keyCode = -1;
			break;
		case 7: // down
			menuIndex2++;
			if (menuIndex2 > 3)
				menuIndex2 = 1;
			GameBase.keyState = 3;
			GameBase.keyCode = -1;
			break;
		case 9:
			modeOneSelected = modeTwoSelected = false;
			switch (menuIndex2) {
			case 1:
				currentItem = 13;
				break;
			case 2:
				modeTwoSelected = true;
				if (modeUnlocked[0] == 1) {
					currentItem = 18;
				} else {
					showLockNotice = true;
				}
				break;
			case 3:
				modeOneSelected = true;
				if (modeUnlocked[1] == 1) {
					currentItem = 18;
				}
				else {
					showLockNotice = true;
				}
				break;
			}
			GameBase.keyState = 3;
			GameBase.keyCode = -1;
			break;
		case 10:
			buildPath(1);
			modeOneSelected = false;
			modeTwoSelected = false;
			screenState = -1;
			GameBase.keyState = 1;
			scrollOffset = -1;
			break;
		}
	}

	// ── Third-level page keys ──
	public final void updateStageMenu(Graphics graphics) {
		// Entries 1 and 5 need no unlock. Entries 2 to 4 check stageUnlocked[menuIndex3 - 2] after
		// GameCanvas.loadRecordStore, then set difficulty 1 to 3 with the matching nextLevels and
		// levelAttempts entries. Back returns to item 11, which is page 98.
		switch (GameBase.keyCode) {
		case 3: // up
			menuIndex3--;
			if (menuIndex3 < 1)
				menuIndex3 = 5;
			GameBase.keyState = 3;
			GameBase.keyCode = -1;
			break;
		case 7: // down
			menuIndex3++;
			if (menuIndex3 > 5)
				menuIndex3 = 1;
			GameBase.keyState = 3;
			GameBase.keyCode = -1;
			break;
		case 9:
			if (menuIndex3 == 1) {
				GameCanvas.difficulty = 0;
				GameCanvas.gameMode = 0;
				GameCanvas.levelNumber = GameCanvas.nextLevels[0];
				GameCanvas.attemptNumber = GameCanvas.levelAttempts[0];
				GameBase.nextScreen = 6;
			}

			else if (menuIndex3 == 5) {
				GameCanvas.gameMode = 0;
				GameBase.nextScreen = 11;

			}
			else {
				GameCanvas.loadRecordStore();
				switch (menuIndex3) {
				case 2:
					if (stageUnlocked[0] == 1) {
						GameCanvas.difficulty = 1;
						GameCanvas.gameMode = 0;
						GameCanvas.levelNumber = GameCanvas.nextLevels[1];
						GameCanvas.attemptNumber = GameCanvas.levelAttempts[1];
						GameBase.nextScreen = 6;
					}

					else {
						showLockNotice = true;
					}
					break;
				case 3:
					if (stageUnlocked[1] == 1) {
						GameCanvas.difficulty = 2;
						GameCanvas.gameMode = 0;
						GameCanvas.levelNumber = GameCanvas.nextLevels[2];
						GameCanvas.attemptNumber = GameCanvas.levelAttempts[2];
						GameBase.nextScreen = 6;
					}

					else {
						showLockNotice = true;
					}
					break;
				case 4:
					if (stageUnlocked[2] == 1) {
						GameCanvas.difficulty = 3;
						GameCanvas.gameMode = 0;
						GameCanvas.levelNumber = GameCanvas.nextLevels[3];
						GameCanvas.attemptNumber = GameCanvas.levelAttempts[3];

						GameBase.nextScreen = 6;
					}

					else {
						showLockNotice = true;
					}
					break;
				}
			}
			GameBase.keyState = 3;
			GameBase.keyCode = -1;
			break;
		case 10:

			currentItem = 11;
			GameBase.keyState = 1;
			scrollOffset = -1;
			break;
		}
	}

	/**
	 * Each page has one branch, which builds the dialog once, passes it the press flags and draws
	 * it over the GameScene clip. A result of -1 or 1 closes it: the flags are cleared,
	 * screenState is restored from returnState, the current item goes back to the page's item and
	 * the dialog is dropped. Any other result keeps it open for the next frame.
	 */
	public final void updateDialog(Graphics graphics) {
		switch (screenState) {
		case 97:
			if (dialog == null) {
				dialog = SmsSender.getInstance();

				dialog.prepare("00000000", "PRODUCT_CODE " + ItsMrPants.smsChannel + ItsMrPants.smsGameId + " CHANNEL_CODE");

				String[] lines = {
						"更多的乐趣都隐藏",
						"在新的模式中哦，",
						"试试吧！开启新的",
						"模式。",
						"1.5元！"
				};
				dialog.setLines(lines, 220, "确定", "取消");
			}
			boolean activeKey = confirmPressed || cancelPressed;
			byte result = dialog.update(confirmPressed, cancelPressed, activeKey);
			graphics.setClip(0, 0, GameScene.clipWidth, GameScene.clipHeight);
			dialog.paint(graphics, GameScene.clipWidth, GameScene.clipHeight);
			switch (result) {
			case -1: // 取消
				confirmPressed = false;
				cancelPressed = false;
				showLockNotice = false; //  关闭弹框
				screenState = returnState; // 回到之前的screen
				currentItem = 18;
				dialog = null;
				break;
			case 1: // 确认
				confirmPressed = false;
				cancelPressed = false;
				// Confirming sets the flag for the mode chosen on page 98 and then calls
				// GameCanvas.saveRecordStore.
				if (modeOneSelected)
					modeCleared[0] = 1;
				if (modeTwoSelected)
					modeCleared[1] = 1;
				GameCanvas.saveRecordStore();
				showLockNotice = false; //  关闭弹框
				screenState = returnState; // 回到之前的screen
				currentItem = 18;
				dialog = null;
				break;
			}
			break;
		case 98:
			if (dialog == null) {
				dialog = SmsSender.getInstance();
				dialog.prepare("00000000", "PRODUCT_CODE " + ItsMrPants.smsChannel + ItsMrPants.smsGameId + " CHANNEL_CODE");
				String[] lines = { "更多的游戏方式，", "将带给你更加紧张", "刺激的感觉，试试", "新的游戏方式吧。", "1.5元！" };
				dialog.setLines(lines, 220, "确定", "取消");
			}
			boolean active2 = confirmPressed || cancelPressed;
			byte result2 = dialog.update(confirmPressed, cancelPressed, active2);
			graphics.setClip(0, 0, GameScene.clipWidth, GameScene.clipHeight);
			dialog.paint(graphics, GameScene.clipWidth, GameScene.clipHeight);
			switch (result2) {
			case -1: // 取消
				confirmPressed = false;
				cancelPressed = false;
				showLockNotice = false; //  关闭弹框
				screenState = returnState; // 回到之前的screen
				currentItem = 11;
				dialog = null;
				break;
			case 1: // 确认
				confirmPressed = false;
				cancelPressed = false;

				// menuIndex2 is 2 or 3 here, because only those entries open the notice, giving
				// modeUnlocked index 0 or 1.
				modeUnlocked[menuIndex2 - 2] = 1;
				GameCanvas.saveRecordStore();
				showLockNotice = false;
				screenState = returnState;
				currentItem = 11;
				dialog = null;
				break;
			}
			break;
		case 99:
			if (dialog == null) {
				dialog = SmsSender.getInstance();

				dialog.prepare("00000000", "PRODUCT_CODE " + ItsMrPants.smsChannel + ItsMrPants.smsGameId + " CHANNEL_CODE");

				String[] lines = {
						"更多的乐趣都隐藏",
						"在新的模式中哦，",
						"试试吧！开启新的",
						"模式。",
						"1.5元！"
				};
				dialog.setLines(lines, 220, "确定", "取消");
			}
			boolean activeKey3 = confirmPressed || cancelPressed;
			byte result3 = dialog.update(confirmPressed, cancelPressed, activeKey3);
			graphics.setClip(0, 0, GameScene.clipWidth, GameScene.clipHeight);
			dialog.paint(graphics, GameScene.clipWidth, GameScene.clipHeight);
			switch (result3) {
			case -1: // 取消
				confirmPressed = false;
				cancelPressed = false;
				showLockNotice = false; //  关闭弹框
				screenState = returnState; // 回到之前的screen
				currentItem = 13;
				dialog = null;
				break;
			case 1: // 确认
				confirmPressed = false;
				cancelPressed = false;

				// menuIndex3 is 2 to 4 when the notice opens, giving stageUnlocked index 0 to 2.
				stageUnlocked[menuIndex3 - 2] = 1;
				GameCanvas.saveRecordStore();
				showLockNotice = false;
				screenState = returnState;
				currentItem = 13;
				dialog = null;
				break;

			}
			break;
		}
	}

	/**
	 * Runs before drawScreen in the same frame and reads the key code without clearing it, so one
	 * press moves both the cursor y here and the entry index in the page handler. The positions
	 * wrap like the indices; for example, page 99 cycles from 75 to 163 in five steps of 22.
	 */
	public final void drawScrollingCursor(Graphics graphics) {
		switch (GameBase.keyCode) {
		case 3:
			switch (screenState) {
			case 97:
				menuY1 -= 22;
				if (menuY1 < 97)
					menuY1 = 119;
				break;
			case 98:
				menuY2 -= 22;
				if (menuY2 < 97)
					menuY2 = 141;
				break;
			case 99:
				menuY3 -= 22;
				if (menuY3 < 75)
					menuY3 = 163;
				break;
			}
			break;
		case 7:
			switch (screenState) {
			case 97:
				menuY1 += 22;
				if (menuY1 > 119)
					menuY1 = 97;
				break;
			case 98:
				menuY2 += 22;
				if (menuY2 > 141)
					menuY2 = 97;
				break;
			case 99:
				menuY3 += 22;
				if (menuY3 > 163)
					menuY3 = 75;
				break;
			}
			break;
		}

		// common rendering
		switch (screenState) {
		case 96:
			cursorY = 113;
			break;
		case 97:
			cursorY = menuY1;
			break;
		case 98:
			cursorY = menuY2;
			break;
		case 99:
			cursorY = menuY3;
			break;
		}
		// Arrows are drawn 30 pixels above cursorY, so menuY3 at 75 puts them at 45, beside the
		// top label at 43. The right arrow sits 5 pixels from the screen edge, like the left one;
		// page 96 uses a fixed 113.
		ResourceLoader.drawRegionClipped(graphics, arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 0, 5, cursorY - 30, Graphics.TOP | Graphics.LEFT);
		ResourceLoader.drawRegionClipped(graphics, arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 0,
				GameBase.screenWidth + 25 - 30 - arrowImage.getWidth(), cursorY - 30, Graphics.TOP | Graphics.LEFT);
	}

}
