import javax.microedition.lcdui.Graphics;

/**
 * Score table with three tabs chosen by selected: 0 moves, 1 times, 2 points. Only phase 2 lets
 * the player switch tabs; phases 3 and 4 keep the tab set by the constructor.
 */
public final class ScoreScreen extends GameBase {

    /**
     * phase is static. The constructor only sets it for sceneId 2, 3 or 4, so any other sceneId
     * keeps the previous screen's value.
     */
    public static int phase=0;
    int selected=0;
    int frame=0;
    int step=0;

    
	public ScoreScreen(int sceneId){
		selected=0;
		if(sceneId==2)phase=2;
		if(sceneId==4)
                {
                    phase=4;
                    selected=2;
                }
		if(sceneId==3)
                {
                    phase=3;
                    selected=1;
                }
	}
	
	/**
	 * Loads one resource group per call. It returns -2 while steps remain and -1 once step passes
	 * 3. step still advances after the end.
	 */
	public final int update()
	{
            int result=-2;
            switch(step)
            {
                case 0:break;
                case 1:
			loadTile(7, 44);
                        Layout.arrowFullWidth=images[7].getWidth();
			Layout.arrowFullHeight=images[7].getHeight();
			Layout.arrowFrameWidth=images[7].getWidth()>>2;
			Layout.arrowFrameHeight=images[7].getHeight();
			break;
                case 2:
			loadTile(8, 46);
			Layout.ribbonWidth=images[8].getWidth();
			images[8].getHeight();
			break;
                case 3:
			loadRecords(16);
		        setImage(16, 65);
			Layout.softkeyWidth=images[16].getWidth();
			Layout.softkeyHeight=images[16].getHeight();
			GameCanvas.flags=3;
		 	break;
		default:
		 	result=-1;
		 	break;
            }
            step++;
            return result;
	}
        
	public final void dispose() {
                GameCanvas.flags=0;
		super.dispose();
	}
	
	public final void updateTransition()
	{
		// Input is handled only after paint has moved frame to 2.
		if(frame==2)processInput();
	}

	public final void processInput()
	{
		switch(phase)
		{
			case 2:
			case 3:
			case 4:navigate();break;
			case 999:GameScreen.showAd=true;break;
		}
		keyState=1;
	}

	public final void navigate()
	{
            // Keys 5 and 1 move the tab within 0..2, and only in phase 2.
            if(phase!=4 && phase!=3)
            {
                if(keyCode==5 && selected>0)
                {selected--;keyState=1;}
                if(keyCode==1 && selected<2)
                {selected++;keyState=1;}
            }
            if(keyCode==10)
            {
                nextScreen=1;
            }
            if(keyCode==9)
            {
                PuzzleMenuScreen.confirmPressed=false;
                keyCode=-1;
                keyState=1;
                // Fixed-tab phases leave through nextScreen 7. Otherwise phase 999 makes the
                // next processInput show the GameScreen.drawPromo overlay.
                if(phase==4 || phase==3){nextScreen=7;return;}
                phase=999;
            }
	}
        
	/**
	 * The first paint only counts. The second runs update once. From frame 2 onward the screen
	 * draws every time and frame stops changing.
	 */
	public final void paint(Graphics g)
	{
            if(GameScreen.showAd)
            {
                GameScreen.drawPromo(g);return;
            }
            if(frame==2)
            {
                g.setColor(0xFF0000);
                g.fillRect(0,0,screenWidth, screenHeight);

                switch(phase)
                {
                    // Falls through, so phase 2 also paints the scores.
                    case 2:GameCanvas.flags=3;
                    case 3:
                    case 4:
                        paintScores(g);
                        break;
                }

                GameCanvas.copyFlags();
                GameCanvas.drawEdges(g);

                return;
            }
            else if(frame==1) update();
            frame++;
        }
	
