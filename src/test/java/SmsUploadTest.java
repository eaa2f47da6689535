/*
 * Moves the cursor down three rows to the scores entry and uploads twice, first undelivered and
 * then delivered. upload reads SmsSender.state before closing the result, and that state is 4 both
 * times. Only Connection.deliveredTo and deliveredText tell the two runs apart.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** The score upload from the scores tab: unpaid it fails, delivered it sends the score; both end in the menu. */
public class SmsUploadTest {
    /** From the menu: 得分, OK, then 上传积分 on the prompt; returns the result state. */
    static int upload() {
        Emulator.press('5');
        assertTrue(Emulator.runUntil(ScoreScreen.class, 300));
        Emulator.tick(8);
        Emulator.press('5'); // OK on the scores: the upload prompt
        assertTrue(GameScreen.showAd);
        Emulator.tick(10);
        Emulator.press(Emulator.LEFT_SOFT); // 上传积分: sending
        for (int i = 0; i < 20 && SmsSender.state != 4; i++) {
            Emulator.tick(1);
        }
        int state = SmsSender.state;
        Emulator.press(Emulator.LEFT_SOFT); // 确定
        assertTrue(Emulator.runUntil(PuzzleMenuScreen.class, 300));
        Emulator.tick(8);
        return state;
    }

    @Test
    public void theUploadSendsTheScoreOnlyWhenDelivered() throws Exception {
        PuzzleModeTest.toMenu();
        for (int i = 0; i < 3; i++) {
            Emulator.key('8');
        }
        assertEquals(4, upload()); // 短信发送失败
        // Still "" as the connection class starts it, since the failed send recorded nothing.
        assertEquals("", Connection.deliveredTo);

        Connection.setDelivering(true);
        assertEquals(4, upload()); // 短信发送成功
        assertEquals("sms://33000015", Connection.deliveredTo);
        // The channel and the game id are joined with no space between them; the score from
        // computeScore follows after a space.
        assertEquals("YXSC15 " + ItsMrPants.smsChannel + ItsMrPants.smsGameId + " " + ScoreScreen.computeScore(),
                Connection.deliveredText);
    }
}
