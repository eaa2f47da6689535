/*
 * Shows a full-screen text page chosen by PuzzleMenuScreen.lastItem: story lines, operation names
 * or paged credits. update does all loading in one call. It loads the arrow and softkey images,
 * asks layoutText for the chosen mode's text block and sets GameCanvas.flags to 3. While phase is
 * 0, each tick passes keys to handleInput, where keys 9 or 10 start the exit. paint then finishes
 * that exit over two further paints by releasing the text and setting nextScreen. flags drops to 1
 * once the list has been shown and to 0 on dispose.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Text screen: story lines, operation names, or paged credits, chosen by PuzzleMenuScreen.lastItem.
 */
public final class ResultScreen extends GameBase{

    /**
     * Exit progress: 0 shows the list and takes keys, 1 and 2 are the two exit paints, and 3 is
     * the end state in which paint draws nothing.
     */
    int phase;
    /**
     * Static, so the value is shared by every ResultScreen instance, not kept per screen.
     */
    public static boolean drawn=false;

	/**
	 * The mode goes into screenKind and picks which text block update lays out. Only 8, 9 and 10 lay
	 * anything out.
	 */
	public ResultScreen(int mode)
        {
            screenKind=mode;
            phase=0;
	}

	public final int update()
	{

            // The arrow image goes into slot 4. A frame is a quarter of its width, so a 48-pixel
            // strip gives 12-pixel frames, and paintList uses the frames at x 24 and x 36.
            GameBase.loadTile(4, 44);
            Layout.arrowFrameWidth=GameBase.images[4].getWidth()>>2;
            Layout.arrowFrameHeight=GameBase.images[4].getHeight();
            
            int clipH=GameScene.clipHeight;
            // Modes 8 and 10 pass true as the last layoutText argument and mode 9 passes false.
            // Any other mode skips layoutText and only loads the images.
            switch(screenKind)
            {
                case 8:layoutText(17,-1,GameScene.clipWidth,clipH,true);

                    break;
                
                case 9:layoutText(18,-1,GameScene.clipWidth,clipH,false);break;
                    
                case 10:layoutText(19,-1,GameScene.clipWidth,clipH,true);
            }

            // The softkey image in slot 16 provides the size of the softkey area used by the edge
            // drawing.
            GameBase.setImage(16, 65);
            Layout.softkeyWidth=GameBase.images[16].getWidth();
            Layout.softkeyHeight=GameBase.images[16].getHeight();
            GameCanvas.flags=3;
            // Returns -1 on the first call. ScoreScreen and SplashScreen instead return -2 while
            // loading steps remain, so this screen is ready after a single update.
            return -1;
	}

	public final void dispose()
        {
                // Clears the flags that update raised before the base class releases the screen.
                GameCanvas.flags=0;

		super.dispose();

	}

	public final void updateTransition()
	{
            // Keys are read only while the list is shown.
            if(phase==0)handleInput();
            else
            {
                // After an exit key, every tick forces keyState 3 and keyCode -1, so no further
                // key can change the page or restart the exit.
                keyState=3;
                keyCode=-1;
            }
	}

	/**
	 * Phase 2 is checked before phase 1, so leaving takes two paints: the first clears the text,
	 * the second sets nextScreen 1.
	 */
	public final void paint(Graphics g)
	{
            // Phase 3 falls through every test and only clears drawn, so the screen stays blank
            // until the next screen takes over.
            if(phase==2){nextScreen=1;phase=3;}

            if(phase==1){releaseText();phase=2;}

            if(phase==0)
            {
                paintList(g);
                // drawn is true only while the list is shown. paintList reads it before it is set,
                // so the first paint leaves flags unchanged.
                drawn=true;return;
            }
                // Reached on each exit paint and every later one, so drawn is false whenever the
                // list is not being shown.
                drawn=false;
		
	}

