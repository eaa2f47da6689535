/*
 * Runs the opening sequence on a white screen. advanceStep counts loading steps and marks the
 * screen active. From then on, paint shows a splash image, then a logo, a banner and a text line.
 * A shared timer moves phase forward, and phase 3 makes updateTransition request nextScreen 1. Key
 * 9 can move phase on early through confirm or scroll.
 */
import javax.microedition.lcdui.Graphics;

public final class SplashScreen extends GameBase{
	/**
	 * Static vertical offset that scroll raises toward targetY; paintLogo draws the text line only
	 * once scrollY has reached targetY.
	 */
	public static int scrollY;
	/**
	 * Counts down paints. When paintBody finds it at 0 or below, it advances phase and restarts
	 * the count at 12.
	 */
	public static int timer;
	int phase=0;
        private boolean introDone=false;
	public static int targetY;
	int step=0;
        /**
         * False until advanceStep passes its last loading step; until then paint and
         * updateTransition do nothing.
         */
        boolean active=false;

	public final int update()
	{
            // Each call resets phase to 2 and timer to 12 and advances one loading step, so a call
            // that returns -2 means more steps remain.
            phase=2;
            timer=12;
            // loading for intro screen

            return advanceStep();
	}
	
	public final void dispose() {

            super.dispose();
	}
	
	public final void updateTransition()
	{
            if(!active)return;

            switch(phase)
            {
                case 1:
                    scroll();
                return;

                case 3: // go to next state
                    nextScreen=1;

                return;
            }

            // Any phase other than 1 or 3, including the starting phase 2, hands the key to
            // confirm.
            confirm();
	}
	
	public final void paint(Graphics g)
	{
            g.setClip(0, 0, screenWidth, screenHeight);
            if(!active)return;
            paintBody(g);
	}
	
	public final int advanceStep()
	{
            int result=-2;
            switch(step)
            {
                case 0:
                case 1:
                case 2:
                case 3:
                case 5:
                        break;
                case 4:
                        // Unary minus binds before the shift: screenHeight 208 and bannerHeight 20
                        // give -228>>1 = -114.
                        scrollY= -(screenHeight+Layout.bannerHeight)>>1;
                        targetY=0;
                        break;
                case 6:
                        loadRecords(16);
                        break;
                default:
                        active=true;
                        result=-1;
                        break;
            }
            step++;
            return result;
	}

	public final void confirm()
	{
            if(keyCode==9)
            {
                // From phase 2, key 9 reaches phase 3 and leaves at once. From a lower phase it
                // only advances and restarts the timer.
                if(++phase!=3){ timer=12;keyState=1;return;}

                nextScreen=1;
                keyState=1;
            }
	}

	public final void scroll()
	{
            if(keyCode==9)
            {
                phase++;
                timer=12;
                keyState=1;
            }
            // Moves 10 pixels per tick and clamps at targetY: -114 reaches -4, then 6, which is
            // clamped to 0.
            if(scrollY<targetY)scrollY+=10;
            if(scrollY>targetY)scrollY=targetY;
	}

	public final void paintBody(Graphics g)
	{
            g.setColor(0xffffff);
            g.fillRect(0,0, screenWidth, screenHeight);
            g.drawString("OK",50,80,Graphics.TOP|Graphics.LEFT);

            // The timer is checked before drawing, so running out moves phase out of 2 and ends
            // the splash drawing on this paint.
            if(timer<=0){ phase++;timer=12;}
            switch(phase)
            {
                case 2:

                        // The first phase-2 paint only loads the splash image and draws nothing
                        // else.
                        if(images[4]==null)
                        {
                            loadTile(4, 40);
                            Layout.splashWidth=images[4].getWidth();
                            Layout.splashHeight=images[4].getHeight();
                            break;
                        }

                        // From 12, the eighth decrement reaches 4, which is below 5; that switches
                        // to the logo and adds 60. After that the timer falls by 1 here and again
                        // in paintLogo.
                        timer--;
                        if(timer<5 && !introDone)
                        {
                            introDone=true;
                            timer+=60;
                        }

                        if(introDone)
                        {
                            paintLogo(g);
                            GameCanvas.drawing=true;
                            break;
                        }
                        int x=(screenWidth-Layout.splashWidth)>>1;
                        int y=(screenHeight-Layout.splashHeight)>>1;

                        ResourceLoader.drawRegionClipped(g, images[4], 0,0, Layout.splashWidth, Layout.splashHeight, 0, x, y, 0);
            }
	}

	public static final void paintLogo(Graphics g)
	{           
            int x=(screenWidth-Layout.logoWidth)>>1;
            int y=(screenHeight-Layout.logoHeight)>>1;

            // The first call loads the logo after dropping the splash image in slot 4, and draws
            // nothing; later calls draw the logo centred.
            if(images[5]==null)
            {
                // loads logo images
                images[4]=null;
                loadTile(5, 48);
                
                Layout.logoWidth=images[5].getWidth();
                Layout.logoHeight=images[5].getHeight();
            }
            else
            {
		ResourceLoader.drawRegionClipped(g, images[5], 0, 0, Layout.logoWidth, Layout.logoHeight,
                    0, x, y, 0);
            }

            // Loaded on the first pass, when only its height is kept in bannerHeight. On later
            // passes it is drawn at the fixed point 50,60.
            if(images[6]==null)
            {
                loadTile(6, 76);
                images[6].getWidth();
                Layout.bannerHeight=images[6].getHeight();
            }
            else
            {
                g.drawImage(images[6], 50,60, Graphics.TOP|Graphics.LEFT);
                if(scrollY<targetY)return;
                String str="手机版";
                g.setColor(0xff0000);
                g.setClip(0, 0, screenWidth, screenHeight);
                // The text line is centred 30 pixels above the bottom edge, and each paint that
                // draws it takes one more step off the timer.
                g.drawString( str, screenWidth/2, screenHeight-30, Graphics.HCENTER | Graphics.TOP);
                timer--;
            }
	}    
}
