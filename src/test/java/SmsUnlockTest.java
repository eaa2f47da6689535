/*
 * Buys the medium difficulty of the first game type with delivery on, then checks three things:
 * the unlock flag, record 1 of "ATWorld", and that the difficulty still opens once the flag is
 * cleared. atWorld reads the record back through the MIDP record store API.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** A delivered purchase in the menu: the unlock is kept in the "ATWorld" store and the item opens. */
public class SmsUnlockTest {
    /** Record 1 of "ATWorld", or null while the store does not exist. */
    static byte[] atWorld() throws Exception {
        String[] stores = RecordStore.listRecordStores();
        // listRecordStores returns null when the suite has no stores, hence the null test in the
        // loop.
        for (int i = 0; stores != null && i < stores.length; i++) {
            if (stores[i].equals("ATWorld")) {
                // false means the call never creates the store; the name was already found in the
                // list.
                RecordStore store = RecordStore.openRecordStore("ATWorld", false);
                byte[] record = store.getRecord(1);
                store.closeRecordStore();
                return record;
            }
        }
        return null;
    }

    @Test
    public void aDeliveredPurchaseUnlocksTheDifficultyForGood() throws Exception {
        PuzzleModeTest.toMenu();
        Emulator.key('5'); // 开始 -> game types
        Emulator.key('5'); // 迷题初探 -> difficulties
        Emulator.key('8'); // 中等, locked
        Emulator.press('5');
        Emulator.tick(12); // the offer
        // Turned on only once the offer is up, and left on for the rest of the test.
        Connection.setDelivering(true);
        Emulator.press(Emulator.LEFT_SOFT);
        for (int i = 0; i < 20 && SmsSender.state != 4; i++) {
            Emulator.tick(1);
        }
        Emulator.press(Emulator.LEFT_SOFT); // 短信发送成功, 确定
        Emulator.tick(4);

        assertEquals(99, PuzzleMenuScreen.screenState);
        assertEquals(1, PuzzleMenuScreen.stageUnlocked[0]);
        // Nine bytes, with only byte 0 set to 1 after this purchase.
        assertArrayEquals(new byte[] {1, 0, 0, 0, 0, 0, 0, 0, 0}, atWorld());
        PuzzleMenuScreen.stageUnlocked[0] = 0; // as after a restart: only the record can open it
        Emulator.press('5');
        assertTrue(Emulator.runUntil(GameScreen.class, 300));
        assertEquals(1, GameCanvas.difficulty); // 中等
    }
}
