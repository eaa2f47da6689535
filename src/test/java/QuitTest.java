/*
 * Answers 是 on 退出 and checks that the MIDlet is gone and that record 1 of the store holds progress
 * made in the session.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class QuitTest {
    @Test
    public void yesUnderQuitSavesAndQuits() throws Exception {
        MenuTest.top(); // on 退出
        GameCanvas.nextLevels[0] = 9; // progress made in this session
        Emulator.key(MenuTest.OK);
        Emulator.key(MenuTest.OK); // 是: the ticks stop once the MIDlet has quit
        // ItsMrPants.game is null once the MIDlet has quit.
        assertNull(ItsMrPants.game);
        RecordStore store = RecordStore.openRecordStore("MrPantsContext", false);
        byte[] save = store.getRecord(1);
        store.closeRecordStore();
        assertEquals(2, save[299]);
        // Byte 148 holds the value set in memory just before quitting, so it was written on the
        // way out.
        assertEquals(9, save[148]);
    }
}
