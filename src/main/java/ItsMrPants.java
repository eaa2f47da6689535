/*
 * Application entry point: the constructor reads two SMS descriptor properties, with fixed
 * fallbacks when a property is missing or empty, then builds and resets the one static GameCanvas
 * and starts its timer. Pausing forces menu state 1 and stops sound.
 */
import javax.microedition.midlet.MIDlet;

public final class ItsMrPants extends MIDlet{

    static GameCanvas game;
    static String smsChannel,smsGameId;

    public ItsMrPants()
    {
        smsChannel=getAppProperty("SMS-Channel");
        smsGameId=getAppProperty("SMS-GameId");

        if ((smsChannel == null) || (smsChannel.length() <= 0))
             smsChannel = "06P";

        if ((smsGameId == null) || (smsGameId.length() <= 0))
             smsGameId = "031300";

        game=null;

        if(game==null)
        {
            game=new GameCanvas(this);
            game.reset();
        }
        game.startTimer(70, 1);
    }

    public final void startApp() {}

    public final void pauseApp()
    {
        if(game!=null)
        {
            GameCanvas.menuState=1;
            Sound.stop();
            game.pauseGame();
        }
    }

    public final void destroyApp(boolean b) {}

    public final void quit()
    {
        GameCanvas.quitting=true;
        // game is null after this, so a later pauseApp skips its body.
        game.stop();
        game=null;
        notifyDestroyed();
    }
}
