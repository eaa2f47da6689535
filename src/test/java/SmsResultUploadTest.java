/*
 * Starts at nextLevels[0] 15 and buys the skip with delivery turned on, then checks that the win
 * reaches result page 12 and raises nextLevels[0] to 16. The upload offered there then runs with
 * delivery off. confirm waits out each offer, confirms it, and closes the result.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/**
 * A delivered skip of the last 简单 level wins it; the result page then offers the score upload,
 * which, unpaid, fails and ends in the menu.
 */
public class SmsResultUploadTest {

    /** Confirms the open SMS screen after its offer and closes the result with 确定. */
    static void confirm() {
        Emulator.tick(10);
        Emulator.press(Emulator.LEFT_SOFT);
        // State 4 follows both a failed and a delivered send, so confirm does not tell them apart;
        // deliveredTo does that below.
        for (int i = 0; i < 20 && SmsSender.state != 4; i++) {
            Emulator.tick(1);
        }
        assertEquals(4, SmsSender.state);
        Emulator.press(Emulator.LEFT_SOFT);
    }

    @Test
    public void aDeliveredSkipWinsAndTheResultPageUploadFailsUnpaid() throws Exception {
        PuzzleModeTest.toMenu();
        GameCanvas.nextLevels[0] = 15; // a player at the last 简单 level
        PuzzleModeTest.keys("555"); // 开始, 迷题初探, 简单
        PuzzleModeTest.startLevel();

        Connection.setDelivering(true);
        Emulator.press('*'); // the skip offer
        confirm();
        // Turned off at once so that the later upload fails; deliveredTo therefore still holds the
        // skip's address.
        Connection.setDelivering(false);
        assertEquals(4, ((GameScene) GameCanvas.getCurrentScene()).gameState); // won
        Emulator.key('5');
        assertTrue(Emulator.runUntil(GameScreen.class, 300));
        assertEquals(12, GameScreen.screenState); // 简单 finished: the result page
        assertEquals(16, GameCanvas.nextLevels[0]);

        Emulator.tick(8);
        Emulator.press('5'); // the upload prompt
        assertTrue(GameScreen.showAd);
        confirm(); // 短信发送失败
        assertEquals("sms://00000000", Connection.deliveredTo); // only the skip was delivered
        assertTrue(Emulator.runUntil(PuzzleMenuScreen.class, 300));
    }
}