	public final void paintScores(Graphics g)
	{
            g.setColor(0xff0000);
            g.fillRect(0,0,GameScene.clipWidth,GameScene.clipHeight);

            String s=getRecordString(10);
            g.setColor(0xffff00);
            g.drawString(TextStrings.scoreLabels[0],screenWidth/2,3,Graphics.HCENTER|Graphics.TOP);
            if(selected==0)g.drawString(TextStrings.scoreLabels[1],screenWidth/2,23,Graphics.HCENTER|Graphics.TOP);
            else
            if(selected==1)g.drawString(TextStrings.scoreLabels[2],screenWidth/2,23,Graphics.HCENTER|Graphics.TOP);
            else
            if(selected==2)g.drawString(TextStrings.scoreLabels[3],screenWidth/2,23,Graphics.HCENTER|Graphics.TOP);


            s=getRecordString(selected);
            // print ribbon
            if(screenWidth>127)
            {
                    ResourceLoader.drawRegionClipped(g, images[8], 54, 0, 34, 8, 0, 2, 55-33, 0);
                    ResourceLoader.drawRegionClipped(g, images[8], 0, 0, 34, 8, 0, (screenWidth-34-2), 55-33, 0);
            }
            for(int i=0;i<3;i++)
            {
                    String str="";                
                    // The count of cleared levels drops by 15 for row 1 and by 35 for row 2. For
                    // example, nextLevels[1] of 51 gives 35.
                    int levelsCleared=GameCanvas.nextLevels[i]-1;
                    if(i==1)levelsCleared-=15;
                    if(i==2)levelsCleared-=35;
                    // The int subtraction happens before the concatenation: totalAttempts 13 gives
                    // "12/35".
                    if(selected==0)str+=GameCanvas.totalAttempts[i]-1+"/"+levelsCleared;
                    if(selected==2)
                    {
                        str+=GameCanvas.bestScores[i];
                    }
                    if(selected==1)
                    {
                        // time shown as m:ss
                        int totalSeconds=GameCanvas.bestTimes[i];
                        int seconds=totalSeconds%60; // 0.. 59

                        // The seconds are printed as two digits to pad them. A bestTimes value of
                        // 125 gives "2:05"; minutes are not padded.
                        str+=totalSeconds/60+":"+seconds/10+seconds%10;
                    }
                    s=getRecordString(4+i);
                    int x=3;
                    int y=55+i*21;
                    int len=s.length();
                    g.setColor(0xffff00);
                    switch(i)
                    {
                        case 0:s=TextStrings.difficultyNames[0];break;
                        case 1:s=TextStrings.difficultyNames[1];break;
                        case 2:s=TextStrings.difficultyNames[2];break;
                    }
                    // The identity comparison holds because s was just taken from the same array
                    // element. Hiding the third label also skips its value and ribbons below.
                    if((selected==2 || selected==1) && s==TextStrings.difficultyNames[2])s="";
                    g.drawString(s,x+22,y+12,Graphics.HCENTER|Graphics.TOP);
                    x=screenWidth-55;
                    if(!s.equals(""))
                    {
                        g.drawString(str,x+30,y+12,Graphics.HCENTER|Graphics.TOP);
                        ResourceLoader.drawRegionClipped(g, images[8], 54, 0, 34, 8, 0, (screenWidth>>1)-34-5, y+12+8-2, 0);
                        ResourceLoader.drawRegionClipped(g, images[8], 0, 0, 34, 8, 0,(screenWidth>>1)+5, y+12+8-2, 0);
                    }

            }

            if(phase==4 || phase==3)return;
            // The arrows bob. With entries at most 0xFFFF, cos>>14 stays within -4..3, and each
            // frameCount step moves 128 of the 2048 angle steps.
            int y= screenHeight-(Layout.arrowFullHeight<<1)+(SineTable.cos(frameCount<<7)>>(12+2));
            // The left arrow shows only when a lower tab exists; the right arrow only when a
            // higher one does.
            if(selected>0)ResourceLoader.drawRegionClipped(g, images[7], 0, 0 , Layout.arrowFrameWidth, Layout.arrowFrameHeight,
                                    0, 20, y, 0);
            if(selected<2)ResourceLoader.drawRegionClipped(g, images[7],Layout.arrowFrameWidth,0,Layout.arrowFrameWidth,Layout.arrowFrameHeight,0,screenWidth-(Layout.arrowFullWidth>>2)-20, y, 0);
	}

	/** Combined score from the moves, times and points of the three modes. */
	public static final int computeScore()
	{
		int attempts[]={GameCanvas.totalAttempts[0]-1,GameCanvas.totalAttempts[1]-1,GameCanvas.totalAttempts[2]-1};
		// Each count of cleared levels comes from its own group's nextLevels, offset by 0, 15 and 35.
		int levelsCleared[]={GameCanvas.nextLevels[0]-1,GameCanvas.nextLevels[1]-1-15,GameCanvas.nextLevels[2]-1-15-20};
		int movescores[]=new int[3];
		int pointscores[]=new int[3];
		int timescores[]=new int[3];
		for(int i=0;i<3;i++)
		{
                    // Integer formula: 40 cleared levels in 20 attempts give 40*30/20+40 = 100.
                    // Zero attempts score 0 instead of dividing.
                    if(attempts[i]!=0)movescores[i]=levelsCleared[i]*30/(attempts[i])+levelsCleared[i];
                    else movescores[i]=0;
                    // This drops one point per time unit and turns negative above 2000.
                    timescores[i]=2000-GameCanvas.bestTimes[i];
                    pointscores[i]=GameCanvas.bestScores[i]/10;
		}
		// Move scores are weighted 1, 2, 3. Time and point scores count only rows 0 and 1,
		// weighted 1 and 2.
		return movescores[0]+2*movescores[1]+3*movescores[2]
                                                              +timescores[0]+2*timescores[1]+pointscores[0]+2*pointscores[1];
	}




}
