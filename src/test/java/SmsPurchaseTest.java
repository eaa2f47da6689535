/*
 * Reaches three locked items in turn: a game type, a medium difficulty of the first type, and the
 * medium difficulty of the timed type. buyUnpaid runs each dialog through SmsSender.state 1, then
 * 2 or more, then 4, and returns to the screen it came from. Nothing is unlocked and no record
 * store is written.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;

/** The menu's unlock dialogs, unpaid: offer, sending, failure, back to the screen, nothing unlocked. */
public class SmsPurchaseTest {
    static boolean dialogUp() {
        return ((PuzzleMenuScreen) GameCanvas.getCurrentScene()).showLockNotice;
    }


    /** The screen below the dialog's 128x160 box. */
    static int[] belowTheBox() {
        MutableImage screen = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        // A 128x60 strip starting at y 160, just below the box; it is read before and after the
        // dialog to catch text drawn outside the box.
        int[] pixels = new int[128 * 60];
        screen.getRGB(pixels, 0, 128, 0, 160, 128, 60);
        return pixels;
    }

    /** Opens the offer of the locked row, confirms it, and checks that it fails and closes. */
    static void buyUnpaid(int screen) {
        int[] below = belowTheBox();
        Emulator.press('5');
        assertTrue(dialogUp());
        assertEquals(1, SmsSender.state); // the scrolling offer
        // The offer ignores 确定 until it has run for some ticks, which is why tick(10) comes before
        // the confirm that is taken.
        Emulator.press(Emulator.LEFT_SOFT); // 确定 too early: not taken
        assertEquals(1, SmsSender.state);
        Emulator.tick(10);
        Emulator.press(Emulator.LEFT_SOFT); // 确定: sending
        assertTrue(SmsSender.state >= 2);
        // Waits at most 20 ticks for the send to end; if it never does, the assertion below fails.
        for (int i = 0; i < 20 && SmsSender.state != 4; i++) {
            Emulator.tick(1);
        }
        assertEquals(4, SmsSender.state); // 短信发送失败
        assertArrayEquals(below, belowTheBox()); // the offer's text stays inside the box
        Emulator.press(Emulator.LEFT_SOFT); // 确定 closes it
        assertFalse(dialogUp());
        assertEquals(screen, PuzzleMenuScreen.screenState);
    }

    @Test
    public void anUnpaidPurchaseFailsAndUnlocksNothing() throws Exception {
        PuzzleModeTest.toMenu();
        Emulator.key('5'); // 开始: game types
        Emulator.key('8'); // 智力大冲浪, locked
        buyUnpaid(98);
        assertEquals(0, PuzzleMenuScreen.modeUnlocked[0]);
        Emulator.key('5'); // still locked: the offer again
        assertTrue(dialogUp());
        Emulator.key(Emulator.RIGHT_SOFT); // 取消
        assertFalse(dialogUp());

        Emulator.key('8');
        Emulator.key('8'); // 迷题初探
        Emulator.key('5');
        Emulator.key('8'); // 中等, locked
        buyUnpaid(99);
        assertEquals(0, PuzzleMenuScreen.stageUnlocked[0]);

        // Set directly so that the timed type's difficulty list, screen 97, can be reached without
        // a purchase.
        PuzzleMenuScreen.modeUnlocked[0] = 1; // give the game type to reach its 中等
        Emulator.key(Emulator.RIGHT_SOFT); // back to game types
        Emulator.key('8');
        Emulator.key('5'); // 智力大冲浪: easy / medium
        Emulator.key('8'); // 中等, locked
        buyUnpaid(97);
        assertEquals(0, PuzzleMenuScreen.modeCleared[1]);
        // atWorld returns null only while no "ATWorld" store exists, so no unlock was saved.
        assertNull(SmsUnlockTest.atWorld());
    }
}
