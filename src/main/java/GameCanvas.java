/*
 * Runs the game as a full-screen MIDP canvas. A java.util.Timer task calls tick, which advances a
 * scene state machine, and then calls repaint; paint goes through renderFrame to the current
 * GameBase scene. Key events are translated through GameBase.keyMap into game key codes held in
 * static GameBase fields, and updateInput ages those codes once per tick. Game progress lives in
 * public static fields shared with other classes, and three PuzzleMenuScreen unlock arrays are
 * saved to and loaded from the "ATWorld" record store. hideNotify pauses by saving and cancelling
 * the timers, and showNotify restarts the timer.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements CommandListener {
   /**
    * Codes are compared with the result of getGameAction, or with the raw key code when that is 0.
    * keyActionA sets confirmPressed, while keyActionB and keyActionC set cancelPressed.
    */
   public static int keyActionA = -6;
   public static int keyActionB = -7;
   public static int keyActionC = -5;
   /**
    * 42 and 35 are the character codes of '*' and '#'. onKeyPressed maps them to game codes 12 and
    * 11.
    */
   public static int keyStar = 42;
   public static int keyHash = 35;
   /**
    * When set and the canvas is shown, renderFrame draws the wait indicator in phase 1.
    */
   public static boolean drawing = false;
   public static ItsMrPants midlet;
   /**
    * Chooses the scene that phase 0 builds. It is -1 while a transition plays, and 99 saves and
    * quits instead of building a scene.
    */
   private static int sceneId;
   private static GameBase scene;
   static int phase;
   public static int gameMode;
   public static boolean paused;
   public static int difficulty;
   public static int attemptNumber;
   public static int[] levelAttempts = new int[4];
   public static byte[] nextLevels = new byte[4];
   public static int[] totalAttempts = new int[4];
   public static int[] bestTimes = new int[3];
   public static int[] bestScores = new int[3];
   public static int[] helperCounts = new int[4];
   public static byte[] trophies = new byte[3];
   public static boolean newRecord;
   public static boolean saving;
   public static boolean quitting;
   public static byte levelNumber;
   public static boolean actionFlag = true;
   public static byte[] tutorialSeen = new byte[4];
   public static byte selectedLevel;
   public static byte storyStep;
   public static int textWidth;
   public static int textHeight;
   public static byte unitType;
   public static int menuState;
   /**
    * Bit 1 and bit 2 select which soft key half drawEdges draws. flagsCopy is the value from the
    * last frame, and onKeyPressed reads it so that keys follow what was last shown.
    */
   static int flags;
   static int flagsCopy;
   static Image backgroundImage;
   public static Canvas instance;
   private boolean timerActive;
   private boolean secondaryTimerOn;
   private Timer mainTimer;
   private Timer secondaryTimer;
   private TimerTask mainTask;
   private TimerTask secondaryTask;
   private int period;
   /**
    * A value of 1 schedules with fixed delay, and any other value schedules at a fixed rate. Value
    * 3 also drops late ticks.
    */
   private int timerMode;
   private Image backBuffer;
   private Graphics backGraphics;
   /**
    * The first paint call draws nothing and only clears this flag.
    */
   private boolean firstPaint;

   /**
    * Progress is loaded from the record store before the defaults below are set. phase 0 with
    * sceneId 0 makes the next tick build SplashScreen.
    */
   public final void initGame() {
      ResourceLoader.setFullScreen(true);
      GameBase.setup(this.getScreenWidth(), this.getScreenHeight(), this);
      loadRecordStore();
      phase = 0;
      sceneId = 0;
      // Each group starts at its own first level value: 1, 16, 36 and 56. The defaults below touch
      // only this class's fields, so unlock state loaded into PuzzleMenuScreen is kept.
      nextLevels[0] = 1;
      nextLevels[1] = 16;
      nextLevels[2] = 36;
      nextLevels[3] = 56;
      attemptNumber = 1;
      levelAttempts[0] = 1;
      levelAttempts[1] = 1;
      levelAttempts[2] = 1;
      levelAttempts[3] = 1;
      totalAttempts[0] = 1;
      totalAttempts[1] = 1;
      totalAttempts[2] = 1;
      totalAttempts[3] = 1;
      bestTimes[0] = 180;
      bestTimes[1] = 180;
      bestTimes[2] = 180;
      bestScores[0] = 0;
      bestScores[1] = 0;
      bestScores[2] = 0;
      helperCounts[0] = 0;
      helperCounts[1] = 0;
      helperCounts[2] = 0;
      helperCounts[3] = 0;
      trophies[0] = 0;
      trophies[1] = 0;
      trophies[2] = 0;
      newRecord = false;
      saving = false;
      selectedLevel = 0;
      storyStep = 2;
      tutorialSeen[0] = 0;
      tutorialSeen[1] = 0;
      tutorialSeen[2] = 0;
      tutorialSeen[3] = 0;
      unitType = 1;
      menuState = 0;
   }

   static final void copyFlags() {
      flagsCopy = flags;
   }

   // Bit 2 draws the left half of the soft key sprite at the bottom left, bit 1 the right half at the bottom right.
   static final void drawEdges(Graphics graphics) {
      // Example: with a 240x320 screen and a 40x20 sprite, rightX = 240 - 20 - 1 = 219 and bottomY
      // = 320 - 20 - 1 = 299.
      int rightX = GameBase.screenWidth - (Layout.softkeyWidth >> 1) - 1;
      int bottomY = GameBase.screenHeight - Layout.softkeyHeight - 1;
      if((flags & 2) == 2) {
         // The source region starts at half the sprite width, so this takes the sprite's right
         // half and places it 1 pixel from the left edge.
         ResourceLoader.drawRegionClipped(graphics, GameBase.images[16], Layout.softkeyWidth >> 1, 0, Layout.softkeyWidth >> 1, Layout.softkeyHeight, 0, 1, bottomY, 0);
      }

      if((flags & 1) == 1) {
         ResourceLoader.drawRegionClipped(graphics, GameBase.images[16], 0, 0, Layout.softkeyWidth >> 1, Layout.softkeyHeight, 0, rightX, bottomY, 0);
      }

   }

   /**
    * In phase 0 it builds the scene for sceneId, calls enter, and then calls update in the same
    * tick. The result of update picks what happens next: -2 keeps running, -1 starts a transition,
    * and any other value becomes the next sceneId. Example: a result of 8 disposes the scene and
    * sets phase 0, so the next tick builds HelpScreen(8).
    */
   private void updateScene() {
      if(phase == 0) {
         switch(sceneId) {
            // Ids with no case of their own, such as 5 or 16, build GameScene(7), but enter still
            // receives the real sceneId.
            default:
               scene = new GameScene(7);
               break;
            case 0:
               scene = new SplashScreen();
               break;
            case 1:
               scene = new PuzzleMenuScreen();
               break;
            case 2:
            case 3:
            case 4:
            case 18:
            case 27:
               scene = new ScoreScreen(sceneId);
               break;
            case 6:
               scene = new GameScreen(6);
               break;
            case 8:
               scene = new HelpScreen(8);
               break;
            case 9:
               scene = new HelpScreen(9);
               break;
            case 10:
               scene = new HelpScreen(10);
               break;
            case 11:
               scene = new GameScreen(11);
               break;
            case 12:
               scene = new GameScreen(12);
               break;
            case 13:
               scene = new GameScreen(13);
               break;
            case 14:
               scene = new GameScreen(14);
               break;
            case 15:
               scene = new IntroScreen();
               break;
            case 19:
               scene = new GameScene(19);
               break;
            case 20:
               scene = new GameScene(20);
               break;
            case 21:
               scene = new PuzzleMenuScreen();
               break;
            case 99:
               // Returns before enter and update. The current scene is still the one that returned
               // 99, so saveGame uses that scene.
               saveGame();
               midlet.quit();
               return;
         }

         scene.enter(sceneId);
      }

      int result;
      switch(result = scene.update()) {
         case -2:
            phase = 1;
            return;
         case -1:
            phase = 2;
            sceneId = -1;
            // sceneId is -1 here so that the transition phase can later replace it with
            // GameBase.nextScreen.
            GameBase.resetSelection();
            return;
         default:
            sceneId = result;
            endScene();
      }
   }

   /**
    * Keeps the disposed scene referenced. Setting phase 0 makes the next tick build the scene for
    * sceneId.
    */
   private static void endScene() {
      scene.dispose();
      phase = 0;
   }

   /**
    * Phases: 0 builds and runs a scene, 1 runs it, 2 plays a transition, 3 disposes. While saving
    * is set, GameBase.saveProgress runs on every tick.
    */
   public final void tick() {
      if(saving) {
         GameBase.saveProgress();
      }

      // Screen size is read again on every tick because sizeChanged does nothing. Scenes reading
      // GameBase.screenWidth follow any size change.
      GameBase.screenWidth = this.getScreenWidth();
      GameBase.screenHeight = this.getScreenHeight();
      switch(phase) {
         case 0:
         case 1:
            this.updateScene();
            break;
         case 2:
            scene.updateTransition();
            // nextScreen stays -1 while the transition is still running.
            if((sceneId = GameBase.nextScreen) != -1) {
               // Phase 3 disposes the scene on the next tick, and phase 0 builds the new scene on
               // the tick after that.
               phase = 3;
            }
            break;
         case 3:
            endScene();
      }

      // Input is aged after the scene has updated, so this tick's update has already seen a fresh
      // press.
      updateInput();
      GameBase.frameCount += 1;
   }

   /**
    * Phase 1 does not call scene.paint. It draws only the wait indicator and the soft key halves
    * over the previous contents. Phases 0 and 3 draw nothing.
    */
   public final void renderFrame(Graphics graphics) {
      switch(phase) {
         case 1:
            if(this.isShown() && drawing) {
               GameBase.drawWaitIndicator(graphics);
            }

            // Taken before drawing so that key handling matches the halves on screen.
            copyFlags();
            drawEdges(graphics);
            break;
         case 2:
            scene.paint(graphics);
      }

   }

   public final void onKeyPressed(int keyCode, int commandType) {
      int action = 0;

      try {
         // getGameAction can throw for a code that has no game action. The exception is ignored,
         // and action stays 0.
         action = this.getGameAction(keyCode);
      } catch (Exception e) {
      }

      if(action == 0) {
         action = keyCode;
      }

      // Stays -1 when neither the key map nor the special checks below match.
      GameBase.keyCode = -1;

      // keyMap holds pairs: each even index is a device action, and the odd index after it is the
      // game code.
      for(int i = 0; i < GameBase.keyMapCount; ++i) {
         if(action == GameBase.keyMap[i << 1]) {
            GameBase.keyCode = GameBase.keyMap[(i << 1) + 1];
            break;
         }
      }

      // These checks run after the map lookup, so they override it. Example: code -7 with bit 1 of
      // flagsCopy set becomes game code 10.
      if(action == keyActionB || action == keyActionC) {
         PuzzleMenuScreen.cancelPressed = true;
         if((flagsCopy & 1) == 1) {
            GameBase.keyCode = 10;
         }
      }

      if(action == keyActionA) {
         PuzzleMenuScreen.confirmPressed = true;
         if((flagsCopy & 2) == 2) {
            GameBase.keyCode = 9;
         }
      }

      if(action == keyStar) {
         GameBase.keyCode = 12;
      }

      if(action == keyHash) {
         GameBase.keyCode = 11;
      }

      // keyState 0 marks a press that no tick has seen yet. lastKeyAction is kept for repeats.
      GameBase.keyState = 0;
      GameBase.repeatCount = 0;
      GameBase.repeatState = 0;
      GameBase.lastKeyAction = GameBase.keyCode;
   }

   /**
    * If a tick has already seen the press (keyState 3), the code is cleared now. Otherwise
    * keyState 1 lets exactly one tick see it, and updateInput clears it afterwards.
    */
   public final void onKeyReleased(int keyCode, int commandType) {
      if(GameBase.keyState == 3) {
         GameBase.keyCode = -1;
      } else {
         GameBase.keyState = 1;
      }

      GameBase.repeatCount = 0;
      GameBase.repeatState = 0;
      GameBase.lastKeyAction = -1;
      PuzzleMenuScreen.cancelPressed = false;
      PuzzleMenuScreen.confirmPressed = false;
   }

   /**
    * Called once at the end of each tick. In repeat state 2 the first call clears the key, and
    * later calls reissue lastKeyAction while repeatCount grows. Setting keyState 3 marks the
    * current code as seen, so onKeyReleased can clear it right away.
    */
   public static final void updateInput() {
      if(GameBase.repeatState == 2) {
         if(GameBase.repeatCount < 1) {
            GameBase.keyCode = -1;
         } else {
            GameBase.keyCode = GameBase.lastKeyAction;
         }

         ++GameBase.repeatCount;
      }

      if(GameBase.keyState == 1) {
         GameBase.keyCode = -1;
      }

      GameBase.keyState = 3;
   }

   public static final GameBase getCurrentScene() {
      return scene;
   }

   /**
    * Fills a 300-byte buffer through the scene's load, sets its last byte to 2, and passes it to
    * the scene's save.
    */
   public static final void saveGame() {
      byte[] data = new byte[300];
      getCurrentScene().load(data);
      data[299] = 2;
      getCurrentScene().save(data);
   }

   public GameCanvas(ItsMrPants app) {
      this.timerActive = false;
      this.firstPaint = true;
      // Becomes the current displayable before the rest of the setup runs.
      Display.getDisplay(app).setCurrent(this);
      instance = this;
      // When the platform does not double-buffer, frames are drawn into a screen-sized image and
      // then copied in paint.
      if(!this.isDoubleBuffered()) {
         this.backBuffer = Image.createImage(this.getWidth(), this.getHeight());
         this.backGraphics = this.backBuffer.getGraphics();
      }

      midlet = app;
      Thread.currentThread();

      try {
         // If loading fails, backgroundImage stays null. SmsSender draws this image in its label
         // strip.
         backgroundImage = Image.createImage("/wg3.png");
      } catch (Exception e) {
      }

   }

   public final void reset() {
      this.initGame();
   }

   public final void stopTimers() {
      this.cancelTimers();
   }

   public final void stop() {
      this.cancelTimers();
   }

   public final void onKeyDown(int keyCode) {
      this.onKeyPressed(keyCode, 0);
   }

   public final void onKeyUp(int keyCode) {
      this.onKeyReleased(keyCode, 0);
   }

   public final void resumeGame() {
      menuState = 1;
      saving = false;
      // Mode 1 schedules tick with a fixed delay of 70 ms after each run.
      this.startTimer(70, 1);
   }

   /**
    * flags = 3 shows both soft key halves. Progress is written with GameBase.saveProgress before
    * the timers stop.
    */
   public final void pauseGame() {
      menuState = 1;
      GameScene.paused = true;
      menuState = 1;
      flags = 3;
      saving = true;
      this.stopTimers();
      GameBase.saveProgress();
      this.cancelTimers();
   }

   /**
    * Command type 4 is Command.OK and type 2 is Command.BACK. Both are forwarded as a press of key
    * code -1, which then goes through the key map lookup. Any exception is ignored.
    */
   public final void commandAction(Command command, Displayable displayable) {
      try {
         int commandType;
         if((commandType = command.getCommandType()) == 4) {
            this.onKeyPressed(-1, 4);
         }

         if(commandType == 2) {
            this.onKeyPressed(-1, 2);
         }
      } catch (Exception e) {
      }
   }

   public final int getScreenWidth() {
      return this.getWidth();
   }

   public final int getScreenHeight() {
      return this.getHeight();
   }

   public final void paint(Graphics graphics) {
      if(this.firstPaint) {
         this.firstPaint = false;
      } else if(this.isDoubleBuffered()) {
         this.renderFrame(graphics);
      } else {
         this.renderFrame(this.backGraphics);
         graphics.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
      }
   }

   protected final void keyPressed(int keyCode) {
      this.onKeyDown(keyCode);
   }

   protected final void keyRepeated(int keyCode) {
   }

   protected final void keyReleased(int keyCode) {
      this.onKeyUp(keyCode);
   }

   protected final void pointerPressed(int x, int y) {
   }

   protected final void pointerReleased(int x, int y) {
   }

   protected final void pointerDragged(int x, int y) {
   }

   protected final void hideNotify() {
      this.pauseGame();
   }

   protected final void showNotify() {
      this.resumeGame();
   }

   protected final void sizeChanged(int width, int height) {
   }

   /**
    * Cancels any running task first, so only one main task is ever scheduled by this method. The
    * task reads this canvas's fields through the static accessors below.
    */
   public final synchronized void startTimer(int interval, int mode) {
      if(this.mainTask != null) {
         this.cancelTimers();
      }

      this.timerMode = mode;
      this.period = interval;
      this.timerActive = true;
      this.secondaryTimerOn = false;
      this.mainTask = new TimerTask() {
         final GameCanvas owner;

         {
            this.owner = GameCanvas.this;
         }

         public final void run() {
            if(GameCanvas.isTimerActive(this.owner)) {
               // In mode 3 a tick that is already a full period late is skipped.
               if(GameCanvas.getTimerMode(this.owner) != 3 || System.currentTimeMillis() - this.scheduledExecutionTime() < GameCanvas.getPeriod(this.owner)) {
                  this.owner.tick();
                  if(!GameCanvas.isSecondaryOn(this.owner)) {
                     this.owner.repaint();
                     // serviceRepaints waits for the pending paint, so the next tick cannot
                     // overlap the drawing of this frame.
                     this.owner.serviceRepaints();
                     System.gc();
                  }

               }
            }
         }
      };
      this.mainTimer = new Timer();
      if(mode == 1) {
         this.mainTimer.schedule(this.mainTask, 0L, interval);
      } else {
         this.mainTimer.scheduleAtFixedRate(this.mainTask, 0L, interval);
      }

   }

   /**
    * The secondary timer is cancelled only while secondaryTimerOn is set. Clearing timerActive
    * makes any later run of an old task do nothing.
    */
   public final void cancelTimers() {
      if(this.mainTimer != null) {
         this.mainTimer.cancel();
      }

      if(this.mainTask != null) {
         this.mainTask.cancel();
      }

      if(this.secondaryTimerOn) {
         if(this.secondaryTimer != null) {
            this.secondaryTimer.cancel();
         }

         if(this.secondaryTask != null) {
            this.secondaryTask.cancel();
         }
      }

      this.timerActive = false;
      this.secondaryTimerOn = false;
      this.secondaryTimer = null;
      this.secondaryTask = null;
      this.mainTimer = null;
      this.secondaryTimer = null;
   }

   /**
    * Record layout: bytes 0-2 hold stageUnlocked, 3-4 hold modeCleared, 5-6 hold modeUnlocked, and
    * 7-8 stay 0. Record 1 is overwritten when the store has records; otherwise the record is
    * added. On failure the store is closed through GameBase.closeStore.
    */
   public static final void saveRecordStore() {
      byte[] data = new byte[9];

      for(int i = 0; i < 7; ++i) {
         data[i] = 0;
      }

      for(int i = 0; i < 3; ++i) {
         data[i] = PuzzleMenuScreen.stageUnlocked[i];
      }

      for(int i = 0; i < 2; ++i) {
         data[3 + i] = PuzzleMenuScreen.modeCleared[i];
      }

      for(int i = 0; i < 2; ++i) {
         data[5 + i] = PuzzleMenuScreen.modeUnlocked[i];
      }

      RecordStore store = null;
      try {
         if((store = RecordStore.openRecordStore("ATWorld", true)).getNumRecords() > 0) {
            store.setRecord(1, data, 0, data.length);
         } else {
            store.addRecord(data, 0, data.length);
         }

         store.closeRecordStore();
      } catch (Exception e) {
         GameBase.closeStore(store);
      }
   }

   public static final void loadRecordStore() {
      byte[] data = new byte[9];

      for(int i = 0; i < data.length; ++i) {
         data[i] = 0;
      }

      byte[] record;
      RecordStore store = null;
      try {
         // The store is opened without creating it. A missing store throws, and the method returns
         // with the PuzzleMenuScreen arrays unchanged.
         record = (store = RecordStore.openRecordStore("ATWorld", false)).getRecord(1);
         store.closeRecordStore();
      } catch (Exception e) {
         GameBase.closeStore(store);
         return;
      }

      for(int i = 0; i < 3; ++i) {
         PuzzleMenuScreen.stageUnlocked[i] = record[i];
      }

      for(int i = 0; i < 2; ++i) {
         PuzzleMenuScreen.modeCleared[i] = record[3 + i];
      }

      for(int i = 0; i < 2; ++i) {
         PuzzleMenuScreen.modeUnlocked[i] = record[5 + i];
      }

   }

   /**
    * These static accessors let the anonymous TimerTask in startTimer read the canvas's private
    * fields.
    */
   static final boolean isTimerActive(GameCanvas canvas) {
      return canvas.timerActive;
   }

   static final int getTimerMode(GameCanvas canvas) {
      return canvas.timerMode;
   }

   static final int getPeriod(GameCanvas canvas) {
      return canvas.period;
   }

   static final boolean isSecondaryOn(GameCanvas canvas) {
      return canvas.secondaryTimerOn;
   }
}