	public final void paintList(Graphics g)
	{
            // The red background covers the whole screen. The arrows use the fixed y values 0 and
            // 182, not values taken from the screen height.
            g.setColor(0xff0000);
            g.fillRect(0,0,screenWidth, screenHeight);

            // Page arrows appear only for lastItem 6: one when earlier pages exist, one when
            // later pages follow. Both come from images[4], after two frames of arrowFrameWidth.
            if(pageIndex>0)
            {
                // Arrows are centred horizontally: screenWidth 176 with 12-pixel frames puts them
                // at x 82.
                if(PuzzleMenuScreen.lastItem==6)
                    ResourceLoader.drawRegionClipped(g,images[4] ,Layout.arrowFrameWidth*2 ,0 ,Layout.arrowFrameWidth ,Layout.arrowFrameHeight ,0 ,((screenWidth)-Layout.arrowFrameWidth)>>1 ,0,0);
            }
            if(pageIndex<pageCount-1 && PuzzleMenuScreen.lastItem==6)
            {
                ResourceLoader.drawRegionClipped(g,images[4] ,Layout.arrowFrameWidth*2+Layout.arrowFrameWidth ,0 ,Layout.arrowFrameWidth ,Layout.arrowFrameHeight ,0 ,((screenWidth)-Layout.arrowFrameWidth)>>1 ,182,0);
            }

            g.setColor(0xffff00);//ffff00
            // Lines are spaced 20 pixels apart. lastItem 26 shows the story, 6 shows credits by
            // page, and any other value shows operation names.
            if(PuzzleMenuScreen.lastItem==26)
            {
                    // Nine story lines, indices 0 to 8, running from y 5 down to y 165.
                    g.drawString(TextResources.storyLines[0],screenWidth/2,5,Graphics.HCENTER|Graphics.TOP);
                    g.drawString(TextResources.storyLines[1],screenWidth/2,25,Graphics.HCENTER|Graphics.TOP);
                    g.drawString(TextResources.storyLines[2],screenWidth/2,45,Graphics.HCENTER|Graphics.TOP);
                    g.drawString(TextResources.storyLines[3],screenWidth/2,65,Graphics.HCENTER|Graphics.TOP);
                    g.drawString(TextResources.storyLines[4],screenWidth/2,85,Graphics.HCENTER|Graphics.TOP);
                    g.drawString(TextResources.storyLines[5],screenWidth/2,105,Graphics.HCENTER|Graphics.TOP);
                    g.drawString(TextResources.storyLines[6],screenWidth/2,125,Graphics.HCENTER|Graphics.TOP);
                    g.drawString(TextResources.storyLines[7],screenWidth/2,145,Graphics.HCENTER|Graphics.TOP);
                    g.drawString(TextResources.storyLines[8],screenWidth/2,165,Graphics.HCENTER|Graphics.TOP);
            }
            else if(PuzzleMenuScreen.lastItem!=6)
            {
                    // Operation names 0 to 6 run from y 5 to y 125.
                    g.drawString(TextResources.operationNames[0],screenWidth/2,5,Graphics.HCENTER|Graphics.TOP);
                    g.drawString(TextResources.operationNames[1],screenWidth/2,25,Graphics.HCENTER|Graphics.TOP);
                    g.drawString(TextResources.operationNames[2],screenWidth/2,45,Graphics.HCENTER|Graphics.TOP);
                    g.drawString(TextResources.operationNames[3],screenWidth/2,65,Graphics.HCENTER|Graphics.TOP);
                    g.drawString(TextResources.operationNames[4],screenWidth/2,85,Graphics.HCENTER|Graphics.TOP);
                    g.drawString(TextResources.operationNames[5],screenWidth/2,105,Graphics.HCENTER|Graphics.TOP);
                    g.drawString(TextResources.operationNames[6],screenWidth/2,125,Graphics.HCENTER|Graphics.TOP);
                    g.drawString(TextResources.operationNames[6],screenWidth/2,125,Graphics.HCENTER|Graphics.TOP);
            }
            else
            {
                switch(pageIndex)
                {
                    case 0:
                        g.drawString(TextResources.creditLines[0],screenWidth/2,20,Graphics.HCENTER|Graphics.TOP);
                        g.drawString(TextResources.creditLines[1],screenWidth/2,40,Graphics.HCENTER|Graphics.TOP);
                        g.drawString(TextResources.creditLines[2],screenWidth/2,60,Graphics.HCENTER|Graphics.TOP);
                        g.drawString(TextResources.creditLines[3],screenWidth/2,80,Graphics.HCENTER|Graphics.TOP);
                        g.drawString(TextResources.creditLines[4],screenWidth/2,100,Graphics.HCENTER|Graphics.TOP);
                        g.drawString(TextResources.creditLines[5],screenWidth/2,120,Graphics.HCENTER|Graphics.TOP);
                        g.drawString(TextResources.creditLines[6],screenWidth/2,140,Graphics.HCENTER|Graphics.TOP);
                    break;

                    case 1:
                        g.drawString(TextResources.creditLines[7],screenWidth/2,20,Graphics.HCENTER|Graphics.TOP);
                        g.drawString(TextResources.creditLines[8],screenWidth/2,40,Graphics.HCENTER|Graphics.TOP);
                        g.drawString(TextResources.creditLines[9],screenWidth/2,60,Graphics.HCENTER|Graphics.TOP);
                        g.drawString(TextResources.creditLines[10],screenWidth/2,80,Graphics.HCENTER|Graphics.TOP);
                        g.drawString(TextResources.creditLines[11],screenWidth/2,100,Graphics.HCENTER|Graphics.TOP);
                        g.drawString(TextResources.creditLines[12],screenWidth/2,120,Graphics.HCENTER|Graphics.TOP);
                        g.drawString(TextResources.creditLines[13],screenWidth/2,140,Graphics.HCENTER|Graphics.TOP);

                    break;

                    case 2:
                        g.drawString(TextResources.creditLines[14],screenWidth/2,20,Graphics.HCENTER|Graphics.TOP);
                        g.drawString(TextResources.creditLines[15],screenWidth/2,40,Graphics.HCENTER|Graphics.TOP);
                        g.drawString(TextResources.creditLines[16],screenWidth/2,60,Graphics.HCENTER|Graphics.TOP);
                        g.drawString(TextResources.creditLines[17],screenWidth/2,80,Graphics.HCENTER|Graphics.TOP);
                        g.drawString(TextResources.creditLines[18],screenWidth/2,100,Graphics.HCENTER|Graphics.TOP);
                        g.drawString(TextResources.creditLines[19],screenWidth/2,120,Graphics.HCENTER|Graphics.TOP);
                        g.drawString(TextResources.creditLines[20],screenWidth/2,140,Graphics.HCENTER|Graphics.TOP);
                    break;

                    case 3:

                        g.drawString(TextResources.creditLines[21],screenWidth/2,20,Graphics.HCENTER|Graphics.TOP);
                        g.drawString(TextResources.creditLines[22],screenWidth/2,40,Graphics.HCENTER|Graphics.TOP);
                        g.drawString(TextResources.creditLines[23],screenWidth/2,60,Graphics.HCENTER|Graphics.TOP);
                        g.drawString(TextResources.creditLines[24],screenWidth/2,80,Graphics.HCENTER|Graphics.TOP);
                        g.drawString(TextResources.creditLines[25],screenWidth/2,100,Graphics.HCENTER|Graphics.TOP);
                    break;
                   
                }
            }
            if(drawn)GameCanvas.flags=1;
            // copyFlags and drawEdges run last on every list paint, after the flags value for this
            // paint has been set.
            GameCanvas.copyFlags();
            GameCanvas.drawEdges(g);
	}

	public final void handleInput()
	{
		// Keys 10 and 9 both start the exit without touching pageIndex; paint sees phase 1 on its
		// next call.
		if(keyCode==10)
                {
			phase=1;
		}


		if(keyCode==9)
		{
			phase=1;
		}
                // Paging is clamped by pageCount: with pageCount 4, key 7 moves from 0 up to 3 and
                // then stops, and key 3 stops at 0. This runs for every lastItem, though only
                // lastItem 6 shows pages.
                if(keyCode==7 && pageIndex<pageCount-1)
		{
			pageIndex++;
		}
		if(keyCode==3 && pageIndex>0)
		{
			pageIndex--;
		}
		// Set on every handled tick, whether or not a key matched.
		keyState=1;
	}

}
