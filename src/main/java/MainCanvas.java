/*
 * Runs a J2ME game's whole screen flow from one Canvas. A thread in run() repaints at least 62 ms
 * apart, and each paint() call does the frame's work in order: it reads the buffered key, runs the
 * leave hook of the current state, runs the enter hook of nextState, runs one update tick, and
 * then draws the resulting state. States are plain int codes held in the static
 * currentState/nextState pair, and screens move on only by writing nextState, which takes effect
 * on the next frame. Screens share static image-cache ids, one TextWrapper with a shared scroll
 * offset, the stateTimer fade counter, and a record store holding the settings and five 10-byte
 * save slots. The running game itself is handed to Engine.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MainCanvas extends Canvas implements Runnable {

   private Main midlet;
   Display display;
   public static java.util.Random random;
   public boolean running;
   public boolean paused;

   /**
    * Counts paint frames since the last state change, because updateState zeroes it. tickState
    * wraps it to 0 after 2520, which is divisible by every integer from 1 to 10, so tests like
    * frameCounter % 10 keep their rhythm across the wrap.
    */
   public static int frameCounter;

   /**
    * Per-screen timer whose sign matters on most screens. A negative value counts up to 0 during a
    * fade-in and a positive value counts down during a fade-out. On the menu-like screens,
    * reaching 1 commits nextState = fadeTargetState. The logo and splash screens use it instead as
    * a plain frame or page counter.
    */
   public static int stateTimer;
   /**
    * Image-cache indices, where -1 means not acquired. Screens test for -1 before acquiring and
    * set the field back to -1 after ImageCache.releaseIndex, so the next visit acquires the image
    * again.
    */
   public static int titleMainImageId = -1;
   public static int titleSubImageId = -1;
   public static int titleSideImageId = -1;
   public static int barImageId = -1;
   public static int barIconImageId = -1;
   public static int loadStage = -1;
   public static int loadCount = -1;
   public static int levelUpImageId = -1;
   public static int wordImageId = -1;
   public static int n2ImageId = -1;
   public static int logoImageId = -1;
   public static int itemImageId = -1;
   public static int baoshiImageId = -1;
   public static int menuBgImageId = -1;
   public static int menuImageId = -1;
   public static int ui0ImageId = -1;
   public static int ui1ImageId = -1;
   public static int miniMapImageId = -1;
   public static int miniMapIconImageId = -1;
   public static int ui2ImageId = -1;
   public static int spareImageId = -1;
   public static int jiaoImageId = -1;
   public static int jiao1ImageId = -1;
   public static int jiao2ImageId = -1;
   public static int ljImageId = -1;
   public static int[] cachedPropIds;
   public static int questLabelImageId;
   public static int[] cachedLabelIds;
   public static int[] uiIconIds;
   public static int pendingImageId = -1;
   public static int lineImageId = -1;
   public static int[] sceneImageIds;
   /**
    * Requested state code, which paint() applies at the start of the next frame, so several writes
    * in one frame collapse to the last one. It starts at -2, the logo screen, and currentState
    * starts at -1, which matches no case, so the first frame runs no leave hook.
    */
   public static int nextState;
   public static int currentState;
   /**
    * The state that was active before the last transition; the return notice (state 7) goes back
    * to it.
    */
   public int previousState;

   /**
    * Destination used when a fade-out finishes on the menu, settings, help or about screens.
    */
   public int fadeTargetState;

   public static ImageCache imageCache;
   public static Engine gameSession;
   public static TextWrapper textBox;

   public static MusicPlayer musicPlayer;
   public static RecordStore recordStore;
   /**
    * Read by startGame: true restores play from the selected save slot, false starts a new game.
    */
   public boolean loadFromSlot;
   /**
    * Record 1 of the main store: byte 0 is the volume level 0..11 and byte 1 is a flag mirrored in
    * hasSettingsFlag.
    */
   public static byte[] settingBytes;

   public static TextList menuList;


   public int menuSelected;
   /**
    * Sub-mode of the save/load screen: 0 browses the slot list, 1 shows the option popup, 2 shows
    * a message box.
    */
   public byte listMode;

   public static Font smallFont;
   public static Font bodyFont;

   public static int textOffsetY;
   public static int fontHeight;
   public static byte rowHeight;

   /**
    * Read position in releasedKeys while handleInput drains the queue.
    */
   private int inputIndex;
   private int releasedKeyCount;
   /**
    * Holds up to five key releases queued between frames; further releases in the same frame are
    * dropped.
    */
   private int[] releasedKeys;
   /**
    * Holds only the most recent key press of the frame, with -1 meaning none; an earlier press in
    * the same frame is overwritten.
    */
   private int pendingKey;



   public static boolean soundOn;
   /**
    * Music status used by onSoundEvent: 1 while playing, 2 when stopped or freshly loaded, 0
    * before any track has loaded.
    */
   public static byte soundState;
   /**
    * Range 0..11; when the settings are confirmed, 0 turns sound off.
    */
   public static byte volumeLevel;
   public static byte musicLoops;

   public static boolean inGame;
   /**
    * playTimeMillis collects in-game time. lastTickMillis marks the start of the interval not yet
    * counted. That interval is folded in on hide and on save, and restarted on show, on load and
    * on leaving the intro, so time spent in the background is not counted.
    */
   private static long nowMillis;
   private static long lastTickMillis;
   public static long playTimeMillis;

   /**
    * Menu animation state. menuMode 0 raises the title, 1 reveals the items, 2 is idle and 3
    * blinks the confirmed item. menuAnimTimer counts down from menuAnimLength in each mode, and
    * menuStepHeight is how far the title rises per tick in mode 0.
    */
   public int menuAnimTimer;
   public int menuStepHeight;
   public int menuMode;
   public int menuAnimLength;
   private boolean menuConfirmed;
   /**
    * Set to 1 when no save slot holds data, which hides the first menu entry. The action chosen is
    * menuSelected + hiddenMenuItems, so in that case visible row 0 maps to action 1.
    */
   public byte hiddenMenuItems;
   public byte sceneFlag;
   public byte sceneIndex;
   /**
    * Vertical pixel offset into textBox, shared by help, about, the menu dialog and the save
    * popups. scrollSpeed is its change per tick, kept within -4..4 by nudgeScroll.
    */
   public static int scrollOffset;
   public int pageIndex;
   public static byte scrollSpeed;
   public int loadTotal;
   public int loadIndex;
   public boolean menuShown;
   public int scrollTicks;
   public static long lastFrameMillis;
   /**
    * While true, the run loop skips its frame wait, so the loading screen works through assets as
    * fast as it can.
    */
   public boolean loadingActive;
   /**
    * 0 when saving from the game and 1 when loading; it also indexes saveLoadOptionNames for the
    * panel title.
    */
   public byte saveLoadMode;
   /**
    * Record 2, five slots of 10 bytes each. Byte 0 is the level (0 means empty), bytes 1..8 are
    * the play time in milliseconds with the least significant byte first, and byte 9 is an area
    * index or -1.
    */
   public byte[] saveData;
   /**
    * The highlighted row of the option popup on the save screen.
    */
   public static int listCursor;
   public static boolean hasSettingsFlag;
   private String[] slotTexts;
   private int[] columnWidths;
   private String[] dialogOptions;
   /**
    * When set, the save screen paints black instead of the game, and backing out of a save shows a
    * message that leads to the splash state. The flag is cleared when the save screen is left.
    */
   public static boolean blackScreen;
   public static int[] scratchInts;
   public static int halfRowHeight;
   public java.lang.Runtime runtime;

   /**
    * Geometry of the centred panel on the 240x320 logical screen. The shift binds more loosely
    * than the minus, so dialogX is (240 - 176) >> 1 = 32 and dialogY is (320 - 226) >> 1 = 47.
    */
   public static int dialogWidth = 176;
   public static int dialogHeight = 226;
   public static int dialogX = 240 - dialogWidth >> 1;
   public static int dialogY = 320 - dialogHeight >> 1;
   public static int padding = 4;

   public boolean showDialog;
   /**
    * Frame timing statistics: run() sums the frame intervals here and averages them into
    * averageFrameMillis every tenth frame.
    */
   public long accumulatedMillis;
   public byte frameSampleCount;
   public long averageFrameMillis;
   public DialogueText textPack;
   /**
    * Title animation state. titleAnimPhase runs 0..3, titleRevealHalfHeight is half the height of
    * the visible band of the main title image, lineImageX is the x of the sliding line sprite,
    * subtitleOffsetX is the subtitle's slide offset, and titleFlash asks for a one-frame white
    * fill.
    */
   public boolean titleAnimating;
   public byte titleAnimPhase;
   public int titleRevealHalfHeight;
   public int lineImageX;
   public int subtitleOffsetX;
   public boolean titleFlash;
   public boolean endFlag;
   public static int lastImageId = -1;
   /**
    * The nine flipbook frames of splash state 8; index 0 being -1 means none are loaded.
    */
   public static int[] titleImageIds = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1};

   /**
    * Story intro state. storyPhase alternates between even narration pages and odd picture scenes.
    * storyTick drives the scene drift up to 100, storyDelay counts the hold time of the current
    * phase, and captionHeight is the height of the caption text under a scene.
    */
   public byte storyPhase;
   public byte storyTick;
   public int storyDelay;
   public int captionHeight;
   /**
    * The current frame of each animated sprite in the wheel scene, with staggered start values so
    * they do not move in step; stripFrame cycles a three-frame strip. These values persist across
    * visits.
    */
   private int[] spriteFramesB = new int[]{0, 3, 2, 5};
   private int[] spriteFramesA = new int[]{1, 4, 6};
   private int stripFrame = 0;
   public TextWrapper noticeBox;

   /**
    * How many extra ticks each splash frame is held. updateSplash decrements these values in place
    * and never refills them.
    */
   private final byte[] flipbookHoldTicks = new byte[]{2, 1, 2, 1, 2, 1, 2, 1, 2};
   public String hintText = "10600000000";
   public String codeText = "000000#000000#00000000";
   /**
    * Activation screen state. timeCounter is compared with saveByteB to decide success, saveRecord
    * mirrors record 1 of smsStore as [saveByteB, saveByteC, saveByteA], and sendWaitTicks times a
    * pending send.
    */
   int adCounter;
   byte timeCounter = 1;
   public static byte saveByteA;
   public static byte saveByteB;
   boolean sendingFlag;
   public static RecordStore smsStore = new RecordStore("sms");
   TextWrapper infoBox = new TextWrapper();
   byte[] saveRecord = new byte[3];
   public byte saveByteC;
   public static int sendWaitTicks;
   public String introText = "\u300a\u771f\u5927\u5723\u65a9\u9b54\u5f55\u300b\u7ecf\u5178\u7eed\u4f5c\uff0c\u5168\u65b0\u7684\u6545\u4e8b\u60c5\u8282\u3001\u72ec\u7279\u7684\u6e38\u620f\u7cfb\u7edf\u5e26\u60a8\u5f00\u542f\u4e00\u6bb5\u795e\u79d8\u7684\u5e7b\u9b54\u4e4b\u65c5\uff01\u9762\u5bf9\u8fd9\u573a\u4eba\u95f4\u6d69\u52ab\uff0c\u5f71\u5fcd\u548c\u9f50\u5929\u5927\u5723\u7a76\u7adf\u8981\u600e\u6837\u52aa\u529b\uff0c\u624d\u80fd\u6551\u4eba\u7c7b\u4e8e\u6c34\u706b\uff0c\u5728\u7eed\u96c6\u4e2d\u5c06\u5c42\u5c42\u63ed\u6653\uff01\u53ea\u9700\u4ed8\u8d393.99\u5143\u5373\u53ef\u5f00\u901a\u5168\u90e8\u5173\u5361\uff0c\u4e00\u6b21\u6fc0\u6d3b\uff0c\u7ec8\u8eab\u514d\u8d39!";
   public String retryText = "\u6fc0\u6d3b\u5931\u8d25!%n%\u662f\u5426\u91cd\u8bd5\uff1f";
   public static boolean sentFlag;

   /**
    * 0 while paging the info text or sending, 1 on success; any other value draws the failure
    * screen.
    */
   public byte payState;


   Ticker mailer = new Ticker(this.midlet);



   /**
    * Sets up the fonts, the shared text widgets, the music, the soft-key bar images and the pay
    * record, then arms the run loop. It leaves currentState at -1 and nextState at -2, so the
    * first painted frame enters the logo state.
    */
   public MainCanvas(Main midlet, Display display) {
      this.display = display;
      this.midlet = midlet;
      currentState = -1;
      nextState = -2;
      previousState = MainCanvas.currentState;
      releasedKeyCount = 0;
      releasedKeys = new int[5];
      smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      bodyFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

      fontHeight = smallFont.getHeight();
      // Rows are at least 20 px tall, and textOffsetY centres a line of small text in a row; for
      // example, a font height of 14 gives a row of 20 and an offset of 3.
      rowHeight = (byte) Math.max(20, fontHeight + 2);
      textOffsetY = rowHeight - fontHeight >> 1;
      halfRowHeight = rowHeight >> 1;
      this.imageCache = new ImageCache();
      inGame = false;
      blackScreen = false;

      textBox = new TextWrapper();
      textBox.setParameter(0, DialogueText.characterNames[0]);
      textBox.setParameter(1, DialogueText.characterNames[4]);

      textBox.setFont(smallFont);

      menuList = new TextList();
      this.soundState = 0;
      this.musicLoops = 1;
      musicPlayer = new MusicPlayer();
      // A successful load counts as loaded but stopped (soundState 2) until onSoundEvent(1) starts
      // playback.
      if (musicPlayer.loadTrack(this.musicLoops, 0)) {
         this.soundState = 2;
      }
      this.hiddenMenuItems = 0;
      this.setFullScreenMode(true);
      // The soft-key bar and its icon strip are loaded here, before any screen runs, because
      // drawSoftKeys runs on many screens and reads ImageCache.images for them without checking.
      barImageId = ImageCache.acquireImage("cmd");
      barIconImageId = ImageCache.acquireImage("cmdIcon");
      
      imageCache.loadImageNow(barImageId);
      imageCache.loadImageNow(barIconImageId);
      loadingActive = false;
      random = new java.util.Random();

      // The pay bytes are read before the loop starts because checkPayment compares against them.
      loadPayData();
      resume();
   }

   /**
    * Drops the running game session and clears the image cache; the quit path uses it. gameSession
    * must be non-null here, which holds once loading has created the Engine.
    */
   public void releaseResources() {
      cachedPropIds = null;
      cachedLabelIds = null;
      gameSession.release();
      gameSession = null;
      inGame = false;
      imageCache.reset();

   }

   public void resume() {
      running = true;
      paused = false;
   }

   public void stop() {
      running = false;
   }

   /**
    * Called by the platform when the canvas is hidden. Except on the activation screen, it pauses
    * the loop, stops the music, and clears the game's held keys so nothing stays pressed on
    * return. It then adds the play time up to the last drawn frame.
    */
   protected void hideNotify() {
      if (MainCanvas.currentState != 60) {
         paused = true;
         if (soundOn) {
            onSoundEvent((byte) 2);
         }

         if (MainCanvas.inGame) {
            for (int index = 3; index >= 0; index--) {
               MainCanvas.gameSession.keyStates[index] = 0;
            }

            MainCanvas.gameSession.heldKey = 0 ;
            Engine.keyLatched = false;
            // Uses lastFrameMillis, the last frame's timestamp, because frames stop while paused;
            // showNotify restarts the interval from that same value.
            MainCanvas.playTimeMillis += this.lastFrameMillis - MainCanvas.lastTickMillis;
         }
      }
   }

   /**
    * Resumes the loop. Once the app has moved past the logo (nextState is no longer -2), it routes
    * to the return notice, state 7, which records the interrupted state in previousState.
    */
   protected void showNotify() {
      if (MainCanvas.currentState != 60) {
         if (MainCanvas.nextState != -2) {
            MainCanvas.nextState = 7;
         }
         paused = false;
         if (MainCanvas.inGame) {
            MainCanvas.lastTickMillis = this.lastFrameMillis;
         }
      }
   }

   /**
    * The frame loop stamps the frame, updates the timing statistics, paints synchronously, and
    * then waits. The busy yield holds each frame to at least 52 ms from its start before a 10 ms
    * sleep, so frames are at least 62 ms apart; while loadingActive is set the wait is skipped.
    * When running turns false, the MIDlet is destroyed.
    */
   public void run() {
      while (running) {
         if (!paused) {
            nowMillis = System.currentTimeMillis();
            // Averages the samples gathered since the last tenth frame; the frameSampleCount > 0
            // test avoids dividing by zero right after a reset.
            if (frameCounter % 10 == 0 && frameSampleCount > 0) {
               averageFrameMillis = accumulatedMillis / frameSampleCount;
               accumulatedMillis = 0L;
               frameSampleCount = 0;
            }
            if (nowMillis - this.lastFrameMillis > 0L) {
               accumulatedMillis += nowMillis - this.lastFrameMillis;
               ++frameSampleCount;
            }
            this.lastFrameMillis = nowMillis;
            // repaint followed by serviceRepaints makes paint(), which also runs all the game
            // logic, finish before the wait starts.
            this.repaint();
            this.serviceRepaints();
            if (!loadingActive) {
               while (System.currentTimeMillis() - nowMillis < 52L) {
                  Thread.yield();
               }
               try {
                  Thread.sleep(10L);
               } catch (Exception ex) {
               }

            }
         }
      }
      this.midlet.destroyApp(true);
   }

   /**
    * Applies a pending transition: it runs the enter hook for nextState, then records
    * previousState and currentState. exitState has already run the old state's leave hook in the
    * same frame.
    */
   public void updateState() {
      // This runs before the equality test, so it fires on every frame in which nextState is -7
      // and a game is in progress, not only when entering the game.
      if (nextState == -7) {
         if (MainCanvas.inGame) {
            MainCanvas.gameSession.prepareScene();
         }
      }
      if (nextState == currentState) {
         return;
      }
      // Leaving the game clears the four key-state entries, the held key and the latch, so no key
      // stays pressed in the next screen.
      if (currentState == -7) {
         for (int index = 3; index >= 0; index--) {
            MainCanvas.gameSession.keyStates[index] = 0;
         }

         MainCanvas.gameSession.heldKey = 0;
         Engine.keyLatched = false;
      }

      frameCounter = 0;
      // State codes: -11 save/load, -9 quit, -8 exit confirm, -7 game, -6 menu, -5 title, -4
      // loading, -3 sound prompt, -2 logo, 1 help, 2 settings, 3 story, 4 about, 7 return notice,
      // 8 splash, 60 activation. A code without a case switches with no setup.
      switch (nextState) {
         case -11:
            prepareSaveList();
            break;
         case -9:
            prepareQuit();
            break;
         case -8:
            prepareExitConfirm();
            break;
         case -7:
            startGame();
            break;
         case -6:
            prepareMenu();
            break;
         case -5:
            enterTitle();
            break;
         case -4:
            loadImageIds();
            break;
         case -3:
            prepareSoundPrompt();
            break;
         case -2:
            prepareLogo();
            break;
         case 1:
            prepareHelp();
            break;
         case 2:
            noopState();
            break;
         case 3:
            prepareStory();
            break;
         case 4:
            prepareAbout();
            break;
         case 7:
            prepareReturnNotice();
            break;
         case 8:
            loadTitleImages();
            break;
         case 60:
            prepareInfo();
            break;
      }
      this.previousState = currentState;
      currentState = nextState;
   }

   /**
    * Runs one logic tick for the current state. Because it runs after the transition, a freshly
    * entered state gets its first update in the same frame.
    */
   public void tickState() {
      if (frameCounter < 2520) {
         frameCounter++;
      } else {
         frameCounter = 0;
      }
      switch (currentState) {
         case -11:
            updateSaveScreen();
            break;
         case -9:
            updateQuit();
            break;
         case -8:
            updateExitConfirm();
            break;
         case -7:
            updateGame();
            break;
         case -6:
            updateMenu();
            break;
         case -5:
            fadeInTitle();
            break;
         case -4:
            loadNextAsset();
            break;
         case -3:
            countDownFade();
            break;
         case -2:
            updateLogo();
            break;
         case 1:
            updateHelp();
            break;
         case 2:
            updateSettings();
            break;
         case 3:
            updateStory();
            break;
         case 4:
            updateAbout();
            break;
         case 7: {
            updateReturnNotice();

         }
         break;
         case 8:
            updateSplash();
            break;
         case 60:
            checkPayment();
            break;
      }
   }

   /**
    * All per-frame work happens here in a fixed order: input, leave hook, enter hook, tick, then
    * drawing. Input is handled before the transition, so a key pressed in the frame that changes
    * state is handled by the state being left.
    */
   protected void paint(Graphics graphics) {
      handleInput();
      exitState();
      updateState();
      tickState();

      switch (currentState) {
         case -11:
            drawSaveScreen(graphics);
            break;
         case -8:
            drawExitConfirm(graphics);
            break;
         case -7:
            drawGame(graphics);
            break;
         case -6:
            drawMenu(graphics);
            break;
         case -5:
            drawTitle(graphics);
            break;
         case -4:
            drawLoadingBar(graphics);
            break;
         case -3:
            drawSoundPrompt(graphics);
            break;
         case -2:
            drawLogo(graphics);
            break;
         case 1:
            drawHelp(graphics);
            break;
         case 2:
            drawSettings(graphics);
            break;
         case 3:
            drawStory(graphics);
            break;
         case 4:
            drawAbout(graphics);
            break;
         case 7:
            drawReturnNotice(graphics);
            break;
         case 8:
            drawSplashImage(graphics);
            break;
         case 60:
            drawPay(graphics);
            break;
      }
      // The game draws into a fixed 240x320 area at the top-left, and any display area beyond it
      // is painted black.
      graphics.setClip(0, 0, getWidth(), getHeight());
      graphics.setColor(0);
      graphics.fillRect(240, 0, getWidth() - 240, getHeight());
      graphics.fillRect(0, 320, getWidth(), getHeight() - 320);
   }

   /**
    * The leave hook of the current state, run only when a different nextState is pending. Several
    * hooks do real work: leaving the sound prompt opens the record store, leaving the title
    * decides which menu items show, and leaving loading restores frame pacing.
    */
   public void exitState() {
      if (nextState == currentState) {
         return;
      }
      switch (currentState) {
         case -11:
            clearBlackScreen();
            break;
         case -7:
            leaveGame();
            break;
         case -6:
            leaveMenu();
            break;
         case -5:
            computeHiddenMenuItems();
            break;
         case -4:
            finishLoading();
            break;
         case -3:
            initSaveData();
            break;
         case -2:
            unloadLogo();
            break;
         case 3:
            leaveStory();
            break;
      }
   }

   /**
    * Scans the level byte of all five slots (offsets 40, 30, 20, 10 and 0), and any non-zero level
    * keeps the load entry visible. For example, if only slot 2 is saved, saveData[20] > 0 and
    * hiddenMenuItems becomes 0. It relies on initSaveData having filled saveData first.
    */
   private void computeHiddenMenuItems() {
      this.hiddenMenuItems = 1;
      for (int i = 4; i >= 0; i--) {
         if (saveData[i * 10] > 0) {
            this.hiddenMenuItems = 0;
            break;
         }
      }
   }

   /**
    * Keys are mapped to game codes at once; handleInput consumes them on the next paint.
    */
   public void keyPressed(int keyCode) {
      pendingKey = DeviceKeys.mapKeyCode(keyCode);
   }

   public void keyReleased(int keyCode) {
      if (releasedKeyCount < 5) {
         releasedKeys[releasedKeyCount++] = DeviceKeys.mapKeyCode(keyCode);
      }
   }

   /**
    * Routes this frame's press to the current state's key handler, and sends queued releases only
    * to the game (-7) and the story (3). Both buffers are emptied at the end whatever the state,
    * so a key that arrives in a state with no handler is lost.
    */
   public void handleInput() {
      inputIndex = 0;
     
      switch (currentState) {
         case -11:
            if (pendingKey > -1) {
               handleSaveKey(pendingKey);
            }
            break;
         case -8:
            if (pendingKey > -1) {
               handleExitConfirmKey(pendingKey);
            }
            break;
         case -7:
            if (pendingKey > -1) {
               forwardKeyToGame(pendingKey);
            }
            // Releases are forwarded in arrival order, so the game sees each one.
            while (inputIndex < releasedKeyCount) {
               forwardReleasedKey(releasedKeys[inputIndex++]);
            }
            break;
         case -6:
            if (pendingKey > -1) {
               handleMenuKey(pendingKey);
            }
            break;
         case -5:
            if (pendingKey > -1) {
               handleTitleKey(pendingKey);
            }
            break;
         case -3:
            if (pendingKey > -1) {
               handleSoundPromptKey(pendingKey);
            }
            break;
         case -2:
            if (pendingKey > -1) {
               ignoreKey(pendingKey);
            }
            break;
         case 1:
            if (pendingKey > -1) {
               handleHelpKey(pendingKey);
            }
            break;
         case 2:
            if (pendingKey > -1) {
               handleSettingsKey(pendingKey);
            }
            break;
         case 3:
            if (pendingKey > -1) {
               onStoryKey(pendingKey);
            }
            while (inputIndex < releasedKeyCount) {
               noopKey(releasedKeys[inputIndex++]);
            }
            break;
         case 4:
            if (pendingKey > -1) {
               handleAboutKey(pendingKey);
            }

            break;
         case 7:
            if (pendingKey > -1) {
               handleNoticeKey(pendingKey);
            }
            break;
         case 8:
            if (pendingKey > -1) {
               noopCommand(pendingKey);
            }
            break;
         case 60:
            if (pendingKey > -1) {
               handlePayKey(pendingKey);
            }
            break;
      }
      releasedKeyCount = 0;
      pendingKey = -1;
   }

   private void prepareLogo() {
      stateTimer = 0;
      logoImageId = -1;
   }

   /**
    * Every 30 ticks it releases the previous logo and acquires Logo1, Logo2 and so on in turn. The
    * first name with no loadable image ends the sequence and moves to the sound prompt; for
    * example, at stateTimer 60 it requests Logo3.
    */
   private void updateLogo() {
      if (stateTimer % 30 == 0) {
         if (logoImageId > -1) {
            ImageCache.releaseIndex(logoImageId);
            ImageCache.flushUnloadList();
            logoImageId = -1;
         }

         logoImageId = ImageCache.acquireImage("Logo" + (stateTimer / 30 + 1));
         imageCache.loadImageNow(logoImageId);

         // A missing image is the end marker, so the number of logos depends on the resources
         // alone.
         if (ImageCache.images[logoImageId] == null) {
            nextState = -3;
         }
      }

      stateTimer++;
   }

   /**
    * tickState has already advanced stateTimer, so a multiple of 30 here is the frame just before
    * the next logo loads, and that frame is drawn fully black. The first six frames and the last
    * seven frames of each logo get a fade overlay whose level comes from the position within the
    * 30-frame block.
    */
   private void drawLogo(Graphics graphics) {
      if (ImageCache.images[logoImageId] == null) {
         return;
      } else {
         // Fills a white backdrop and centres the logo on 240x320, with the shift applied after
         // the subtraction; for example, a 100 px wide logo is drawn at x 70.
         graphics.setColor(16777215);
         graphics.fillRect(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
         graphics.drawImage(ImageCache.images[logoImageId], 240 - ImageCache.images[logoImageId].getWidth() >> 1, 320 - ImageCache.images[logoImageId].getHeight() >> 1, 20);
      }
      if (stateTimer % 30 == 0) {
         graphics.setColor(0);
         graphics.fillRect(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
      } else if (stateTimer % 30 < 7) {
         Utils.drawFadeOverlay(graphics, 0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT, 0, stateTimer % 30 - 8);
      } else if (stateTimer % 30 > 22) {
         Utils.drawFadeOverlay(graphics, 0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT, 0, 30 - stateTimer % 30);
      }
   }

   /**
    * The logo state's leave hook, which frees the last logo image.
    */
   private void unloadLogo() {
      ImageCache.releaseIndex(logoImageId);
      ImageCache.flushUnloadList();
      logoImageId = -1;
   }

   private void ignoreKey(int keyCode) {
   }

   /**
    * The loading state's enter hook. It acquires ids for all the UI images and turns off frame
    * pacing, and loadNextAsset then works through the cache one index per tick.
    */
   private void loadImageIds() {
      loadTotal = ImageCache.loadCount + 2;
      loadIndex = 0;
      loadCount = 3;
      loadStage = 0;


      itemImageId = ImageCache.acquireImage("item");
      miniMapImageId = ImageCache.acquireImage("miniMap");
      miniMapIconImageId = ImageCache.acquireImage("miniMapIcon");
      ui0ImageId = ImageCache.acquireImage("ui0");
      ui2ImageId = ImageCache.acquireImage("ui2");
      n2ImageId = ImageCache.acquireImage("n2");
      jiaoImageId = ImageCache.acquireImage("jiao");
      jiao1ImageId = ImageCache.acquireImage("jiao1");
      jiao2ImageId = ImageCache.acquireImage("jiao2");
      baoshiImageId = ImageCache.acquireImage("baoshi");
      levelUpImageId = ImageCache.acquireImage("levelup");
      wordImageId = ImageCache.acquireImage("word1");
      ljImageId = ImageCache.acquireImage("lj");
      questLabelImageId = ImageCache.acquireImage("questlabel");
      // One id per name in GameData.iconNames, in the same order, so index i of uiIconIds is icon
      // i.
      uiIconIds = new int[GameData.iconNames.length];
      for (int i = uiIconIds.length - 1; i >= 0; i--) {
         uiIconIds[i] = ImageCache.acquireImage(GameData.iconNames[i]);
      }
      loadingActive = true;
   }

   /**
    * Restores frame pacing once loading is left.
    */
   private void finishLoading() {
      loadingActive = false;
   }

   /**
    * Calls loadPendingAt for indices 0 through ImageCache.loadCount inclusive, one per tick, then
    * builds the game Engine and moves to the story intro. For example, a loadCount of 40 takes 41
    * loading ticks, and the Engine is created on the 42nd.
    */
   private void loadNextAsset() {
      if (loadIndex <= ImageCache.loadCount) {
         imageCache.loadPendingAt(loadIndex);
         loadIndex++;
      } else {
         gameSession = new Engine(this);
         nextState = 3;
      }
   }

   /**
    * Shows progress as loadIndex over loadCount; Math.max keeps the total from falling below the
    * done count on the last tick.
    */
   private void drawLoadingBar(Graphics graphics) {
      graphics.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
      graphics.setColor(0);
      graphics.fillRect(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
      graphics.setFont(smallFont);
      Utils.drawLoadingProgress(graphics, loadIndex, Math.max(loadIndex, ImageCache.loadCount) );
   }

   /**
    * Sound defaults to on, and stateTimer 0 means no fade, so the question shows at once.
    */
   private void prepareSoundPrompt() {
      stateTimer = 0;
      soundOn = true;
   }

   /**
    * Counts a positive stateTimer down to 0; the prompt ignores keys until then.
    */
   private void countDownFade() {
      if (stateTimer > 0) {
         stateTimer--;
      }
   }

   /**
    * Draws the question and its two choices, with the current choice in white and the other in
    * grey (0x444444).
    */
   private void drawSoundPrompt(Graphics graphics) {
      graphics.setFont(smallFont);
      if (stateTimer > 0) {
         Utils.drawFadeOverlay(graphics, 0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT, 0, stateTimer);
      } else {
         graphics.setColor(0);
         graphics.fillRect(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);

         graphics.setColor(16777215);
         graphics.drawString(DialogueText.mainMessages[7], 120, 152, 33);
         if (soundOn) {
            graphics.drawString(DialogueText.mainMessages[11], 60, 168, 17);
            graphics.setColor(4473924);
            graphics.drawString(DialogueText.mainMessages[12], 180, 168, 17);
         } else {
            graphics.drawString(DialogueText.mainMessages[12], 180, 168, 17);
            graphics.setColor(4473924);
            graphics.drawString(DialogueText.mainMessages[11], 60, 168, 17);
         }
      }
   }

   /**
    * The sound prompt's leave hook. It opens the main record store and loads or creates record 1
    * (settings) and record 2 (the save slots), so later screens can rely on settingBytes and
    * saveData being non-null. The player's answer picks the volume: choosing sound with a stored
    * volume of 0 gives 6, and choosing silence stores 0.
    */
   private void initSaveData() {
      recordStore = new RecordStore("MonkeyKing2");
      settingBytes = recordStore.read(1);

      // On first run it writes volume 6 or 0 and sets the flag.
      if (settingBytes == null) {
         settingBytes = new byte[2];
         if (soundOn) {
            this.volumeLevel = 6;
         } else {
            this.volumeLevel = 0;
         }
         settingBytes[0] = this.volumeLevel;
         settingBytes[1] = 1;
         hasSettingsFlag = true;
         recordStore.write(1, settingBytes);
      } else {
         if (soundOn) {
            this.volumeLevel = settingBytes[0];
            if (this.volumeLevel == 0) {
               this.volumeLevel = 6;
            }
         } else {
            this.volumeLevel = 0;
            settingBytes[0] = this.volumeLevel;
            recordStore.write(1, settingBytes);
         }
         if (settingBytes[1] == 1) {
            hasSettingsFlag = true;
         } else {
            hasSettingsFlag = false;
         }
      }
      saveData = recordStore.read(2);
      // A fresh 50-byte record means every slot has level 0, so every slot is empty.
      if (saveData == null) {
         saveData = new byte[50];
         recordStore.write(2, saveData);
      }
      musicPlayer.setVolume(volumeLevel);
   }

   /**
    * Key 4 selects sound on, 6 selects off, and 5 or 10 confirms and starts loading; the choice
    * takes effect when the state is left.
    */
   private void handleSoundPromptKey(int keyCode) {
      if (stateTimer != 0) {
         return;
      }

      switch (keyCode) {
         case 4:
            if (!soundOn) {
               soundOn = true;
            }
            break;
         case 6:
            if (soundOn) {
               soundOn = false;
            }
            break;
         case 5:
         case 10:
            nextState = -4;
            break;
      }
   }

   /**
    * Draws the title images with their bottom edge at 320 - titleY (anchor 33 is bottom plus
    * horizontal centre). While animating, it also advances the four-phase intro by one step per
    * call, so the animation runs at the frame rate of whichever screen draws it.
    */
   public void drawTitleAnimation(Graphics graphics, boolean animating, int titleY) {
      if (animating) {
         // In phase 0 the line sprite slides right 64 px per frame. Starting from -480 it passes
         // 240 after 12 frames (at 288), and then phase 1 starts.
         if (titleAnimPhase == 0) {
            if (lineImageX < 240) {
               lineImageX += 64;
            } else {
               titleAnimPhase = 1;
            }
         } else if (titleAnimPhase == 1) {
            // In phase 1 the clip band opens 8 px per frame on each side until it covers half the
            // main image's height; for example, a 120 px image needs 8 frames.
            if (titleRevealHalfHeight < ImageCache.images[titleMainImageId].getHeight() >> 1) {
               titleRevealHalfHeight += 8;
            } else {
               titleAnimPhase = 2;
               lineImageX = 480;
            }
         } else if (titleAnimPhase == 2) {
            // In phase 2 the line slides back left from 480. Once it is left of x 120, the
            // subtitle slides in 48 px per frame from -480 and snaps to 0, which triggers a white
            // flash and phase 3.
            if (lineImageX > -ImageCache.images[lineImageId].getWidth()) {
               lineImageX -= 64;
            }
            if (lineImageX < 120) {
               subtitleOffsetX += 48;
               if (subtitleOffsetX > 0) {
                  subtitleOffsetX = 0;
                  titleAnimPhase = 3;
                  lineImageX = -480;
                  titleFlash = true;
               }
            }
         } else if (titleAnimPhase == 3) {
            // In phase 3 the line crosses once more along the bottom edge. A final flash then ends
            // the animation, and only after that does the title screen accept keys.
            if (lineImageX < 240) {
               lineImageX += 64;
            } else {
               titleFlash = true;
               titleAnimating = false;
            }
         }
         // The clip band is centred on the image's resting position for titleY 0 and widens evenly
         // as titleRevealHalfHeight grows.
         graphics.setClip(0, 320 - (ImageCache.images[titleMainImageId].getHeight() >> 1) - titleRevealHalfHeight, 240, titleRevealHalfHeight << 1);
         graphics.drawImage(ImageCache.images[titleMainImageId], 120, 320 - titleY, 33);
         graphics.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
         graphics.drawImage(ImageCache.images[titleSubImageId], 120 + subtitleOffsetX, 320 - titleY - (ImageCache.images[titleMainImageId].getHeight() - ImageCache.images[titleSubImageId].getHeight() >> 1), 33);
         // Anchor 36 is bottom-left. The line sits vertically centred on the title block, or on
         // the screen bottom in phase 3.
         graphics.drawImage(ImageCache.images[lineImageId], lineImageX, titleAnimPhase == 3 ? 320 : 320 - (ImageCache.images[titleMainImageId].getHeight() - ImageCache.images[lineImageId].getHeight() >> 1), 36);
         // The flash covers everything for exactly one frame and is then cleared.
         if (titleFlash) {
            graphics.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
            titleFlash = false;
         }
      } else {
         // Static layout. Anchor 40 is bottom-right, which puts the side image's right edge on the
         // main image's right edge; for example, a 200 px main image gives x = 240 - 20 = 220.
         graphics.drawImage(ImageCache.images[titleMainImageId], 120, 320 - titleY, 33);
         graphics.drawImage(ImageCache.images[titleSubImageId], 120, 320 - titleY - (ImageCache.images[titleMainImageId].getHeight() - ImageCache.images[titleSubImageId].getHeight() >> 1), 33);
         graphics.drawImage(ImageCache.images[titleSideImageId], 240 - (240 - ImageCache.images[titleMainImageId].getWidth() >> 1), 320 - titleY, 40);
      }
   }

   /**
    * Sets up the title only when its main image is not held, which is on the first visit or after
    * the game has released it; later visits just stop the animation. It frees the splash frames
    * and the logo, loads the title images and restarts the music. When a game is in progress, it
    * replaces the session with a fresh Engine.
    */
   private void enterTitle() {
      if (titleMainImageId == -1) {
         titleAnimating = true;
         titleAnimPhase = 0;
         titleRevealHalfHeight = 0;
         lineImageX = -480;
         subtitleOffsetX = -480;
         titleFlash = false;
         if (logoImageId > -1) {
            ImageCache.releaseIndex(logoImageId);
            ImageCache.flushUnloadList();
         }
         if (titleImageIds[0] > -1) {
            for (int i = titleImageIds.length - 1; i >= 0; i--) {
               ImageCache.releaseIndex(titleImageIds[i]);
               ImageCache.flushUnloadList();
               titleImageIds[i] = -1;
            }
         }
         logoImageId = ImageCache.acquireImage("TITLE240320_9");
         titleMainImageId = ImageCache.acquireImage("TITLE01");
         titleSubImageId = ImageCache.acquireImage("TITLE02");
         titleSideImageId = ImageCache.acquireImage("TITLE03");
         imageCache.loadImageNow(logoImageId);
         imageCache.loadImageNow(titleMainImageId);
         imageCache.loadImageNow(titleSubImageId);
         imageCache.loadImageNow(titleSideImageId);
         lineImageId = ImageCache.acquireImage("line");
         imageCache.loadImageNow(lineImageId);
         musicLoops = 1;
         if (musicPlayer.loadTrack(this.musicLoops, 0)) {
            this.soundState = 2;
         }

         // Arriving from loading starts an 8-tick fade-in, which fadeInTitle counts up to 0.
         if (currentState == -4) {
            stateTimer = -8;
         } else {
            stateTimer = 0;
         }

         if (inGame) {
            if (gameSession != null) {
               gameSession.release();
            }
            gameSession = null;
            gameSession = new Engine(this);
            inGame = false;
         }
      } else {
         titleAnimating = false;
      }
   }

   /**
    * Keeps the music playing and counts a negative stateTimer up to 0.
    */
   private void fadeInTitle() {
      onSoundEvent((byte) 1);
      if (stateTimer < 0) {
         stateTimer++;
      }
   }

   private void drawTitle(Graphics graphics) {
      // logoImageId now holds the full-screen title background loaded by enterTitle; if that is
      // missing, the screen is filled black.
      if (ImageCache.images[logoImageId] != null) {
         graphics.drawImage(ImageCache.images[logoImageId], 0, 0, 0);
      } else {
         graphics.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
         graphics.setColor(0);
         graphics.fillRect(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
      }
      if (ImageCache.images[titleMainImageId] != null) {
         drawTitleAnimation(graphics, titleAnimating, 0);
      }
   }

   /**
    * Any key opens the menu, but only after the intro animation has finished.
    */
   private void handleTitleKey(int keyCode) {
      if (titleAnimating) {
         return;
      }
      nextState = -6;
   }

   /**
    * Loads the menu sprite sheets once. Coming from the title, it starts the rise-and-reveal
    * animation; coming from any other screen, it opens directly in idle mode 2.
    */
   private void prepareMenu() {
      if (menuImageId == -1) {
         menuImageId = ImageCache.acquireImage("menu");
         imageCache.loadImageNow(menuImageId);
      }

      if (menuBgImageId == -1) {
         menuBgImageId = ImageCache.acquireImage("menu_bg");
         imageCache.loadImageNow(menuBgImageId);
      }

      showDialog = false;
      menuConfirmed = false;
      if (currentState == -5) {
         menuSelected = 0;
         stateTimer = 0;
         menuMode = 0;
         // Mode 0 raises the title to the top of the screen in steps. For example, a 120 px title
         // gives a step of 20 and a length of max(26, 200) / 20 = 10 ticks, a 200 px rise in
         // total.
         menuStepHeight = (320 - ImageCache.images[titleMainImageId].getHeight()) / 10;

         menuAnimLength = Math.max(26, 320 - ImageCache.images[titleMainImageId].getHeight()) / menuStepHeight;
         menuAnimTimer = menuAnimLength;
      } else {
         menuMode = 2;
         menuAnimTimer = 0;
         menuAnimLength = DialogueText.mainMenuLabelIds.length;
      }
   }

   /**
    * Runs the fade counter and the mode machine. When a mode's timer runs out, mode 0 leads to
    * mode 1 with two ticks per visible item plus three, mode 1 settles into mode 2, and mode 3
    * performs the confirmed action.
    */
   private void updateMenu() {
      onSoundEvent((byte) 1);

      if (stateTimer > 0) {
         stateTimer--;
         // A fade-out commits its destination one tick before the timer reaches 0.
         if (stateTimer == 1) {
            nextState = fadeTargetState;
         }
      } else if (stateTimer < 0) {
         stateTimer++;
      }
      if (menuAnimTimer > 0) {
         menuAnimTimer--;
         if (menuAnimTimer == 0) {
            if (menuMode == 0) {
               // For example, six labels with one hidden give 2 * 5 + 3 = 13 reveal ticks.
               menuAnimLength = 2 * (DialogueText.mainMenuLabelIds.length - hiddenMenuItems) + 3;
               menuAnimTimer = menuAnimLength;
               menuMode = 1;
            } else if (menuMode == 1) {
               menuAnimLength = DialogueText.mainMenuLabelIds.length - hiddenMenuItems;
               menuAnimTimer = 0;
               menuMode = 2;
            } else if (menuMode == 3) {
               if (menuConfirmed) {
                  // Adding hiddenMenuItems turns the visible row into an action index: 0 load, 1
                  // new game, 2 help (state 1), 3 settings (state 2), 4 about (state 4), 5 exit
                  // confirmation.
                  switch (menuSelected + hiddenMenuItems) {
                     case 0:
                       
                        loadFromSlot = true;
                        fadeTargetState = -11;
                        saveLoadMode = 1;
                        nextState = fadeTargetState;
                        break;
                     case 1:
                       
                        loadFromSlot = false;
                        endFlag = false;
                        fadeTargetState = -7;
                        // A new game does not switch at once. Play time is reset, and a 7-tick
                        // fade-out then commits -7 when stateTimer reaches 1.
                        stateTimer = 7;
                        playTimeMillis = 0;

                        lastTickMillis = lastFrameMillis;
                        break;
                     case 2:
                        fadeTargetState = 1;
                        nextState = fadeTargetState;
                        break;
                     case 3:
                        fadeTargetState = 2;
                        nextState = fadeTargetState;
                        break;
                     case 4:
                        fadeTargetState = 4;
                        nextState = fadeTargetState;
                        break;
                     case 5:
                       
                        nextState = -9;
                        // The later write wins, so the exit confirmation screen opens.
                        nextState = -8;
                        break;
                  }
               }
            }
         }
      }
   }

   /**
    * Also serves as the backdrop for the help, about, settings, exit and save screens. It draws
    * nothing while a switch to the game is pending.
    */
   private void drawMenu(Graphics graphics) {
      if (nextState == -7) {
         return;
      }

      if (ImageCache.images[logoImageId] != null) {
         graphics.drawImage(ImageCache.images[logoImageId], 0, 0, 0);
      } else {
         graphics.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
         graphics.setColor(0);
         graphics.fillRect(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
      }

      if (menuMode == 0) {
         // In mode 0 the title climbs menuStepHeight px per elapsed tick; Math.max keeps the
         // elapsed count from going negative.
         drawTitleAnimation(graphics, titleAnimating, Math.max(0, menuAnimLength - menuAnimTimer) * menuStepHeight);
      } else {
         drawTitleAnimation(graphics, titleAnimating, 320 - ImageCache.images[titleMainImageId].getHeight());
         if (menuMode > 0) {
            int x = 240 - ImageCache.images[menuBgImageId].getWidth() >> 1;
            int labelX = 240 - ImageCache.images[menuImageId].getWidth() >> 1;
            // Mode 1 reveals one item every two ticks; modes 2 and 3 show them all.
            int revealedCount = menuAnimLength - menuAnimTimer >> 1;
            int shownCount = Math.min(DialogueText.mainMenuLabelIds.length - hiddenMenuItems, revealedCount);

            if (menuMode > 1) {
               shownCount = DialogueText.mainMenuLabelIds.length - hiddenMenuItems;
            }
            for (int index = 0; index < shownCount; index++) {
               // Items are 32 px apart starting at y 124, and the list moves up 27 px when the
               // load entry is visible so the longer list fits.
               int y = 124 + index * 32;
               if (hiddenMenuItems == 0) {
                  y -= 27;
               }
               int labelY = y + 5;
               if (menuMode == 1) {
                  // During the reveal, each item grows in over two frames using smaller bands of
                  // the background sheet, and then shows its plain or highlighted row.
                  if (menuAnimLength - index * 2 - menuAnimTimer == 0) {
                     graphics.setClip(x, y + 8, 164, 11);
                     graphics.drawImage(ImageCache.images[menuBgImageId], x, y - 47 + 8, 0);
                  } else if (menuAnimLength - index * 2 - menuAnimTimer == 2) {
                     graphics.setClip(x, y + 3, 164, 20);
                     graphics.drawImage(ImageCache.images[menuBgImageId], x, y - 27 + 3, 0);
                  } else if (index == menuSelected) {
                     graphics.setClip(x, y, 164, 27);
                     graphics.drawImage(ImageCache.images[menuBgImageId], x, y - 58, 0);
                     graphics.setClip(labelX, labelY, 86, 16);
                     // The label sheet holds 16 px rows, with the highlighted versions in its
                     // lower half, since height >> 5 is half the row count. For example, a 192 px
                     // sheet has 12 rows, and the highlight of label 2 is row 8.
                     graphics.drawImage(ImageCache.images[menuImageId], labelX, labelY - 16 * (index + (ImageCache.images[menuImageId].getHeight() >> 5) + hiddenMenuItems), 0);
                  } else {
                     graphics.setClip(x, y, 164, 27);
                     graphics.drawImage(ImageCache.images[menuBgImageId], x, y, 0);
                     graphics.setClip(labelX, labelY, 86, 16);
                     graphics.drawImage(ImageCache.images[menuImageId], labelX, labelY - 16 * (index + hiddenMenuItems), 0);
                  }
               } else {
                  // The even-timer test makes the selection blink during the confirm mode 3; in
                  // mode 2 the timer stays at 0, so the highlight is steady.
                  if (index == menuSelected & menuAnimTimer % 2 == 0) {
                     graphics.setClip(x, y, 164, 27);
                     graphics.drawImage(ImageCache.images[menuBgImageId], x, y - 58, 0);
                     graphics.setClip(labelX, labelY, 86, 16);
                     graphics.drawImage(ImageCache.images[menuImageId], labelX, labelY - 16 * (index + (ImageCache.images[menuImageId].getHeight() >> 5) + hiddenMenuItems), 0);
                  } else {
                     graphics.setClip(x, y, 164, 27);
                     graphics.drawImage(ImageCache.images[menuBgImageId], x, y, 0);
                     graphics.setClip(labelX, labelY, 86, 16);
                     graphics.drawImage(ImageCache.images[menuImageId], labelX, labelY - 16 * (index + hiddenMenuItems), 0);
                  }
               }
            }
         }

      }

      // Draws the dialog's text under a titled panel; prepareMenu clears showDialog on every
      // entry.
      if (showDialog) {
         Utils.drawTitledPanel(graphics, dialogX, dialogY, dialogWidth, dialogHeight);
         graphics.setFont(smallFont);
         graphics.setColor(16514043);
         graphics.drawString(DialogueText.menuLabels[31], dialogX + (dialogWidth >> 1), dialogY + (26 - fontHeight >> 1), 17);
         textBox.draw(graphics, dialogX + (padding << 1), dialogY + 26 + 20 + padding - scrollOffset);
      }

      // Soft-key bars appear only once the menu is idle.
      if (menuMode == 2) {
         drawSoftKeys(graphics, (byte) 2);
         if (showDialog) {
            drawSoftKeys(graphics, (byte) 1);
         } else {
            drawSoftKeys(graphics, (byte) 6);
         }
      }

      // One overlay serves both fade-in and fade-out, with its level taken from stateTimer.
      if (stateTimer != 0) {
         Utils.drawFadeOverlay(graphics, 0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT, 0, stateTimer);
      }
   }

   private void leaveMenu() {
   }

   /**
    * Ignores keys during a fade and while the title rises, and a key during the item reveal only
    * skips to idle mode. Keys 2 and 8 move the selection within the visible items, 11 asks to
    * exit, and 5 confirms.
    */
   private void handleMenuKey(int keyCode) {
      if (stateTimer != 0) {
         return;
      }

      if (menuMode < 1) {
         if (menuAnimTimer > 0) {
            return;
         }
      } else if (menuMode < 2) {
         menuMode = 2;
         menuAnimTimer = 0;
         menuAnimLength = DialogueText.mainMenuLabelIds.length;
         return;
      }
      switch (keyCode) {
         case 2:
            // With the dialog open, keys 2 and 8 change the scroll speed instead of moving the
            // selection.
            if (showDialog) {
               nudgeScroll(true);
            } else {
               if (menuMode == 2 && menuSelected > 0) {
                  menuSelected--;
               }
            }
            break;
         case 8:
            if (showDialog) {
               nudgeScroll(false);
            } else {
               if (menuMode == 2 && menuSelected < DialogueText.mainMenuLabelIds.length - hiddenMenuItems - 1) {
                  menuSelected++;
               }
            }
            break;

         case 11:
            nextState = -8;
            break;
         case 5:
            if (showDialog) {
               showDialog = false;
               try {
                  midlet.platformRequest("");
               } catch (Exception ex) {
               }
            } else if (menuMode == 2) {
               // Confirmation starts a 6-tick blink, and the action runs when updateMenu sees the
               // timer reach 0.
               menuConfirmed = true;
               menuMode = 3;
               menuAnimLength = 6;


               menuAnimTimer = menuAnimLength;

            }
            break;

      }
   }

   /**
    * Sets up the save/load panel: a popup-sized text box, and a list of five two-line entries
    * whose texts come from each slot's bytes.
    */
   private void prepareSaveList() {
      stateTimer = 0;
      textBox.setSize(114 - (padding << 1), rowHeight << 1);
      textBox.setDefaultColor(0);
      listMode = 0;
      menuList.configure(dialogWidth - (padding << 2), dialogHeight - 26 - 20 - (padding << 2), smallFont, dialogWidth - (padding << 1), rowHeight << 1, padding, 2);

      slotTexts = new String[2];
      columnWidths = new int[2];
      // Column 0, the area name, gets what remains of the row after the level label, icon and
      // padding; column 1 fits a time like 88:88:88.
      columnWidths[0] = dialogWidth - padding * 7 - rowHeight - smallFont.stringWidth(DialogueText.attributeNames[0] + "88");
      columnWidths[1] = smallFont.stringWidth("88:88:88");

      for (int index = 0; index < 5; index++) {
         fillSlotText(slotTexts, index);
         menuList.addItem(0, slotTexts, columnWidths);
      }
   }

   /**
    * Only the message box scrolls, so the scroll update runs only in list mode 2.
    */
   private void updateSaveScreen() {
      onSoundEvent((byte) 1);
      if (listMode == 2) {
         updateScroll();
      }
   }

   /**
    * The background is the paused game (or black when blackScreen is set) during play, and the
    * menu otherwise. On top go the panel, a selected/5 counter, the visible slots, and the popup
    * for list modes 1 and 2.
    */
   private void drawSaveScreen(Graphics graphics) {
      if (inGame) {
         if (blackScreen) {
            graphics.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
            graphics.setColor(0);
            graphics.fillRect(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
         } else {
            gameSession.draw(graphics);
         }
      } else {
         drawMenu(graphics);
      }
      graphics.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
      graphics.setFont(smallFont);
      Utils.drawTitledPanel(graphics, dialogX, dialogY, dialogWidth, dialogHeight);

      graphics.setColor(16514043);
      graphics.drawString(DialogueText.saveLoadOptionNames[saveLoadMode ],
         dialogX + (dialogWidth >> 1), dialogY + (26 - fontHeight >> 1), 17);
      int listTop = dialogY + 26;
      graphics.drawString(new StringBuffer().append(menuList.selected + 1).append("/").append(5).toString(),
         dialogX + dialogWidth - (padding << 1), listTop + (20 - fontHeight >> 1), 24);

      int itemTop = listTop + (20 + padding);
      // Draws one page of slots starting at the list's own scroll offset; each entry is two rows
      // tall plus padding.
      for (int index = Math.min(menuList.count, menuList.itemsPerPage) - 1; index >= 0; index--) {
         int listIndex = index + menuList.scrollOffset;
         graphics.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
         drawListItem(graphics, dialogX + (padding << 1), itemTop + index * ((rowHeight << 1) + padding), listIndex, listIndex == menuList.selected);
      }

      int width;
      int height;
      if (listMode == 1 ) {
         width = 114;
         // The popup grows by one row per option under a 20 px header.
         height = 20 + rowHeight * dialogOptions.length;
         int left = dialogX + (dialogWidth - width >> 1);
         int top = dialogY + (dialogHeight - height >> 1);

         graphics.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);

         Utils.drawTabBackground(graphics, left, top, height);
         graphics.setColor(8308732);
         // Highlight band behind the option popup's cursor row.
         graphics.fillRect(left + 2, top + 20 + listCursor * rowHeight + 2, width - 4, rowHeight - 4);
         graphics.setColor(0);
         for (int optionIndex = dialogOptions.length - 1; optionIndex >= 0 ; optionIndex--) {
            graphics.drawString(dialogOptions[optionIndex] , left + (width >> 1), top + 20 + optionIndex * rowHeight + textOffsetY , 17);
         }
      } else if (listMode == 2) {
         width = 114;
         height = 20 + (rowHeight << 1) + (padding << 1);
         int left = dialogX + (dialogWidth - width >> 1);
         int top = dialogY + (dialogHeight - height >> 1);

         graphics.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
         Utils.drawTabBackground(graphics, left, top, height);
         // The message text is clipped to two rows and scrolled by scrollOffset.
         graphics.setClip(left + padding, top + 20 + padding, width - (padding << 1), rowHeight << 1);
         textBox.draw(graphics, left + padding, top + 20 + padding - scrollOffset);
      }
      drawSoftKeys(graphics, (byte) 2);
      if (listMode == 2) {
         drawSoftKeys(graphics, (byte) 1);
      } else {
         drawSoftKeys(graphics, (byte) 6);
      }
   }

   /**
    * Writes the selected slot, rewrites the whole record, and then refreshes that slot's list
    * text. Byte i of the time holds bits 8i..8i+7; for example, 300 ms stores 44 at offset + 1 and
    * 1 at offset + 2.
    */
   private void saveProgress() {
      // each slot is 10 bytes: level, 8 bytes of play time, map category
      int offset = 10 * menuList.selected;
      saveData[offset] = BoardState.levels[0];
      for (int i = 7; i >= 0; i--) {
         saveData[offset + 1 + i] = (byte) ((playTimeMillis >>> (i << 3)) & 255);
      }

      // The area comes from GameRules for the current stage; fillSlotText shows a stored -1 as
      // area name 13.
      saveData[offset + 9] = GameRules.areaOf(Engine.stageId);
      recordStore.write(2, saveData);
      refreshSlotLabels(menuList.selected);
   }

   /**
    * Replaces the two text ids of one list entry after its slot bytes have changed.
    */
   private void refreshSlotLabels(int slot) {
      String[] texts = new String[2];
      fillSlotText(texts, slot);
      menuList.items[slot].textIds[0] = menuList.addText(texts[0], columnWidths[0]);
      menuList.items[slot].textIds[1] = menuList.addText(texts[1], columnWidths[1]);
   }

   /**
    * Builds the area name and an h:mm:ss time for one slot, and a slot whose level byte is 0 reads
    * as empty. The eight time bytes are read from most to least significant, the reverse of
    * saveProgress; for example, 3,725,000 ms is 3725 s and gives 1:02:05.
    */
   private void fillSlotText(String[] texts, int slot) {
      int offset = slot * 10;
      long time = 0l;
      if (saveData[offset] == 0) {
         texts[1] = "0:00:00";
         texts[0] = " ";
      } else {
         for (int i = 7; i >= 0; i--) {
            time = (time << 8) + (saveData[offset + 1 + i] & 255);
         }

         texts[1] = time / 1000L / 60L / 60L % 60L + ":";

         // Minutes and seconds are zero-padded to two digits; hours are not.
         if (time / 1000L / 60L % 60L >= 10L) {
            texts[1] = new StringBuffer().append(texts[1]).append(time / 1000L / 60L % 60L).append(":").toString();
         } else {
            texts[1] = new StringBuffer().append(texts[1]).append("0").append(time / 1000L / 60L % 60L).append(":").toString();
         }
         if (time / 1000L % 60L >= 10L) {
            texts[1] = new StringBuffer().append(texts[1]).append(time / 1000L % 60L).toString();
         } else {
            texts[1] = new StringBuffer().append(texts[1]).append("0").append(time / 1000L % 60L).toString();
         }
         if (saveData[offset + 9] == -1) {
            texts[0] = DialogueText.areaNames[13];
         } else {
            texts[0] = DialogueText.areaNames[saveData[offset + 9]];
         }

      }
   }

   private void clearBlackScreen() {
      blackScreen = false;
   }

   /**
    * Handles input for the three save-screen modes. In mode 0, keys 2 and 8 move through the slots
    * and 5 opens the popup; in mode 1, they move the cursor and 5 picks an option; in mode 2, key
    * 5 or 10 confirms. Key 11 backs out one level, or leaves the screen from mode 0. Options are
    * matched by comparing their text with saveLoadOptionNames, so those names must all differ.
    */
   private void handleSaveKey(int keyCode) {
      if (stateTimer != 0) {
         return;
      }
      switch (keyCode) {
         case 2:
            if (listMode == 0) {
               menuList.moveSelection(keyCode);
            } else if (listMode == 1) {
               if (listCursor > 0) {
                  listCursor--;
               }
            }
            break;
         case 8:
            if (listMode == 0) {
               menuList.moveSelection(keyCode);
            } else if (listMode == 1) {
               if (listCursor < dialogOptions.length - 1) {
                  listCursor++;
               }
            }
            break;
         case 10:
            if (listMode == 2) {
               // Key 10 acts as key 5, but only in the message box.
               handleSaveKey(5);
            }
            break;
         case 11:
            if (listMode == 0) {
               if (saveLoadMode == 0) {
                  // In save mode with blackScreen set, backing out shows a message box with no
                  // options, and confirming it goes to splash state 8.
                  if (blackScreen) {
                     resetScroll();
                     textBox.setText(DialogueText.mainMessages[10]);
                     listMode = 2;
                     dialogOptions = null;
                  } else {
                     nextState = -7;
                     // Returns to the game with the Engine's pendingMode set to 41.
                     gameSession.pendingMode = 41;
                  }
               } else if (saveLoadMode == 1) {
                  if (MainCanvas.inGame) {
                     nextState = -7;
                     // A load opened during play returns according to the game's current mode:
                     // mode 42 sets pendingMode 44, and mode 50 reopens the system menu panel.
                     if (MainCanvas.gameSession.mode == 42) {
                        MainCanvas.gameSession.pendingMode = 44;
                     } else if (MainCanvas.gameSession.mode == 50) {
                        MainCanvas.gameSession.activePanel.initSystemMenu();
                     }
                  } else {
                     fadeTargetState = -6;
                     nextState = fadeTargetState;
                     // Outside a game, backing out of a load returns to the menu; the Engine built
                     // at the end of loading still receives pendingMode 41.
                     MainCanvas.gameSession.pendingMode = 41;
                  }
               }
            } else if (listMode == 1) {
               listMode = 0;
            } else if (listMode == 2) {
               if (dialogOptions == null) {
                  listMode = 0;
               } else {
                  listMode = 1;
               }
            }
            break;
         case 5:
            if (listMode == 0) {
               dialogOptions = null;
               if (saveLoadMode == 0) {
                  // Save mode offers option 0 and the closing option 3 on an empty slot, and
                  // options 0, 2 and 3 on a used slot. Load mode offers only option 3 on an empty
                  // slot, and options 1 and 3 on a used one. The cursor always starts on the last
                  // entry.
                  if (saveData[menuList.selected * 10] == 0) {
                     listCursor = 1;
                     dialogOptions = new String[2];
                     dialogOptions[0] = DialogueText.saveLoadOptionNames[0];
                     dialogOptions[1] = DialogueText.saveLoadOptionNames[3];
                  } else {
                     listCursor = 2;
                     dialogOptions = new String[3];
                     dialogOptions[0] = DialogueText.saveLoadOptionNames[0];
                     dialogOptions[1] = DialogueText.saveLoadOptionNames[2];
                     dialogOptions[2] = DialogueText.saveLoadOptionNames[3];
                  }
               } else if (saveLoadMode == 1) {
                  if (saveData[menuList.selected * 10] == 0) {
                     listCursor = 0;
                     dialogOptions = new String[1];
                     dialogOptions[0] = DialogueText.saveLoadOptionNames[3];
                  } else {
                     listCursor = 1;
                     dialogOptions = new String[2];
                     dialogOptions[0] = DialogueText.saveLoadOptionNames[1];
                     dialogOptions[1] = DialogueText.saveLoadOptionNames[3];
                  }
               }
               listMode = 1;
            } else if (listMode == 1) {
               if (dialogOptions[listCursor].equals(DialogueText.saveLoadOptionNames[0])) {
                  scrollOffset = 0;
                  textBox.setText(DialogueText.saveLoadOptionNames[4]);
                  listMode = 2;
               } else if (dialogOptions[listCursor].equals(DialogueText.saveLoadOptionNames[1])) {
                  scrollOffset = 0;
                  textBox.setText(DialogueText.saveLoadOptionNames[5]);
                  listMode = 2;
               } else if (dialogOptions[listCursor].equals(DialogueText.saveLoadOptionNames[2])) {
                  scrollOffset = 0;
                  textBox.setText(DialogueText.saveLoadOptionNames[6]);
                  listMode = 2;
               } else {
                  listMode = 0;
               }
            } else if (listMode == 2) {
               if (dialogOptions == null) {
                  nextState = 8;
               } else if (dialogOptions[listCursor].equals(DialogueText.saveLoadOptionNames[0])) {
                  // Folds the play time up to the last frame into playTimeMillis so the slot
                  // stores the current total, then restarts the interval.
                  playTimeMillis += lastFrameMillis - lastTickMillis;
                  lastTickMillis = lastFrameMillis;
                  // Unit 74, if in state 2, is moved to state 3 before the game state is written.
                  if (UnitTable.units[74].state == 2) {
                     UnitTable.units[74].state = 3;
                  }
                  // Engine keeps its own data at slot 3 + selected, and saveProgress then writes
                  // the summary bytes into record 2.
                  Engine.saveSlot(3 + menuList.selected);
                  saveProgress();
                  listMode = 0;

               } else if (dialogOptions[listCursor].equals(DialogueText.saveLoadOptionNames[1])) {
                  // Loading clears inGame so that startGame takes the restore path, reloading
                  // resources and reading slot 3 + selected.
                  if (inGame) {
                     BoardState.reset();
                  }
                  inGame = false;
                  loadFromSlot = true;
                  nextState = -7;
                  gameSession.pendingMode = 40;
               } else if (dialogOptions[listCursor].equals(DialogueText.saveLoadOptionNames[2])) {
                  // Deleting only zeroes the level byte, which marks the slot empty; the other
                  // nine bytes stay as they were.
                  saveData[menuList.selected * 10] = 0;
                  refreshSlotLabels(menuList.selected);
                  recordStore.write(2, saveData);
                  listMode = 0;
               }
            }
            break;
      }
   }

   private void noopState() {
   }

   /**
    * Keeps the music playing and runs the shared fade counter, as on the menu.
    */
   private void updateSettings() {
      onSoundEvent((byte) 1);

      if (stateTimer > 0) {
         stateTimer--;
         if (stateTimer == 1) {
            nextState = fadeTargetState;
         }
      } else if (stateTimer < 0) {
         stateTimer++;
      }
   }

   /**
    * Over the menu, a 176x208 panel shows 11 volume cells, filled up to volumeLevel. The cell
    * pitch is (176 - 32) / 11 = 13 px.
    */
   private void drawSettings(Graphics graphics) {
      drawMenu(graphics);

      int w = dialogWidth;
      int h = 208;
      int x = 240 - w >> 1;
      int y = 320 - h >> 1;

      Utils.drawTitledPanel(graphics, x, y, w, h);
      graphics.setFont(smallFont);
      graphics.setColor(16514043);
      graphics.drawString(DialogueText.mainMessages[DialogueText.mainMenuLabelIds[2]], x + (w >> 1), y + (26 - fontHeight >> 1), 17);

      graphics.setColor(3098456);
      int barStep = (w - 32) / 11;
      for (int index = 0; index < 11; index++) {
         if (index < volumeLevel) {
            graphics.fillRect(x + 16 + index * barStep + 1, y + (h - 35 >> 1), barStep - 2, 16);
         } else {
            graphics.drawRect(x + 16 + index * barStep + 1, y + (h - 35 >> 1), barStep - 2, 16);
         }
      }

      drawSoftKeys(graphics, (byte) 6);
      drawSoftKeys(graphics, (byte) 2);
      if (stateTimer != 0) {
         Utils.drawFadeOverlay(graphics, 0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT, 0, stateTimer);
      }
   }

   /**
    * Keys 4 and 6 change the volume within 0..11 and apply it at once, while 5 or 11 saves it to
    * record 1 and returns to the menu. A saved volume of 0 turns sound off, after which
    * onSoundEvent ignores every request.
    */
   private void handleSettingsKey(int keyCode) {
      if (stateTimer != 0) {
         return;
      }

      switch (keyCode) {
         case 4:
            if (volumeLevel > 0) {
               volumeLevel--;
               musicPlayer.setVolume(volumeLevel);
            }
            break;
         case 6:
            if (volumeLevel < 11) {
               volumeLevel++;
               musicPlayer.setVolume(volumeLevel);
            }
            break;
         case 5:
         case 11:
            if (volumeLevel == 0) {
               soundOn = false;
            } else {
               soundOn = true;
            }
            this.soundState = 2;
            musicPlayer.setVolume(volumeLevel);
            settingBytes[0] = volumeLevel;
            recordStore.write(1, settingBytes);
            fadeTargetState = -6;
            nextState = fadeTargetState;
            break;
      }
   }

   /**
    * Loads the help text into the shared text box, sized to the panel body at 152x168 px, and
    * resets scrolling.
    */
   private void prepareHelp() {
      if (currentState != -10) {
         scrollOffset = 0;
         scrollSpeed = 0;
         textBox.setSize(168 - (padding << 2), dialogHeight - 26 - 20 - padding * 3);
         textBox.setText(DialogueText.mainMessages[2]);
         textBox.setFont(smallFont);
         textBox.setDefaultColor(3098456);
      }
   }

   /**
    * Runs the same fade counter as the menu, plus one step of the shared scroll.
    */
   private void updateHelp() {
      onSoundEvent((byte) 1);

      if (stateTimer > 0) {
         stateTimer--;
         if (stateTimer == 1) {
            nextState = fadeTargetState;
         }
      } else if (stateTimer < 0) {
         stateTimer++;
      }
      updateScroll();
   }

   /**
    * Arrows appear only when the text is taller than the box. Each arrow is yellow when its
    * direction can still scroll and dark otherwise.
    */
   private void drawHelp(Graphics graphics) {
      drawMenu(graphics);

      Utils.drawTitledPanel(graphics, dialogX, dialogY, dialogWidth, dialogHeight);

      graphics.setFont(smallFont);
      graphics.setColor(16514043);
      graphics.drawString(DialogueText.mainMessages[DialogueText.mainMenuLabelIds[3]], dialogX + (dialogWidth >> 1), dialogY + (26 - fontHeight >> 1), 17);

      if (textBox.getTextHeight() > textBox.height) {
         if (scrollOffset > 0 ) {
            Utils.drawTriangleArrow(graphics, dialogX + (dialogWidth >> 1) - halfRowHeight, dialogY + 26 + (20 - halfRowHeight >> 1), halfRowHeight, halfRowHeight, 1, 16776960, 0);
         } else {
            Utils.drawTriangleArrow(graphics, dialogX + (dialogWidth >> 1) - halfRowHeight, dialogY + 26 + (20 - halfRowHeight >> 1), halfRowHeight, halfRowHeight, 1, 1, 0);
         }
         if (scrollOffset + textBox.height < textBox.getTextHeight()) {
            Utils.drawTriangleArrow(graphics, dialogX + (dialogWidth >> 1), dialogY + 26 + (20 - halfRowHeight >> 1), halfRowHeight, halfRowHeight, 4, 16776960, 0);
         } else {
            Utils.drawTriangleArrow(graphics, dialogX + (dialogWidth >> 1), dialogY + 26 + (20 - halfRowHeight >> 1), halfRowHeight, halfRowHeight, 4, 1, 0);
         }
      }

      // Clips the body to the area below the 26 px title bar and the 20 px strip.
      graphics.setClip(dialogX + (padding << 1), dialogY + 26 + 20, dialogWidth - (padding << 2), dialogHeight - 26 - 20 - padding * 3);
      textBox.draw(graphics, dialogX + (padding << 1), dialogY + 26 + 20 + padding - scrollOffset);

      drawSoftKeys(graphics, (byte) 6);
      drawSoftKeys(graphics, (byte) 2);

      if (stateTimer != 0) {
         Utils.drawFadeOverlay(graphics, 0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT, 0, stateTimer);
      }
   }

   /**
    * Keys 2 and 8 add scroll speed up or down, and 11 returns to the menu.
    */
   private void handleHelpKey(int keyCode) {
      if (stateTimer != 0) {
         return;
      }
      switch (keyCode) {
         case 2:
            nudgeScroll(true);
            break;
         case 8:
            nudgeScroll(false);
            break;
         case 11:
            fadeTargetState = -6;
            nextState = fadeTargetState;
            break;
      }
   }

   /**
    * Uses the same layout as help, with the about text.
    */
   private void prepareAbout() {
      if (currentState != -10) {
         scrollOffset = 0;
         scrollSpeed = 0;
         textBox.setSize(168 - (padding << 2), dialogHeight - 26 - 20 - padding * 3);
         textBox.setText(DialogueText.mainMessages[1]);
         textBox.setFont(smallFont);
         textBox.setDefaultColor(3098456);
      }
   }

   private void updateAbout() {
      onSoundEvent((byte) 1);

      if (stateTimer > 0) {
         stateTimer--;
         if (stateTimer == 1) {
            nextState = fadeTargetState;
         }
      } else if (stateTimer < 0) {
         stateTimer++;
      }
      updateScroll();
   }

   private void drawAbout(Graphics graphics) {
      drawMenu(graphics);
      int w = dialogWidth;
      int h = dialogHeight;
      int x = dialogX;
      int y = dialogY;

      Utils.drawTitledPanel(graphics, x, y, w, h);

      graphics.setFont(smallFont);
      graphics.setColor(16514043);
      graphics.drawString(DialogueText.mainMessages[DialogueText.mainMenuLabelIds[4]], x + (w >> 1), y + (26 - fontHeight >> 1), 17);

      graphics.setClip(x + (padding << 1), y + 26 + 20, w - (padding << 2), dialogHeight - 26 - 20 - padding * 3);
      textBox.draw(graphics, x + (padding << 1), y + 26 + 20 + padding - scrollOffset);

      drawSoftKeys(graphics, (byte) 6);
      drawSoftKeys(graphics, (byte) 2);

      if (stateTimer != 0) {
         Utils.drawFadeOverlay(graphics, 0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT, 0, stateTimer);
      }
   }

   private void handleAboutKey(int keyCode) {
      if (stateTimer != 0) {
         return;
      }
      switch (keyCode) {
         case 2:
            nudgeScroll(true);
            break;
         case 8:
            nudgeScroll(false);
            break;
         case 11:
            fadeTargetState = -6;
            nextState = fadeTargetState;
            break;
      }
   }

   /**
    * Starts the intro on narration page 0 with an 8-tick fade-in. It frees the title background,
    * switches to track 1, and sizes the text box to the whole screen.
    */
   private void prepareStory() {
      storyPhase = 0;
      storyTick = 0;
      storyDelay = GameData.storyDelays[storyPhase];
      stateTimer = -8;
      pageIndex = 0;
      scrollOffset = 0;
      textBox.setSize(240, 320);
      textBox.setFont(smallFont);
      textBox.setDefaultColor(16777215);
      textBox.setText(DialogueText.storyNarrations[pageIndex]);

      ImageCache.releaseIndex(logoImageId);
      ImageCache.flushUnloadList();
      logoImageId = -1;

      menuShown = false;

      musicLoops = 1;
      if (musicPlayer.loadTrack(this.musicLoops, 1)) {
         this.soundState = 2;
      }
   }

   /**
    * Frees the background id and restarts the play-time interval, so time spent in the intro is
    * not counted.
    */
   private void leaveStory() {
      ImageCache.releaseIndex(logoImageId);
      logoImageId = -1;
      ImageCache.flushUnloadList();
      lastTickMillis = this.lastFrameMillis;
   }

   /**
    * Alternates text pages (even storyPhase) with picture scenes (odd storyPhase). Each phase
    * fades in as stateTimer counts up from -8 or -7, holds for storyDelays ticks, then fades out
    * from 7, and at stateTimer 1 the next content is swapped in. Once the narration index passes
    * the last scene, the intro ends and the game starts.
    */
   private void updateStory() {
      onSoundEvent((byte) 1);
      if (stateTimer > 0) {
         stateTimer--;
         if (stateTimer == 1) {
            if (pageIndex < GameData.sceneImageNames.length) {
               // When a scene is left, its images are released.
               if (storyPhase % 2 == 1) {
                  if (sceneImageIds != null) {
                     for (int index = sceneImageIds.length - 1; index >= 0; index--) {
                        ImageCache.releaseIndex(sceneImageIds[index]);
                        sceneImageIds[index] = -1;
                     }
                  }
                  ImageCache.flushUnloadList();
               } else if (storyPhase % 2 == 0) {
                  sceneImageIds = new int[GameData.sceneImageNames[pageIndex].length];
                  for (int index = 0; index < GameData.sceneImageNames[pageIndex].length; index++) {
                     sceneImageIds[index] = ImageCache.acquireImage(GameData.sceneImageNames[pageIndex][index]);
                     imageCache.loadImageNow(sceneImageIds[index]);
                  }
                  textBox.setText(DialogueText.storyCaptions[pageIndex]);
                  scrollOffset = 0;
                  captionHeight = textBox.getTextHeight();
                  storyTick = 0;
               }
               storyPhase++;
               stateTimer = -7;
            } else {
               endFlag = true;
               nextState = -7;
            }
         }
         return;
      }
      if (stateTimer < 0) {
         stateTimer++;
      } else {
         if (storyDelay > 0) {
            storyDelay--;
         } else {
            // After a scene, the next narration is chosen. If none is left, pageIndex runs past
            // the end, and the fade-out then leads to the game.
            if (storyPhase % 2 == 1) {
               pageIndex++;
               if (pageIndex < GameData.sceneImageNames.length) {
                  textBox.setText(DialogueText.storyNarrations[pageIndex]);
                  scrollOffset = 0;
               }
               stateTimer = 7;
            } else if (storyPhase % 2 == 0) {
               stateTimer = 7;
            }
            // The delay for the following phase is set here, indexed one ahead of storyPhase.
            storyDelay = GameData.storyDelays[storyPhase + 1];
         }
         // storyTick advances only while no fade runs, and stops at 100.
         if (storyTick < 100) {
            storyTick++;
         }
      }
   }

   /**
    * Draws scene 1: a white band the height of image 3, with image 3 drifting left and image 2
    * drifting right as tick grows, image 4 centred, and tiles 0 and 1 repeated along the band's
    * top and bottom. At tick 0 the drift offsets are +10 and -50 px, and at tick 100 both reach 0.
    * The caption is drawn under the band only when no fade runs.
    */
   private void drawStoryScroll(Graphics graphics, int tick) {
      if (sceneImageIds[0] == -1) {
         return;
      }
      int h = ImageCache.images[sceneImageIds[3]].getHeight() + captionHeight;
      graphics.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
      int y = 320 - h >> 1;
      graphics.setColor(16777215);
      graphics.fillRect(0, y, 240, ImageCache.images[sceneImageIds[3]].getHeight());
      int tileCount;
      // The tile count is 240 divided by the tile width, rounded up; for example, 50 px tiles give
      // 5.
      if (240 % ImageCache.images[sceneImageIds[0]].getWidth() == 0) {
         tileCount = 240 / ImageCache.images[sceneImageIds[0]].getWidth();
      } else {
         tileCount = 240 / ImageCache.images[sceneImageIds[0]].getWidth() + 1;
      }
      graphics.drawImage(ImageCache.images[sceneImageIds[3]], (240 - ImageCache.images[sceneImageIds[2]].getWidth() >> 1) + 10 - (tick >> 1) / 5, y, 0);
      graphics.drawImage(ImageCache.images[sceneImageIds[4]], 240 - ImageCache.images[sceneImageIds[4]].getWidth() >> 1, y + 45, 0);
      graphics.drawImage(ImageCache.images[sceneImageIds[2]], (240 - ImageCache.images[sceneImageIds[2]].getWidth() >> 1) + -50 + (tick >> 1), y, 0);
      for (int index = 0; index < tileCount; index++) {
         graphics.drawImage(ImageCache.images[sceneImageIds[0]], (240 - ImageCache.images[sceneImageIds[2]].getWidth() >> 1) + ImageCache.images[sceneImageIds[0]].getWidth() * index, y, 0);
         graphics.drawImage(ImageCache.images[sceneImageIds[1]], (240 - ImageCache.images[sceneImageIds[2]].getWidth() >> 1) + ImageCache.images[sceneImageIds[1]].getWidth() * index,
            y + ImageCache.images[sceneImageIds[3]].getHeight() - ImageCache.images[sceneImageIds[1]].getHeight(), 0);
      }

      if (stateTimer == 0) {
         textBox.draw(graphics, 0, y + ImageCache.images[sceneImageIds[3]].getHeight(), 17, 0, true);
      }
   }

   /**
    * Draws scene 3 with a fixed 192 px picture. Image 2 is the backdrop, image 3 is a 7-frame
    * horizontal strip drawn at three positions from spritePosA and four from spritePosB, and image
    * 5 is a 3-frame vertical strip at x 126. The frames advance once per draw, so they also
    * animate during fades.
    */
   private void drawStoryWheel(Graphics graphics) {
      if (sceneImageIds[0] == -1) {
         return;
      }
      int h = 192;
      // x,y pairs measured from the backdrop's left edge and the top of the scene.
      int[] spritePosB = {0, 150, 98, 155, 172, 125, 80, 63};
      int[] spritePosA = {36, 69, 117, 68, 156, 75};
      graphics.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
      int sceneTop = 320 - (h + captionHeight) >> 1;
      int tileCount;
      if (240 % ImageCache.images[sceneImageIds[0]].getWidth() == 0) {
         tileCount = 240 / ImageCache.images[sceneImageIds[0]].getWidth();
      } else {
         tileCount = 240 / ImageCache.images[sceneImageIds[0]].getWidth() + 1;
      }
      graphics.drawImage(ImageCache.images[sceneImageIds[2]], 240 - ImageCache.images[sceneImageIds[2]].getWidth() >> 1, sceneTop, 0);
      for (int i = 0; i < spriteFramesA.length; i++) {
         // The clip exposes one seventh of the strip, and the image is shifted left by the frame
         // number times that width.
         graphics.setClip((240 - ImageCache.images[sceneImageIds[2]].getWidth() >> 1) + spritePosA[i << 1], sceneTop + spritePosA[(i << 1) + 1], ImageCache.images[sceneImageIds[3]].getWidth() / 7, ImageCache.images[sceneImageIds[3]].getHeight());



        graphics.drawImage(ImageCache.images[sceneImageIds[3]], (240 - ImageCache.images[sceneImageIds[2]].getWidth() >> 1) + spritePosA[i << 1] - ImageCache.images[sceneImageIds[3]].getWidth() / 7 * spriteFramesA[i], sceneTop + spritePosA[(i << 1) + 1], 0);
         spriteFramesA[i]++;
         if (spriteFramesA[i] > 6 ) {
            spriteFramesA[i] = 0;
         }
      }
      graphics.setClip(126, sceneTop + 93, ImageCache.images[sceneImageIds[5]].getWidth(), ImageCache.images[sceneImageIds[5]].getHeight() / 3);
      graphics.drawImage(ImageCache.images[sceneImageIds[5]], 126, sceneTop + 93 - ImageCache.images[sceneImageIds[5]].getHeight() / 3 * stripFrame, 0);
      if (stripFrame < 2) {
         stripFrame++;
      } else {
         stripFrame = 0;
      }
      graphics.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
      graphics.drawImage(ImageCache.images[sceneImageIds[4]], 240 - ImageCache.images[sceneImageIds[2]].getWidth() >> 1, sceneTop + h, 36);
      for (int i = 0; i < spriteFramesB.length; i++) {
         graphics.setClip((240 - ImageCache.images[sceneImageIds[2]].getWidth() >> 1) + spritePosB[i << 1], sceneTop + spritePosB[(i << 1) + 1], ImageCache.images[sceneImageIds[3]].getWidth() / 7, ImageCache.images[sceneImageIds[3]].getHeight());
         graphics.drawImage(ImageCache.images[sceneImageIds[3]], (240 - ImageCache.images[sceneImageIds[2]].getWidth() >> 1) + spritePosB[i << 1] - ImageCache.images[sceneImageIds[3]].getWidth() / 7 * spriteFramesB[i], sceneTop + spritePosB[(i << 1) + 1], 0);
         spriteFramesB[i]++;
         if (spriteFramesB[i] > 6 ) {
            spriteFramesB[i] = 0;
         }
      }

      graphics.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
      // Fills the area below the picture before the edge tiles and the caption are drawn.
      graphics.fillRect(0, sceneTop + h, 240, h);
      for (int index = 0; index < tileCount; index++) {
         graphics.drawImage(ImageCache.images[sceneImageIds[0]], (240 - ImageCache.images[sceneImageIds[2]].getWidth() >> 1) + ImageCache.images[sceneImageIds[0]].getWidth() * index, sceneTop, 0);
         graphics.drawImage(ImageCache.images[sceneImageIds[1]], (240 - ImageCache.images[sceneImageIds[2]].getWidth() >> 1) + ImageCache.images[sceneImageIds[1]].getWidth() * index, sceneTop + h - ImageCache.images[sceneImageIds[1]].getHeight(), 0);
      }

      if (stateTimer == 0) {
         textBox.draw(graphics, 0, sceneTop + h, 17, 0, true);
      }
   }

   /**
    * Draws the current page or scene on black, with the fade overlay whenever stateTimer is
    * non-zero. Even phases show the narration centred (anchor 3); among odd phases, only 1 and 3
    * draw a scene.
    */
   private void drawStory(Graphics graphics) {
      if (stateTimer > 0) {
         graphics.setColor(0);
         graphics.fillRect(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
         if (storyPhase % 2 == 1) {
            if (storyPhase == 1) {
              drawStoryScroll(graphics, storyTick);
            } else if (storyPhase == 3) {
               drawStoryWheel(graphics);
            }

         } else if (storyPhase % 2 == 0) {
            textBox.draw(graphics, 0, 0, 3, 0, true);
         }
         Utils.drawFadeOverlay(graphics, 0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT, 0, stateTimer);
      } else if (stateTimer == 0) {
         graphics.setColor(0);
         graphics.fillRect(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
         if (storyPhase % 2 == 1) {
            if (storyPhase == 1) {
              drawStoryScroll(graphics, storyTick);
            } else if (storyPhase == 3) {
               drawStoryWheel(graphics);
            }
         } else if (storyPhase % 2 == 0) {
            textBox.draw(graphics, 0, 0, 3, 0, true);
            graphics.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
         }
      } else if (stateTimer < 0) {
         if (storyPhase % 2 == 1) {
            if (storyPhase == 1) {
              drawStoryScroll(graphics, storyTick);
            } else if (storyPhase == 3) {
               drawStoryWheel(graphics);
            }
         } else if (storyPhase % 2 == 0) {
            textBox.draw(graphics, 0, 0, 3, 0, true);
         }
         Utils.drawFadeOverlay(graphics, 0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT, 0, stateTimer);
      }
      drawSoftKeys(graphics, (byte) 2);
   }

   /**
    * Key 11 skips the rest of the intro and goes to the splash flipbook.
    */
   private void onStoryKey(int keyCode) {
      switch (keyCode) {
         case 11:
            nextState = 8;
            break;
      }
   }

   private void noopKey(int keyCode) {
   }

   /**
    * The game's enter hook. On first entry it frees the title and menu images. If a game is
    * already running, as after the save screen or the return notice, it only clears the held keys.
    * Otherwise it reloads the game resources and either prepares a new scene (setting settings
    * byte 1) or restores slot 3 + selected and rebuilds playTimeMillis from the slot.
    */
   private void startGame() {
      if (!MainCanvas.inGame) {
         ImageCache.releaseIndex(logoImageId);
         ImageCache.releaseIndex(MainCanvas.titleMainImageId);
         ImageCache.releaseIndex(MainCanvas.titleSubImageId);
         ImageCache.releaseIndex(MainCanvas.titleSideImageId);
         ImageCache.releaseIndex(MainCanvas.lineImageId);
         ImageCache.releaseIndex(MainCanvas.menuImageId);
         ImageCache.releaseIndex(MainCanvas.menuBgImageId);
         logoImageId = -1;
         MainCanvas.titleMainImageId = -1;
         MainCanvas.titleSubImageId = -1;
         MainCanvas.titleSideImageId = -1;
         menuImageId = -1;
         menuBgImageId = -1;
         MainCanvas.lineImageId = -1;
      }

      hiddenMenuItems = 0;
      if (inGame) {
         for (int i = 3; i >= 0; i--) {
            MainCanvas.gameSession.keyStates[i] = 0;
         }
         MainCanvas.gameSession.heldKey = 0;
        
      } else {
         gameSession.reloadResources();
         if (!loadFromSlot) {
            gameSession.prepareScene();
            this.settingBytes[1] = 1;
            hasSettingsFlag = true;
            recordStore.write(1, this.settingBytes);
         } else {

            Engine.loadSlot(3 + menuList.selected);
            playTimeMillis = 0;
            // Rebuilds the time most significant byte first, the inverse of saveProgress.
            for (int i = 7; i >= 0; i--) {
               playTimeMillis <<= 8;
               playTimeMillis += saveData[menuList.selected * 10 + 1 + i] & 255;
            }

            lastTickMillis = lastFrameMillis;
         }

         inGame = true;
      }
   }

   private void updateGame() {
      gameSession.update();
   }

   private void drawGame(Graphics graphics) {
      gameSession.draw(graphics);
   }

   /**
    * Does nothing while inGame is still set; otherwise it reloads the game resources on the way
    * out.
    */
   private void leaveGame() {
      if (inGame) {
         return;
      }
      gameSession.reloadResources();

   }

   private void forwardKeyToGame(int keyCode) {
      gameSession.onKeyPressed(keyCode);
   }

   private void forwardReleasedKey(int keyCode) {
      gameSession.onKeyReleased(keyCode);
   }

   /**
    * Shows the exit question in a popup-sized text box.
    */
   public void prepareExitConfirm() {
      textBox.setSize(114 - (padding << 1), rowHeight << 1);
      textBox.setText(DialogueText.mainMessages[9]);
      textBox.setDefaultColor(0);
   }

   public void updateExitConfirm() {
      onSoundEvent((byte) 1);
   }

   /**
    * Draws a 114 px popup centred on the screen over the menu.
    */
   public void drawExitConfirm(Graphics graphics) {
      drawMenu(graphics);
      int boxWidth = 114;
      int boxHeight = 20 + (rowHeight << 1);
      int boxX = 240 - boxWidth >> 1;
      int boxY = 320 - boxHeight >> 1;

      graphics.setFont(smallFont);
      graphics.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
      Utils.drawTabBackground(graphics, boxX, boxY, boxHeight);
      graphics.setColor(0);
      textBox.draw(graphics, boxX, boxY + 20, 3, 0, true);

      drawSoftKeys(graphics, (byte) 1);
      drawSoftKeys(graphics, (byte) 2);
   }

   /**
    * Key 5 or 10 quits, and 11 returns to the menu.
    */
   private void handleExitConfirmKey(int keyCode) {
      switch (keyCode) {
         case 10:
         case 5:
            nextState = -9;
            break;
         case 11:
            nextState = -6;
            break;

      }
   }

   public void onCommand(int keyCode) {
   }

   /**
    * The quit runs on the first tick: updateQuit counts 1 down to 0, releases the resources and
    * stops the loop, and the loop's exit destroys the MIDlet.
    */
   private void prepareQuit() {
      stateTimer = 1;
   }

   private void updateQuit() {
      if (stateTimer > 0) {
         stateTimer--;
         if (stateTimer == 0) {

            releaseResources();
            stop();
         }
      }
   }

   /**
    * The notice shown after the app returns from the background. Its text box is created here and
    * released when the notice closes.
    */
   private void prepareReturnNotice() {
      noticeBox = new TextWrapper();
      noticeBox.setFont(smallFont);
      noticeBox.setText("\u6309\u5de6\u8f6f\u952e\u8fd4\u56de\uff01");
      noticeBox.setSize(240, 320);
      noticeBox.setDefaultColor(16777215);
   }

   private int updateReturnNotice() {
      return -1;
   }

   public void drawReturnNotice(Graphics graphics) {
      graphics.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
      graphics.setColor(0);
      graphics.fillRect(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
      noticeBox.draw(graphics, 120, 160, 17, 0, true);
   }

   /**
    * Key 10 returns to previousState, whose enter hook runs again.
    */
   private void handleNoticeKey(int keyCode) {
      switch (keyCode) {
         case 10:
            nextState = previousState;
            noticeBox.releaseBuffers();
            noticeBox = null;
            break;

      }
   }

   /**
    * Loads the nine flipbook frames TITLE240320_1..9 unless they are already held.
    */
   private void loadTitleImages() {
      stateTimer = 0;
      if (titleImageIds[0] == -1) {
         for (int i = titleImageIds.length - 1; i >= 0; i--) {
            titleImageIds[i] = ImageCache.acquireImage("TITLE240320_" + (i + 1));
            imageCache.loadImageNow(titleImageIds[i]);
         }
      }
   }

   /**
    * Shows frame stateTimer until its hold count reaches 0, then advances, and reaching frame 8
    * requests the title. For example, a hold of 2 goes to 1, then 0, then advances, so the frame
    * lasts three ticks. The hold counts are used up in place and never refilled.
    */
   private void updateSplash() {
      if (stateTimer < 8) {
         if (flipbookHoldTicks[stateTimer] == 0) {
            stateTimer++;
            if (stateTimer == 8) {
               nextState = -5;
            }
         } else {
            flipbookHoldTicks[stateTimer]--;
         }
      }
   }

   public void drawSplashImage(Graphics graphics) {
      graphics.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
      graphics.setColor(0);
      graphics.fillRect(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
      // stateTimer stays within 0..8, a valid index into the nine frames.
      graphics.drawImage(ImageCache.images[titleImageIds[stateTimer]], 0, 0, 20);
   }

   private void noopCommand(int keyCode) {
   }

   /**
    * Music control shared by all screens, and ignored entirely while sound is off. Event 1 starts
    * looped playback unless music is already playing, 2 stops it, and 0 stops and rewinds. Many
    * update methods send event 1 every tick, so the music restarts by itself after hideNotify has
    * stopped it.
    */
   public void onSoundEvent(byte event) {
      if (!soundOn) {
         return;
      }
      if (event == 0) {
         if (this.soundState == 1) {
            this.soundState = 2;
            this.musicPlayer.stopSafely();
            this.musicPlayer.seek(0L);
         }
      } else if (event == 2) {
         if (this.soundState == 1) {
            this.soundState = 2;
            this.musicPlayer.stopSafely();
         }
      } else if (event == 1) {
         if (this.soundState != 1) {
            this.musicPlayer.setVolume(volumeLevel);
            this.musicPlayer.start(-1);
            this.soundState = 1;
         }
      }
   }

   public static void resetScroll() {
      scrollOffset = 0;
      scrollSpeed = 0;
   }

   /**
    * Moves scrollOffset by scrollSpeed each tick and stops at either end, where the speed drops to
    * 0. Downward it clamps at the text height minus the box height, and upward at 0; for example,
    * 300 px of text in a 168 px box stops at 132.
    */
   public static void updateScroll() {
      if (scrollSpeed > 0) {
         if (scrollOffset < textBox.getTextHeight() - textBox.height) {
            scrollOffset = Math.min(scrollOffset + scrollSpeed, textBox.getTextHeight() - textBox.height);
         } else {
            scrollSpeed = 0;
         }
      } else if (scrollSpeed < 0) {
         if (scrollOffset >= -scrollSpeed) {
            scrollOffset += scrollSpeed;
         } else {
            scrollOffset = 0;
            scrollSpeed = 0;
         }
      }
   }

   /**
    * Moves 2 px per call and wraps to 0 once the offset reaches the text height plus one box
    * height, so the text scrolls fully out before it restarts.
    */
   public static void advanceScroll() {
      if (scrollOffset < textBox.getTextHeight() + (textBox.height << 1) - textBox.height) {
         scrollOffset += 2;
      } else {
         scrollOffset = 0;
      }
   }

   /**
    * Each press changes the speed by 2 toward the pressed direction, up to 4 px per tick; for
    * example, two presses up from rest give -4.
    */
   public static void nudgeScroll(boolean up) {
      if (up) {
         if (scrollSpeed > -4) {
            scrollSpeed -= 2;
         }
      } else if (scrollSpeed < 4) {
         scrollSpeed += 2;
      }
   }

   /**
    * Draws a two-row slot card. The coloured top row holds a state icon and either the level or
    * the empty label; the lighter second row has a sloped tab, icon 8 and the time.
    */
   private void drawListItem(Graphics graphics, int x, int y, int listIndex, boolean selected) {
      int width = dialogWidth - (padding << 2);
      // tabWidth leaves room for the time column, one icon cell, the padding and the half-row
      // slope.
      int tabWidth = width - columnWidths[1] - rowHeight - (padding << 1) - halfRowHeight;
      graphics.setFont(smallFont);
      if (selected) {
         graphics.setColor(3695746);
      } else {
         graphics.setColor(8543288);
      }
      graphics.fillRect(x, y, width, rowHeight);
      graphics.setColor(16183003);
      graphics.fillRect(x, y + rowHeight, width, rowHeight);
      graphics.setColor(14933186);
      graphics.fillRect(x, y + rowHeight + halfRowHeight, tabWidth, halfRowHeight);
      graphics.fillTriangle(x + tabWidth, y + rowHeight + halfRowHeight, x + tabWidth, y + (rowHeight << 1), x + tabWidth + halfRowHeight, y + (rowHeight << 1));
      graphics.setColor(4796180);
      graphics.drawRect(x, y, width - 1, (rowHeight << 1) - 1);
      graphics.setColor(11189147);
      graphics.fillRect(x + 1, y + rowHeight + halfRowHeight, tabWidth - 1, 1);
      graphics.drawLine(x + tabWidth, y + rowHeight + halfRowHeight, x + tabWidth + halfRowHeight, y + (rowHeight << 1));
      graphics.fillRect(x + 1, y + (rowHeight << 1) - 1, width - 2, 1);
      graphics.setColor(16777215);
      graphics.fillRect(x + 1, y + 1, rowHeight - 2, rowHeight - 2);
      if (selected) {
         graphics.drawImage(ImageCache.images[uiIconIds[11]], x + (rowHeight - 16 >> 1), y + (rowHeight - 16 >> 1), 20);
      } else {
         graphics.drawImage(ImageCache.images[uiIconIds[10]], x + (rowHeight - 16 >> 1), y + (rowHeight - 16 >> 1), 20);
      }
      graphics.drawImage(ImageCache.images[uiIconIds[8]], x + tabWidth + halfRowHeight + padding + (rowHeight - ImageCache.images[uiIconIds[8]].getWidth() >> 1), y + rowHeight + (rowHeight - ImageCache.images[uiIconIds[8]].getHeight() >> 1), 20);
      graphics.setColor(16777215);
      // A level of 0 marks an empty slot.
      if (saveData[listIndex * 10] == 0) {
         graphics.drawString(DialogueText.mainMessages[19], x + rowHeight + (width - rowHeight >> 1), y + textOffsetY, 17);
      } else {
         graphics.drawString(DialogueText.attributeNames[0] + saveData[listIndex * 10], x + rowHeight + padding, y + textOffsetY, 20);

         TextList.drawText(graphics, menuList.items[listIndex].textIds[0], x + width - padding - columnWidths[0], y + textOffsetY, columnWidths[0], rowHeight, 24, selected);
      }
      graphics.setColor(0);
      TextList.drawText(graphics, menuList.items[listIndex].textIds[1], x + width - padding - columnWidths[1], y + rowHeight + textOffsetY, columnWidths[1], rowHeight, 24, selected);
   }

   /**
    * Draws one corner of the soft-key bar. flipVertical and flipHorizontal hold the Sprite
    * transform codes 1 (mirror then rotate 180) and 2 (mirror), and together they give 3, a 180
    * degree turn. Icons are picked from a strip of 16 px cells by shifting the image inside a
    * 16x16 clip: mode 1 uses cell 0, mode 2 cell 1, mode 5 cell 2 and mode 3 cell 3. Modes 6 to 8
    * draw the bar alone, and modes 4 and 9 take their icon from other sheets.
    */
   public static void drawSoftKeys(Graphics graphics, byte mode) {
      int width = ImageCache.images[barImageId].getWidth();
      int height = ImageCache.images[barImageId].getHeight();
      int flipHorizontal = 2;
      int flipVertical = 1;
      if (mode == 1) {
         int top = 320 - height;
         int left = 0;
         graphics.setClip(left, top, width, height);
         graphics.drawRegion(ImageCache.images[barImageId], 0, 0, width, height, flipVertical, left, top, 20);

         graphics.setClip(left + 3, top + height - 19, 16, 16);
         graphics.drawImage(ImageCache.images[barIconImageId], left + 3, top + height - 19, 20);
      } else if (mode == 2) {
         int top = 320 - height;
         int left = 240 - width;
         graphics.setClip(left, top, width, height);
         graphics.drawRegion(ImageCache.images[barImageId], 0, 0, width, height, flipHorizontal | flipVertical, left, top, 20);
         graphics.setClip(left + width - 19, top + height - 19, 16, 16);
         graphics.drawImage(ImageCache.images[barIconImageId], left + width - 35, top + height - 19, 20);
      } else if (mode == 3) {
         int top = 0;
         int left = 0;
         graphics.setClip(left, top, width, height);
         graphics.drawImage(ImageCache.images[barImageId], left, top, 20);
         graphics.setClip(left + 3, top + 3, 16, 16);
         graphics.drawImage(ImageCache.images[barIconImageId], left - 45, top + 3, 20);
      } else if (mode == 4) {
         int top = 0;
         int left = 240 - width;
         graphics.setClip(left, top, width, height);
         graphics.drawRegion(ImageCache.images[barImageId], 0, 0, width, height, flipHorizontal, left, top, 20);
         graphics.setClip(left + width - 19, top + 3, 16, 16);
         graphics.drawImage(ImageCache.images[itemImageId], left + width - 19 - 80, top + 3 - 112, 20);
      } else if (mode == 5) {
         int top = 320 - height;
         int left = 0;
         graphics.setClip(left, top, width, height);
         graphics.drawRegion(ImageCache.images[barImageId], 0, 0, width, height, flipVertical, left, top, 20);
         graphics.setClip(left + 3, top + height - 19, 16, 16);
         graphics.drawImage(ImageCache.images[barIconImageId], left - 29, top + height - 19, 20);
      } else if (mode == 6) {
         int top = 320 - height;
         int left = 0;
         graphics.setClip(left, top, width, height);
         graphics.drawRegion(ImageCache.images[barImageId], 0, 0, width, height, flipVertical, left, top, 20);
      } else if (mode == 7) {
         int top = 320 - height;
         int left = 240 - width;
         graphics.setClip(left, top, width, height);
         graphics.drawRegion(ImageCache.images[barImageId], 0, 0, width, height, flipHorizontal | flipVertical, left, top, 20);
      } else if (mode == 8) {
         int top = 0;
         int left = 240 - width;
         graphics.setClip(left, top, width, height);
         graphics.drawRegion(ImageCache.images[barImageId], 0, 0, width, height, flipHorizontal, left, top, 20);
      } else if (mode == 9) {
         int top = 320 - height;
         int left = 0;
         graphics.setClip(left, top, width, height);
         graphics.drawRegion(ImageCache.images[barImageId], 0, 0, width, height, flipVertical, left, top, 20);
         graphics.setClip(left + 3, top + height - 19, 16, 16);
         graphics.drawImage(ImageCache.images[uiIconIds[5]], left + 3, top + height - 19, 20);
      }
   }

   /**
    * The activation screen's enter hook. It asks for garbage collection, loads introText into
    * infoBox for paging, and clears the send and result flags.
    */
   public void prepareInfo() {
      System.gc();
      sentFlag = false;
      infoBox.setSize(230, 270);
      infoBox.setText(introText);
      adCounter = 10;
      pageIndex = 0;
      sendingFlag = false;
      payState = 0;
   }

   /**
    * Reads the three bytes of record 1 in the sms store into saveByteB, saveByteC and saveByteA,
    * in that order. Without a record, it builds one from the current static values without writing
    * it.
    */
   public void loadPayData() {
      saveRecord = smsStore.read(1);
      if (saveRecord == null) {
         saveRecord = new byte[3];
         saveRecord[0] = saveByteB;
         saveRecord[1] = saveByteC;
         saveRecord[2] = saveByteA;
      } else {
         saveByteB = saveRecord[0];
         saveByteC = saveRecord[1];
         saveByteA = saveRecord[2];
      }
   }

   /**
    * Polls once per tick while Ticker.finished is set. A requested send calls mailer.begin while
    * timeCounter is above saveByteB. Afterwards, a set sentFlag stores the current saveByteB. The
    * result is success once timeCounter no longer exceeds saveByteB; otherwise, with sentFlag
    * clear, the screen returns to paging with retryText.
    */
   public void checkPayment() {
      onSoundEvent((byte) 1);

      if (Ticker.finished) {
         if (sendingFlag) {
            // With timeCounter at 1 and a stored saveByteB of 0, the difference is 1, so a send
            // starts.
            if ((timeCounter - saveByteB) > 0) {
               mailer.begin(codeText, hintText);
               sendWaitTicks = 0;
               System.out.println("1" + sentFlag);
            }
         }
         if (Ticker.finished) {
            if (sentFlag) {
               sentFlag = false;
               saveRecord[0] = saveByteB;
               smsStore.write(1, saveRecord);
               System.out.println("4" + sentFlag);
            }
            if ((timeCounter - saveByteB) <= 0) {
               // Success is stored as saveByteC = 10 in record byte 1 and shown as payState 1.
               saveByteC = 0xa;
               saveRecord[1] = saveByteC;
               smsStore.write(1, saveRecord);
               payState = 1;
               sendingFlag = false;
               System.out.println("2" + sentFlag);
            } else if (!sentFlag) {
               sendingFlag = false;
               pageIndex = 0;
               infoBox.setSize(230, 270);
               infoBox.setText(retryText);
               payState = 0;
               System.out.println("3" + sentFlag);
            }
         }
      }
   }

   public void noopPay() {
   }

   /**
    * Draws on a blue fill (0x0000FF) one of three views: the info text page by page with soft-key
    * labels, a waiting notice while sending, or the result. The waiting view also counts
    * sendWaitTicks and gives up after 300 frames, which is at least 300 x 62 ms = 18.6 s,
    * restoring the retry text.
    */
   public void drawPay(Graphics graphics) {
      if (payState == 0) {
         if (!sendingFlag) {
            graphics.setColor(255);
            graphics.fillRect(0, 0, 240, 320);
            // Font.getFont(64, 0, 8) is FACE_PROPORTIONAL, STYLE_PLAIN, SIZE_SMALL.
            graphics.setFont(Font.getFont(64, 0, 8));
            graphics.setColor(15920323);
            infoBox.draw(graphics, 5, 10, 17, pageIndex, true);
            // pageIndex steps through infoBox.getLineCount() positions. Before the last one, a
            // single label is drawn at the bottom-left; at the last one, labels are drawn in both
            // bottom corners.
            if (pageIndex < infoBox.getLineCount() - 1) {
               graphics.drawString("\u4e0b\u9875", 0, 318, 36);
            } else {
               graphics.drawString("\u6fc0\u6d3b", 0, 318, 36);
               graphics.drawString("\u9000\u51fa", 240, 318, 40);
            }
         } else {
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(255);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(16777215);
            graphics.drawString("\u53d1\u9001\u4e2d\uff01", 120, 140, 17);
            graphics.drawString("\u8bf7\u4e0d\u8981\u9000\u51fa\u7a0b\u5e8f", 120, 180, 17);
            sendWaitTicks++;
            if (sendWaitTicks > 300) {
               sendingFlag = false;
               saveRecord[0] = saveByteB;
               smsStore.write(1, saveRecord);
               infoBox.setText(retryText);
               payState = 0;
            }
         }
      } else {
         graphics.setClip(0, 0, 240, 320);
         graphics.setColor(255);
         graphics.fillRect(0, 0, 240, 320);
         graphics.setColor(16777215);
         if (payState == 1) {
            graphics.drawString("\u6fc0\u6d3b\u6210\u529f", 120, 120, 17);
            graphics.drawString("\u6536\u8d393.99\u5143", 120, 180, 17);
         } else {
            graphics.drawString("\u6fc0\u6d3b\u5931\u8d25", 120, 140, 17);
         }
         graphics.drawString("\u786e\u5b9a", 0, 318, 36);
      }
   }

   /**
    * Key 11 leaves the app unless a send is pending. Key 10 goes to the game after success, resets
    * a payState of 2, or pages forward; on the last page it sets Ticker.finished and sendingFlag,
    * so the next checkPayment starts a send.
    */
   public void handlePayKey(int keyCode) {
      switch (keyCode) {
         case 11:
            if (!sendingFlag) {
               nextState = -9;
            }
            break;
         case 10:
            if (payState == 1) {
               nextState = -7;
            } else if (payState == 2) {
               payState = 0;
            } else if (!sendingFlag) {
               if (pageIndex < infoBox.getLineCount() - 1) {
                  pageIndex++;
               } else {
                  mailer.finished = true;
                  sendWaitTicks = 0;
                  sendingFlag = true;
               }
            }
            break;
      }
   }

   public void noopPayKey(int keyCode) {
   }
}
