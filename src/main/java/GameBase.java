/*
 * Shared base for the game's screens: static input, image and save state plus helpers the screens
 * call. Packed resources go through one bit reader: openPack reads the header tables, readRecord
 * decodes one record per call from them, and release frees both. loadRecords runs these steps in
 * order and keeps only recordData and its (offset, length) index. Progress lives in a 300-byte
 * array, stored as record 1 of a RecordStore and addressed bit by bit through readBitsAt and
 * writeBits. layoutText fills the static line and page fields that drawing code reads until
 * releaseText, and a byte-sized random generator and an animated wait box complete the helpers.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameBase {
    /**
     * Six bytes from openPack: run mode, count width, decode mode, unit size, record count and the
     * cursor of the next record.
     */
    static byte[] header;
    static byte[] descriptors;
    /**
     * Rows per record, one byte each, read back with & 255.
     */
    static byte[] runCounts;
    short[] recordIndex;
    byte[] recordData;
    static int nextScreen;
    static int frameCount;
    static int keyCode = -1;
    static int keyState;
    static int repeatState;
    static int repeatCount;
    static int lastKeyAction = -1;
    static int dialogType;
    static int screenWidth;
    static int screenHeight;
    static Image[] images;
    /**
     * The progress bytes that readBitsAt and writeBits address; loadProgress and load swap in a
     * new array.
     */
    static byte[] saveData;
    static byte[] keyMap;
    static int keyMapCount;
    /**
     * Static state of the one bit reader: openBitstream replaces it, so only one stream can be
     * read at a time.
     */
    static byte[] bitSource;
    static int bitSourcePos;
    static int bitsAvailable;
    static int bitBuffer;
    int screenKind;
    int textId;
    public static byte[] textData;
    /**
     * Byte offsets into textData where each line starts, filled by layoutText and freed by
     * releaseText.
     */
    public static int[] lineStarts;
    public static int pageCount = 0;
    public static int pageIndex = 0;
    public static int lineCount = 0;
    public static int linesPerPage = 0;
    public static int textLinesPerScreen = 0;
    static int textStyle;
    /**
     * Offset of the wait indicator's dot, cycling through 0, 4 and 8.
     */
    static int cursorPhase = 0;
    /**
     * State of nextRandom, set by seedRandom.
     */
    public static byte rngState1;
    public static byte rngState2;

    // Reads the header of a packed resource: mode flags, per-column symbol descriptors and run lengths.
    public static final void openPack(int packIndex) {
        // The fields are packed back to back with no padding, so the reads must stay in exactly
        // this order. header[5] is the read cursor used by readRecord.
        header = new byte[6];
        // Resets the shared reader, so no other open stream can be mixed with the pack being read.
        openBitstream(packIndex);
        int runMode = readBitsFromStream(1);
        // Widths are stored minus one, so three bits give 1 to 8.
        int countBits = readBitsFromStream(3) + 1;
        int decodeMode = readBitsFromStream(3);
        // Columns per row; readRecord also uses it as bytes per row.
        int unitSize = readBitsFromStream(8);
        header[0] = (byte) runMode;
        header[1] = (byte) countBits;
        header[2] = (byte) decodeMode;
        header[3] = (byte) unitSize;
        // Four bytes per column: bit width (1 to 8), literal, offset and flags. Flag 1 marks a
        // signed value, flag 2 means a literal exists, and flag 4 means an offset exists.
        int cellCount = unitSize << 2;
        // For a unit of 3 this is 12 bytes, covering columns 0 to 2.
        descriptors = new byte[cellCount];
        for (int cell = 0; cell < cellCount; cell += 4) {
            // Column width, stored minus one.
            descriptors[cell] = (byte) (readBitsFromStream(3) + 1);
            int flags = readBitsFromStream(3);
            descriptors[cell + 3] = (byte) flags;
            if ((flags & 2) == 2) {
                int bits = readBitsFromStream(3) + 1;
                // Literals are always read as signed values.
                descriptors[cell + 1] = (byte) readSigned(bits, 1);
            }

            if ((flags & 4) == 4) {
                int bits = readBitsFromStream(3) + 1;
                descriptors[cell + 2] = (byte) readSigned(bits, 1);
            }
        }

        // Number of records, 0 to 255.
        int runTotal = readBitsFromStream(8);
        header[4] = (byte) runTotal;
        runCounts = new byte[runTotal];
        // Run mode 1 stores one count shared by every record. Otherwise each record has its own
        // count, and every count is stored minus one.
        if (runMode == 1) {
            int repeat = readBitsFromStream(countBits) + 1;
            for (int run = 0; run < runTotal; ++run) {
                runCounts[run] = (byte) repeat;
            }
        } else {
            for (int run = 0; run < runTotal; ++run) {
                runCounts[run] = (byte) (readBitsFromStream(countBits) + 1);
            }
        }

        // The cursor starts at the first record.
        header[5] = 0;
    }

    // Field 4 is the record count, field 10 the total decoded size.
    public static final int getHeader(int field) {
        int runTotal = header[4] & 255;
        int sum;
        int k;
        switch (field) {
            case 4:
                return runTotal;
            case 10:
                sum = 0;
                for (k = 0; k < runTotal; ++k) {
                    sum += runCounts[k] & 255;
                }

                // Example: counts 3 and 2 with a unit of 4 give (3+2)*4 = 20 bytes, which sizes
                // recordData.
                return sum * header[3];
            default:
                // Other fields return the stored header byte as read in openPack.
                return header[field];
        }
    }

    public static final void release() {
        // readRecord needs header and runCounts, so it can only run again after another openPack.
        runCounts = null;
        descriptors = null;
        header = null;
        closeBitstream();
    }

    // Decodes the next record into out; returns its length, or -1 when all records are read.
    public static final int readRecord(byte[] out, int offset) {
        // A cursor byte of -1 (read as 255) marks the end. It is set once the last record has been
        // decoded.
        int run = header[5] & 255;
        if (run == 255) {
            return -1;
        } else {
            byte unit = header[3];
            byte mode = header[2];
            int count = runCounts[run] & 255;
            // Mode 0 reads plain rows. Modes 1 and 2 pass unit - 1 columns because descriptor 0
            // codes the repeat count instead of a column.
            switch (mode) {
                case 0:
                    unpackRun(count, unit, out, offset);
                    break;
                case 1:
                    decodeRuns(count, unit - 1, out, offset, true);
                    break;
                case 2:
                    decodeRuns(count, unit - 1, out, offset, false);
            }

            // Advances the cursor; after the last record it becomes -1.
            ++run;
            if (run == (header[4] & 255)) {
                run = -1;
            }

            header[5] = (byte) run;
            // loadRecords adds this to find where the next record starts.
            return count * unit;
        }
    }

    /**
     * Each row decodes width symbols, using descriptors 0 to width-1.
     */
    static final void unpackRun(int count, int width, byte[] out, int offset) {
        int pos = offset;

        for (int row = 0; row < count; ++row) {
            for (int col = 0; col < width; ++col) {
                // Column col uses descriptor col, so each column has its own width, literal and
                // offset.
                int value = readSymbol(col);
                out[pos++] = (byte) value;
            }
        }

    }

    static final int readSymbol(int index) {
        // Each descriptor is four bytes, so column 2 starts at byte 8.
        int base = index << 2;
        int flags = descriptors[base + 3];
        // When a literal exists, one choice bit selects it (0) or a full coded value. The offset
        // byte stays 0 when flag 4 is absent.
        if ((flags & 2) == 2 && readBitsFromStream(1) == 0) {
            return descriptors[base + 1];
        } else {
            // Example: with width 4, signed, and offset 10, a coded 9 wraps to -7 and the result
            // is 3.
            return readSigned(descriptors[base], flags & 1) + descriptors[base + 2];
        }
    }

    static final int readSigned(int bits, int signed) {
        int value = readBitsFromStream(bits);
        if (signed == 1) {
            int range = 1 << bits;
            // Values above half the range wrap negative. With 4 bits the range is 16, so 9 becomes
            // -7 while 8 stays 8, giving -7..8.
            if (value > range >> 1) {
                value -= range;
            }
        }

        return value;
    }

    /**
     * Descriptor 0 gives only the bit width of each repeat count, so pattern columns use
     * descriptors 1 to width. When repeat is false, each entry is written as its count byte
     * followed by the pattern, which is unit bytes per entry.
     */
    static final int decodeRuns(int count, int width, byte[] out, int offset, boolean repeat) {
        int pos = offset;
        // Reused for every run, holding the current run's pattern.
        byte[] pattern = new byte[width];
        int run = 0;

        while (run < count) {
            // Stored minus one, so a coded 0 means a single copy.
            int repeatCount = readBitsFromStream(descriptors[0]) + 1;

            int col;
            for (col = 0; col < width; ++col) {
                pattern[col] = (byte) readSymbol(col + 1);
            }

            if (repeat) {
                // Expanded form: a repeat of 3 with a width of 2 writes 6 bytes.
                for (col = 0; col < repeatCount; ++col) {
                    for (int k = 0; k < width; ++k) {
                        out[pos++] = pattern[k];
                    }
                }
            } else {
                out[pos++] = (byte) repeatCount;

                for (col = 0; col < width; ++col) {
                    out[pos++] = pattern[col];
                }
            }

            ++run;
        }

        return pos;
    }

    /**
     * Decodes every record of a pack, in order, into one contiguous array.
     */
    public final void loadRecords(int packIndex) {
        openPack(packIndex);
        int count = getHeader(4);
        int dataSize = getHeader(10);
        // Pairs of shorts, (offset, length), one pair per record.
        recordIndex = new short[count << 1];
        // Sized to the total of every record, as given by getHeader(10).
        recordData = new byte[dataSize];
        int offset = 0;

        for (int rec = 0; rec < count; ++rec) {
            int len = readRecord(recordData, offset);
            recordIndex[rec << 1] = (short) offset;
            recordIndex[(rec << 1) + 1] = (short) len;
            // Each record begins where the previous one ended.
            offset += len;
        }

        // The header tables and bitstream are freed here. Only recordIndex and recordData survive.
        release();
    }

    public final byte[] getRecord(int index) {
        // Copies the bytes out, so changing the returned array leaves recordData intact.
        short start = this.recordIndex[index << 1];
        short length = this.recordIndex[(index << 1) + 1];
        byte[] record = new byte[length];

        for (int k = 0; k < length; ++k) {
            record[k] = this.recordData[start + k];
        }

        return record;
    }

    final String getRecordString(int index) {
        byte[] bytes = this.getRecord(index);

        try {
            // ISO-8859-1 maps each byte to one char. If that encoding is unsupported, the platform
            // default is used instead.
            return new String(bytes, "ISO-8859-1");
        } catch (Exception nosupport) {
            return new String(bytes);
        }
    }

    static final void setup(int width, int height, GameCanvas core) {
        screenWidth = width;
        screenHeight = height;
        // Slots 0 and 1 survive dispose, which clears only slots 2 to 22.
        images = new Image[23];
        SineTable.loadTable();
        // images must exist before this call, since loadTile stores into slot 0.
        loadTile(0, 47);
        // This must be allocated before loadProgress, so an empty store gets seeded with 300 zero
        // bytes.
        saveData = new byte[300];
        // Resource 13 holds the key pairs.
        loadKeyMap(13);
        loadProgress();
    }

    public static final void loadProgress() {
        RecordStore store = null;
        try {
            // Created if missing, under the same name saveProgress uses.
            store = RecordStore.openRecordStore("MrPantsContext", true);
            // The first run creates the record. Afterwards record 1 replaces saveData, along with
            // its stored length. A store error leaves the in-memory data unchanged.
            if (store.getNumRecords() == 0) {
                store.addRecord(saveData, 0, saveData.length);
            } else {
                // The first record added to a store gets ID 1, which is the one addRecord made
                // above.
                saveData = store.getRecord(1);
            }

            store.closeRecordStore();
        } catch (RecordStoreException err) {
            // The store may still be open after a failure, so it is closed quietly.
            closeStore(store);
        }

    }

    // Closes a store that a failed read or write left open.
    static final void closeStore(RecordStore store) {
        // Null when openRecordStore itself failed, which leaves nothing to close.
        if (store != null) {
            try {
                // An error on close is dropped, since the caller has nothing else to do.
                store.closeRecordStore();
            } catch (RecordStoreException closed) {
            }
        }
    }

    /**
     * Writes all of saveData as record 1, adding it to an empty store, so loadProgress reads back
     * the same record.
     */
    public static final void saveProgress() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("MrPantsContext", true);
            if (store.getNumRecords() == 0) {
                store.addRecord(saveData, 0, saveData.length);
            } else {
                // Replaces record 1 whole, at saveData's current length.
                store.setRecord(1, saveData, 0, saveData.length);
            }

            store.closeRecordStore();
        } catch (RecordStoreException err) {
            closeStore(store);
        }

    }

    /**
     * The base returns -1, and paint and updateTransition below do nothing.
     */
    public int update() {
        return -1;
    }

    public void paint(Graphics graphics) {
    }

    public void updateTransition() {
    }

    public static final void loadKeyMap(int index) {
        keyMap = ResourceLoader.loadRaw(index);
        // Two bytes per key mapping, so an odd trailing byte is ignored.
        keyMapCount = keyMap.length >> 1;
    }

    /**
     * The index is ignored; only frameCount is reset.
     */
    public final void enter(int index) {
        frameCount = -1;
    }

    public static final void resetSelection() {
        nextScreen = -1;
        frameCount = -1;
    }

    public void dispose() {
        for (int k = 2; k < 23; ++k) {
            images[k] = null;
        }

    }

    /**
     * Same effect as setImage: slot index is replaced by the loaded image.
     */
    public static final void loadTile(int index, int resId) {
        images[index] = ResourceLoader.loadImage(resId);
    }

    public static final void setImage(int index, int resId) {
        images[index] = ResourceLoader.loadImage(resId);
    }

    // Reads a value of the given byte width at a byte offset in the save data.
    public static final int readSaveValue(int byteOffset, int byteCount) {
        // Byte offset and byte count, read big-endian. For example, (10, 2) reads bytes 10 and 11,
        // with byte 10 as the high byte.
        return readBitsAt(byteOffset << 3, byteCount << 3);
    }

    public static final void writeSaveValue(int byteOffset, int byteCount, int value) {
        // Example: (10, 2, 300) writes 1 into byte 10 and 44 into byte 11.
        writeBits(byteOffset << 3, byteCount << 3, value);
    }

    // Reads count bits, most significant first, starting at bit position bitPos of the save data.
    public static final int readBitsAt(int bitPos, int count) {
        int value = 0;
        int pos = bitPos;

        // Each bit read is weighted by 2 to the power count - step, so bits 1, 0, 1 give 5.
        for (int step = 1; step <= count; ++step) {
            int byteIndex = pos >> 3;
            // Bit 0 of each byte position is its most significant bit. For example, bit position
            // 10 is byte 1, shifted right by 5.
            value += (saveData[byteIndex] >> 7 - (pos - (byteIndex << 3)) & 1) << count - step;
            ++pos;
        }

        return value;
    }

    public static final void writeBits(int bitPos, int count, int value) {
        int pos = bitPos;
        // Only the low count bits of value are written, high bit first. Bits outside the range are
        // left untouched.
        int topBit = 1 << count - 1;

        for (int step = 0; step < count; ++step) {
            int byteIndex = pos >> 3;
            // Example: bit position 10 is byte 1 with mask 1 << 5, which is 32.
            byte mask = (byte) (1 << 7 - (pos - (byteIndex << 3)));
            if ((value & topBit) == topBit) {
                saveData[byteIndex] |= mask;
            } else {
                // Clears just that bit and leaves the rest of the byte.
                saveData[byteIndex] &= (byte) (255 ^ mask);
            }

            value <<= 1;
            ++pos;
        }

    }

    public static final void openBitstream(int index) {
        bitSource = ResourceLoader.loadRaw(index);
        // Reads begin at the first byte with an empty buffer.
        bitSourcePos = 0;
        bitBuffer = 0;
        bitsAvailable = 0;
    }

    public static final void closeBitstream() {
        // bitSourcePos is left as is, because openBitstream resets it.
        bitSource = null;
        bitBuffer = 0;
        bitsAvailable = 0;
    }

    public static final int readBitsFromStream(int count) {
        // Refills one byte at a time, high bits first. Bits shifted out of the int's top are
        // already consumed, because only the low bitsAvailable bits are read. Reading past the end
        // throws.
        while (bitsAvailable - count < 0) {
            bitBuffer <<= 8;
            bitBuffer += bitSource[bitSourcePos++] & 255;
            bitsAvailable += 8;
        }

        // Example: with buffer 0xB4 and 8 bits available, reading 3 gives 0b101 = 5, and 5 bits
        // remain.
        int shifted = bitBuffer >> bitsAvailable - count;
        // Keeps the low count bits, so a count of 3 gives mask 7.
        int bits = shifted & (1 << count) - 1;
        bitsAvailable -= count;
        return bits;
    }

    // Splits the text resource into lines at carriage returns or word-wrapped at spaces, then computes paging.
    public final void layoutText(int textId, int style, int width, int height, boolean compact) {
        this.textId = textId;
        textStyle = style;
        textData = ResourceLoader.loadRaw(this.textId);
        int length = textData.length;
        int lastBreak = 4;
        int lineChars = 0;
        // Index of the next entry of lineStarts to fill; entry 0 is set below.
        int lineNo = 1;
        pageCount = 0;
        pageIndex = 0;
        lineCount = 0;
        linesPerPage = 0;
        textLinesPerScreen = 0;
        // New entries start at 0, which the end-of-text check below relies on.
        lineStarts = new int[150];

        for (int k = 0; k < lineStarts.length; ++k) {
            lineStarts[k] = 0;
        }

        // Line k runs from lineStarts[k] to lineStarts[k+1]. The first line begins at byte 4.
        lineStarts[0] = 4;

        int pos;
        for (pos = 0; pos < length; ++pos) {
            switch (textData[pos]) {
                case 13:
                    // A carriage return starts the next line just after it and resets the column
                    // count.
                    lineStarts[lineNo] = pos + 1;
                    lineChars = 0;
                    lastBreak = pos;
                    ++lineNo;
                    break;
                default:
                    if (textData[pos] == 32) {
                        lastBreak = pos;
                    }

                    // Wraps after (width-16)/7 characters, so a width of 176 allows 22. The line
                    // then restarts after the last space, keeping the characters already past it.
                    if (lineChars > (width - 16) / 7) {
                        lineStarts[lineNo] = lastBreak + 1;
                        ++lineNo;
                        // Example: at pos 30 with the last space at 25, the new line already holds
                        // 4 characters.
                        lineChars = pos - lastBreak - 1;
                    } else {
                        ++lineChars;
                    }
            }
        }

        // A final line with no carriage return ends at the text length.
        if (lineStarts[lineNo] == 0) {
            lineStarts[lineNo] = pos;
        }

        // lineNo now equals the number of lines, including the last one.
        lineCount = lineNo;
        // Each line is 10 pixels tall and one line is reserved, so a height of 208 gives 19. The
        // result must stay positive or the page division fails.
        linesPerPage = height / 10 - 1;
        // Uses the stored screen height, not the height argument.
        textLinesPerScreen = screenHeight / 10 - 1;
        // Style -1 in compact mode loses three lines, so 19 becomes 16; any other style gains one
        // line.
        if (textStyle == -1) {
            if (compact) {
                linesPerPage -= 3;
                textLinesPerScreen -= 3;
            }
        } else {
            ++linesPerPage;
            ++textLinesPerScreen;
        }

        pageIndex = 0;
        // Ceiling division: 45 lines at 19 per page gives 3 pages.
        pageCount = lineCount / linesPerPage;
        if (lineCount % linesPerPage != 0) {
            ++pageCount;
        }

        // This runs after pageCount is set, so a short text gives one page holding exactly its
        // lines.
        if (lineCount < linesPerPage) {
            linesPerPage = lineCount;
        }

    }

    // Returns the index-th field of data, fields being separated by 0xFF bytes.
    public final String extractField(byte[] data, int index) {
        // A 0xFF byte reads as -1. Field 0 comes before the first separator, and a missing field
        // gives an empty string. A field longer than 255 bytes overflows text.
        int length = data.length;
        int separators = 0;
        int outLen = 0;
        byte[] text = new byte[255];

        for (int pos = 0; pos < length; ++pos) {
            if (data[pos] == -1) {
                ++separators;
            } else if (separators == index) {
                text[outLen++] = data[pos];
            }
        }

        try {
            // Same decoding as getRecordString, with the platform default as the fallback.
            return new String(text, 0, outLen, "ISO-8859-1");
        } catch (Exception nosupport) {
            return new String(text, 0, outLen);
        }
    }

    /**
     * lineCount and the page fields keep their values.
     */
    public final void releaseText() {
        lineStarts = null;
        textData = null;
    }

    static final void drawWaitIndicator(Graphics graphics) {
        // A 16x6 box sits 2 pixels from the bottom-right corner. The dot steps through offsets 3,
        // 7 and 11 on successive calls.
        int x = screenWidth - 16 - 2;
        int y = screenHeight - 6 - 2;
        int dotX = x + cursorPhase + 3;
        graphics.setColor(255, 255, 255);
        graphics.fillRect(x, y, 16, 6);
        graphics.setColor(0, 0, 0);
        graphics.drawRect(x, y, 16, 6);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(dotX, y + 2, 3, 3);
        cursorPhase += 4;
        if (cursorPhase > 8) {
            cursorPhase = 0;
        }

    }

    // Simple byte-sized pseudo-random generator.
    public static final byte nextRandom() {
        // Byte arithmetic wraps modulo 256, and >> on a byte keeps its sign. Equal seeds repeat
        // the same sequence, and a 0,0 seed returns 0 forever.
        rngState1 = (byte) (rngState1 + rngState2);
        rngState1 = (byte) (rngState1 + (rngState2 >> 2));
        rngState2 ^= rngState1;
        rngState2 = (byte) (rngState2 + (rngState1 >> 1));
        return rngState1;
    }

    public static final void seedRandom(byte state1, byte state2) {
        rngState1 = state1;
        rngState2 = state2;
    }

    /**
     * Reads the store, copies its first data.length bytes into data, then adopts data as saveData,
     * so later writes go to the caller's array.
     */
    public final void load(byte[] data) {
        loadProgress();
        System.arraycopy(saveData, 0, data, 0, data.length);
        saveData = data;
    }

    /**
     * The caller's array becomes saveData, so the stored record takes its length.
     */
    public final void save(byte[] data) {
        saveData = data;
        saveProgress();
    }
}
