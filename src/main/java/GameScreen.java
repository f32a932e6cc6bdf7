/*
 * Full-screen canvas that the game's scenes build on. A thread running run() drains a small
 * circular key queue filled by keyPressed and keyReleased, calls update, starts and expires timed
 * messages, and flushes a dirty rectangle to repaint, pacing each frame to frameDelay. paint picks
 * one layer to draw: the hourglass animation, the hourglass, a loading bar, a message box, or the
 * scene background with the in-game menu, help page and pause box on top. Menu flags, sounds and
 * message fields are static, so they are shared by every scene. showHourglass, showAnimFrame and
 * setLoadProgress spin until paint clears paintPending, so they must run on a thread other than
 * the one that delivers paint.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas implements Runnable {
   Midlet midlet;
   /**
    * One Sound per entry of soundFiles, at the same index; an entry is created the first time
    * playSound plays that index and replaced on later plays.
    */
   public static Sound[] soundObjects = new Sound[14];
   String[] soundFiles = new String[]{
      "/bt_s.ott",
      "/cursor.ott",
      "/event.ott",
      "/item_buy.ott",
      "/item_sell.ott",
      "/mini_f.ott",
      "/mini_s.ott",
      "/rest.ott",
      "/sel.ott",
      "/start_menu.ott",
      "/story.ott",
      "/study.ott",
      "/title.ott",
      "/work.ott"
   };
   /**
    * Byte count read from the file at the same index in soundFiles; playSound allocates and reads
    * exactly this many bytes.
    */
   public static int[] soundLengths = new int[]{31, 21, 54, 32, 23, 22, 22, 59, 21, 48, 28, 93, 87, 78};
   byte[] byteBuffer = null;
   public static int gameAreaX;
   public static int gameAreaY;
   public static int gameAreaWidth;
   public static int gameAreaHeight;
   public static int originX;
   public static int originY;
   public static int viewWidth;
   public static int marginX;
   public static int viewHeight;
   /**
    * Keeps the loop in run going; pause clears it, so the loop ends after the current frame.
    */
   protected boolean running = true;
   public boolean loaded = false;
   public static long lastTickTime;
   /**
    * While true, keyPressed and keyReleased drop keys; run clears it when it starts and pause sets
    * it again.
    */
   public boolean inputBlocked = true;
   /**
    * Set before a repaint request and cleared at the end of paint; the blocking methods and run
    * poll it to wait for the paint.
    */
   private boolean paintPending = true;
   public static final int STAGE_START = 8;
   public static final int STAGE_END = 7;
   public static final int STAGE_ONE = 1;
   public static int currentStage;
   public static final int STAGE_FOUR = 4;
   public static final int STAGE_SIX = 6;
   public static StringBuffer logBuffer = new StringBuffer();
   /**
    * Circular key buffer; queueStart == queueEnd means empty, and one slot always stays unused, so
    * at most 4 keys wait at once.
    */
   private static int[] eventQueue = new int[5];
   private static int queueStart = 0;
   private static int queueEnd = 0;
   /**
    * processKeys stops draining the queue as soon as a handler changes this, leaving the remaining
    * keys for the new state.
    */
   protected int sceneState = 0;
   protected static int frameCount = 0;
   public static boolean needsRedraw;
   /**
    * Dirty rectangle collected by addDirtyRect and markFullDirty and sent by flushDirty;
    * regionDirty tells run that a flush is due.
    */
   private int regionX;
   private int regionY;
   private int regionWidth;
   private int regionHeight;
   private boolean regionDirty = false;
   public static boolean menuVisible;
   public boolean pausedFlag = false;
   public static boolean helpVisible;
   public static boolean pauseBoxVisible;
   /**
    * Index 2 is the sound entry; paint appends an on or off label to it based on soundOn.
    */
   public static final String[] menuItems = new String[]{" 继续", " 帮助", " 声音", " 菜单", " 退出"};
   public int menuCursor;
   public static Image[] menuImages;
   public static Image backgroundTile;
   public static Image hourGlass;
   public static Image[] cursorImages;
   public static Image[] hourAnim;
   public static Image[] menuButtonImages;
   public static ResourceReader resourceReader = new ResourceReader();
   public static Menu menu;
   public static Painter painter;
   public static boolean showingAnim = false;
   public static boolean showingHourglass = false;
   public static int hourAnimFrame = -1;
   public static int loadProgress = -1;
   public static int resumeSound;
   public static boolean resumeLastSound;
   public static int soundOn;
   public static boolean dramaInitial;
   public static int stateIndex;
   public static int lastSound;
   public static int currentSound;
   public static boolean lastSoundLoops;
   public static boolean dramaRestart = true;
   private int frameDelay = 100;
   public static long frameStartTime;
   private static final RegionLock regionLock = new RegionLock();
   /**
    * messageText is the message on screen, pendingMessage the one waiting for pendingMessageTime;
    * a time of 0 means nothing is scheduled or no expiry is set.
    */
   static String messageText;
   static String pendingMessage;
   static long pendingMessageTime;
   static long messageExpireTime;
   static int pendingMessageDuration;
   private static Object messageLock;
   /**
    * Makes the next paint clear the whole screen to black first; paint resets it.
    */
   public static boolean fullRedrawNeeded = false;
   /**
    * Counts showNotify calls, so the first show can be told apart from later ones.
    */
   public static int showNotifyCount;

   public GameScreen(Midlet midlet) {
      this.midlet = midlet;
   }

   /**
    * Calls markProgress with 8 to 14 as each step finishes; the images loaded here are what paint,
    * drawTiledBackground and drawMessage read.
    */
   public void loadImages() {
      this.midlet.markProgress(8);
      menu = new Menu();
      painter = new Painter();
      menu = null;
      painter = null;
      System.gc();
      this.midlet.markProgress(9);
      menuImages = new Image[4];
      this.midlet.loadImageSequence("menu.dat", menuImages, 0, menuImages.length, 0);
      this.midlet.markProgress(10);
      backgroundTile = this.midlet.loadImage("setup_BACK");
      this.midlet.markProgress(11);
      hourGlass = this.midlet.loadImage("hourg");
      this.midlet.markProgress(12);
      hourAnim = new Image[3];
      this.midlet.loadImageSequence("aniHourg.dat", hourAnim, 0, hourAnim.length, 0);
      this.midlet.markProgress(13);
      cursorImages = new Image[2];
      this.midlet.loadImageSequence("cursor.dat", cursorImages, 0, cursorImages.length, 0);
      this.midlet.markProgress(14);
      menuButtonImages = new Image[10];
      this.midlet.loadImageSequence("menu_button.dat", menuButtonImages, 0, menuButtonImages.length, 0);
   }

   /**
    * Drops the shared image references so the garbage collector can reclaim them; paint paths that
    * use menuImages must not run after this.
    */
   public static void releaseImages() {
      resourceReader = null;
      menuImages = null;
      backgroundTile = null;
      hourGlass = null;
      hourAnim = null;
      cursorImages = null;
      System.gc();
   }

   public void onLoadTick(int state) {
   }

   public void onResumeHook() {
   }

   public void drawOverlayHook(Graphics graphics) {
   }

   /**
    * Replaces any partial region with the whole screen instead of joining it.
    */
   protected synchronized void markFullDirty() {
      this.regionX = 0;
      this.regionY = 0;
      this.regionWidth = Midlet.screenWidth;
      this.regionHeight = Midlet.screenHeight;
      this.regionDirty = true;
   }

   /**
    * Joins the rectangle with the current region. Before the first flush the region sits at 0,0
    * with zero size, so adding 10,20,30,40 gives 0,0 to 40,60. After a flush the corner is
    * Integer.MAX_VALUE, so the same call gives exactly 10,20 to 40,60, and then adding 0,0,5,5
    * widens it to 0,0 to 40,60.
    */
   protected synchronized void addDirtyRect(int x, int y, int width, int height) {
      // Edges are taken before the corner moves. An empty region, as a flush leaves it, has none.
      int right = this.regionWidth == 0 ? x + width : Math.max(x + width, this.regionX + this.regionWidth);
      int bottom = this.regionHeight == 0 ? y + height : Math.max(y + height, this.regionY + this.regionHeight);
      this.regionX = this.regionX > x ? x : this.regionX;
      this.regionY = this.regionY > y ? y : this.regionY;
      this.regionWidth = right - this.regionX;
      this.regionHeight = bottom - this.regionY;
      this.regionDirty = true;
   }

   /**
    * paintPending is set before the repaint so callers can wait for paint to clear it. Afterwards the
    * region is reset to empty.
    */
   protected synchronized void flushDirty() {
      this.regionDirty = false;
      this.paintPending = true;
      this.repaint(this.regionX, this.regionY, this.regionWidth, this.regionHeight);
      // The corner is set to the largest int so that the next addDirtyRect takes the new
      // rectangle's corner through its comparisons.
      this.regionY = this.regionX = Integer.MAX_VALUE;
      this.regionHeight = this.regionWidth = 0;
   }

   public void paint(Graphics graphics) {
      graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      // Only the first matching branch below draws, in the order animation, hourglass, loading
      // bar, message, normal scene.
      if(fullRedrawNeeded) {
         graphics.setColor(0, 0, 0);
         graphics.fillRect(0, 0, Midlet.screenWidth, Midlet.screenHeight);
      }

      if(showingAnim) {
         // The frame index is taken modulo the three animation images, so any non-negative frame
         // number is valid; the 12 by 16 area around the view centre matches the area that
         // showAnimFrame repaints.
         Painter.drawImageIfNotNull(graphics, hourAnim[hourAnimFrame % 3], originX + viewWidth / 2 - 6, originY + viewHeight / 2 - 8);
      } else if(showingHourglass) {
         Painter.drawImageIfNotNull(graphics, hourGlass, originX + viewWidth / 2 - 6, originY + viewHeight / 2 - 8);
      } else if(loadProgress > -1) {
         int boxWidth = 115;
         int boxHeight = 41;
         int boxX = (Midlet.screenWidth - boxWidth) / 2;
         int boxY = (Midlet.screenHeight - boxHeight) / 2;
         // Scales progress 0 to 100 onto 73 pixels and adds a fixed 20, so at 50 the bar is 56
         // pixels wide and at 100 it fills the 93-pixel trough.
         int barLength = 73 * loadProgress / 100;
         Painter.drawFancyBorder(graphics, boxX, boxY, boxWidth, boxHeight);
         Painter.drawColoredText(graphics, "载入中...", boxX + 11, boxY + 11, Dimens.colorWhite);
         graphics.setColor(0);
         Painter.fillRect(graphics, boxX + 11, boxY + 24, 93, 5);
         graphics.setColor(82, 82, 82);
         Painter.fillRect(graphics, boxX + 11, boxY + 29, 93, 1);
         graphics.setColor(255, 159, 63);
         // The bar is drawn as five one-pixel rows in different colours over the black trough and
         // its grey bottom line.
         Painter.fillRect(graphics, boxX + 11, boxY + 24, 20 + barLength, 1);
         graphics.setColor(255, 255, 191);
         Painter.fillRect(graphics, boxX + 11, boxY + 25, 20 + barLength, 1);
         graphics.setColor(255, 223, 63);
         Painter.fillRect(graphics, boxX + 11, boxY + 26, 20 + barLength, 1);
         graphics.setColor(255, 159, 63);
         Painter.fillRect(graphics, boxX + 11, boxY + 27, 20 + barLength, 1);
         graphics.setColor(255, 128, 64);
         Painter.fillRect(graphics, boxX + 11, boxY + 28, 20 + barLength, 1);
      } else if(messageText != null) {
         this.drawMessage(graphics);
      } else {
         this.drawBackground(graphics);
         if(menuVisible) {
            // The menu frame is 92 pixels high and anchored to the bottom-left of the view; each
            // of the five items takes a 16-pixel row starting 84 pixels above the bottom.
            Painter.drawFrameWithCorners(graphics, menuImages, originX, originY + viewHeight - 92, 86, 92);

            for(int item = 0; item < menuItems.length; ++item) {
               if(item == 2) {
                  if(soundOn == 1) {
                     Painter.drawColoredText(graphics, menuItems[item] + "开", originX + 11, originY + viewHeight - 84 + item * 16, Dimens.colorWhite);
                  } else {
                     Painter.drawColoredText(graphics, menuItems[item] + "关", originX + 11, originY + viewHeight - 84 + item * 16, Dimens.colorWhite);
                  }
               } else {
                  Painter.drawColoredText(graphics, menuItems[item], originX + 11, originY + viewHeight - 84 + item * 16, Dimens.colorWhite);
               }
            }

            graphics.setColor(255, 255, 173);
            // Fills the highlight behind the selected row and then redraws that row's text in
            // black over it.
            Painter.fillRect(graphics, originX + 8, originY + viewHeight - 86 + this.menuCursor * 16, 71, 16);
            if(this.menuCursor == 2) {
               if(soundOn == 1) {
                  Painter.drawColoredText(graphics, menuItems[this.menuCursor] + "开", originX + 11, originY + viewHeight - 84 + this.menuCursor * 16, 0);
               }

               if(soundOn == 0) {
                  Painter.drawColoredText(graphics, menuItems[this.menuCursor] + "关", originX + 11, originY + viewHeight - 84 + this.menuCursor * 16, 0);
               }
            } else {
               Painter.drawColoredText(graphics, menuItems[this.menuCursor], originX + 11, originY + viewHeight - 84 + this.menuCursor * 16, 0);
            }
         }

         if(helpVisible) {
            Midlet.mainMenuScreen.drawTutorialPage(graphics);
         }

         if(pauseBoxVisible) {
            int boxWidth = 115;
            int boxHeight = 40;
            int boxX = (Midlet.screenWidth - 115) / 2;
            int boxY = (Midlet.screenHeight - 40) / 2;
            Painter.drawBorderBox(graphics, boxX, boxY, boxWidth, boxHeight);
            Painter.drawColoredText(graphics, "暂  停", (Midlet.screenWidth - 25) / 2, boxY + 15, Dimens.colorWhite);
         }
      }

      // Clearing the flag here is what releases showHourglass, showAnimFrame, setLoadProgress and
      // the wait in run.
      this.paintPending = false;
      fullRedrawNeeded = false;
   }

   /**
    * Blocks the caller until paint has run and cleared paintPending. It must not be called from the
    * thread that delivers paint, or the loop never ends.
    */
   public void showHourglass() {
      showingHourglass = true;
      this.paintPending = true;
      // The repainted 12 by 16 area is the same one paint draws the hourglass into.
      this.repaint(originX + viewWidth / 2 - 6, originY + viewHeight / 2 - 8, 12, 16);

      while(this.paintPending) {
         Thread.yield();
      }

   }

   /**
    * Shows one hourglass animation frame and waits for it to be painted, polling every 50 ms;
    * showingAnim takes precedence over the plain hourglass in paint.
    */
   public void showAnimFrame(int frame) {
      showingAnim = true;
      hourAnimFrame = frame;
      this.paintPending = true;
      this.repaint(originX + viewWidth / 2 - 6, originY + viewHeight / 2 - 8, 12, 16);

      while(this.paintPending) {
         try {
            Thread.sleep(50L);
         } catch (Exception ignored) {
         }
      }

   }

   /**
    * Repaints the whole screen and waits for it; the bar only shows if neither hourglass flag is
    * set, since paint checks those first.
    */
   public void setLoadProgress(int progress) {
      loadProgress = progress;
      this.paintPending = true;
      this.repaint(0, 0, Midlet.screenWidth, Midlet.screenHeight);

      while(this.paintPending) {
         Thread.yield();
      }

   }

   public void drawTiledBackground(Graphics graphics) {
      // Uses <= so that a partial tile covers the remainder past the last full one; with a width
      // of 176, 176 / 33 = 5, so columns 0 to 5 cover 198 pixels.
      for(int column = 0; column <= Midlet.screenWidth / 33; ++column) {
         for(int row = 0; row <= Midlet.screenHeight / 16; ++row) {
            Painter.drawImageIfNotNull(graphics, backgroundTile, column * 33, row * 16);
         }
      }

      for(int corner = 0; corner < menuImages.length; ++corner) {
         // Places the four corner images at the screen corners: even indexes on the left, odd on
         // the right, 0 and 1 at the top, 2 and 3 at the bottom, inset 9 pixels on the far edges.
         Painter.drawImageIfNotNull(graphics, menuImages[corner], corner % 2 == 0?0:Midlet.screenWidth - 9, corner < 2?0:Midlet.screenHeight - 9);
      }

   }

   public void drawBackground(Graphics graphics) {
   }

   public void setFrameDelay(int delay) {
      this.frameDelay = delay;
   }

   public void run() {
      this.inputBlocked = false;
      frameStartTime = System.currentTimeMillis();

      while(this.running) {
         this.processKeys();
         // While a message is on screen the scene's update is skipped, so the game is frozen until
         // the message goes away.
         if(messageText == null) {
            this.update();
         }

         // Times are compared with the start of the frame, not the clock, so a message scheduled
         // from frameStartTime appears on the first frame that starts after it.
         if(pendingMessageTime != 0L && frameStartTime > pendingMessageTime) {
            pendingMessageTime = 0L;
            this.showMessage(pendingMessage, pendingMessageDuration);
         }

         // When the message expires, the whole screen is marked dirty so the scene is redrawn over
         // the message box.
         if(messageExpireTime != 0L && frameStartTime > messageExpireTime) {
            messageExpireTime = 0L;
            messageText = null;
            if(!needsRedraw) {
               needsRedraw = true;
            }

            if(messageText == null) {
               this.markFullDirty();
            }
         }

         long now;
         // With a dirty region the loop requests the repaint and waits for paint to finish;
         // otherwise it sleeps a full frameDelay.
         if(this.regionDirty) {
            this.regionDirty = false;
            this.flushDirty();

            while(this.paintPending) {
               try {
                  Thread.sleep(50L);
               } catch (Exception ignored) {
               }
            }
         } else {
            try {
               Thread.sleep(this.frameDelay);
            } catch (Exception ignored) {
            }
         }

         // Tops the frame up to frameDelay in 50 ms steps: with a delay of 100 and 30 ms of work,
         // it sleeps to 80 and then to 130 before the next frame starts.
         for(now = System.currentTimeMillis(); now - frameStartTime < this.frameDelay; now = System.currentTimeMillis()) {
            try {
               Thread.sleep(50L);
            } catch (Exception ignored) {
            }
         }

         frameStartTime = now;
         ++frameCount;
      }

   }

   public void update() {
   }

   public void processKeys() {
      int state = this.sceneState;

      // Runs on the game thread; keys are handled in arrival order, at most the four the queue
      // holds.
      while(queueStart != queueEnd && state == this.sceneState) {
         int key = eventQueue[queueStart];
         queueStart = (queueStart + 1) % eventQueue.length;
         // release events are queued with an offset of 1000
         if(key > 500) {
            this.handleKeyReleaseCode(key - 1000);
         } else if(messageExpireTime != 0L) {
            // any key makes the current message expire on the next frame
            messageExpireTime = 1L;
         } else if(messageText == null) {
            // Keys reach the overlays only when no message is shown; a message shown with duration
            // 0 swallows every key until it is cleared in code.
            if(menuVisible) {
               if(key == KeyCodes.KEY_DOWN) {
                  // Up and down wrap around the five items and repaint only the menu frame.
                  ++this.menuCursor;
                  if(menuItems.length <= this.menuCursor) {
                     this.menuCursor = 0;
                  }

                  this.addDirtyRect(originX, originY + viewHeight - 92, 86, 92);
               } else if(key == KeyCodes.KEY_UP) {
                  --this.menuCursor;
                  if(this.menuCursor < 0) {
                     this.menuCursor = menuItems.length - 1;
                  }

                  this.addDirtyRect(originX, originY + viewHeight - 92, 86, 92);
               } else if(key == KeyCodes.KEY_FIRE || key == KeyCodes.KEY_SOFT_RIGHT || key == KeyCodes.KEY_SOFT_LEFT) {
                  // The right soft key always acts as choosing the first item, which resumes the
                  // game.
                  if(key == KeyCodes.KEY_SOFT_RIGHT) {
                     this.menuCursor = 0;
                  }

                  switch(this.menuCursor) {
                  case 0:
                     // Resuming restarts lastSound with its saved loop flag and hides the menu and
                     // help.
                     this.playSound(lastSound, lastSoundLoops);
                     pausedFlag = false;
                     menuVisible = false;
                     helpVisible = false;
                     this.markFullDirty();
                     break;
                  case 1:
                     // Opens the tutorial from its first page; menuCursor stays 1, which routes
                     // later keys to the tutorial branch below.
                     Midlet.mainMenuScreen.tutorialPage = 0;
                     menuVisible = false;
                     helpVisible = true;
                     this.markFullDirty();
                     break;
                  case 2:
                     if(soundOn == 1) {
                        soundOn = 0;
                        this.stopSound();
                     } else if(soundOn == 0) {
                        soundOn = 1;
                        // playSound does not store sound 8 as lastSound, so resuming still
                        // restarts the stage sound.
                        this.playSound(8, false);
                     }

                     SaveManager.soundSetting = soundOn;
                     SaveManager.saveSettings();
                     this.markFullDirty();
                     break;
                  case 3:
                     menuVisible = false;
                     helpVisible = false;
                     // Stops and releases the game scene before switching to the main menu screen.
                     Midlet.gameScene.stopScene();
                     Midlet.gameScene.releaseResources();
                     Midlet.switchScene(Midlet.mainMenuScreen, MainMenuScreen.STATE_MENU);
                     break;
                  case 4:
                     this.stopSound();
                     this.midlet.quit();
                  }
               }
            } else if(helpVisible) {
               // The help overlay reuses menuCursor to know which page was opened from the menu: 1
               // for the tutorial, 2 for sound.
               switch(this.menuCursor) {
               case 1:
                  Midlet.mainMenuScreen.changeTutorialPage(key);
                  if(key == KeyCodes.KEY_FIRE || key == KeyCodes.KEY_SOFT_RIGHT) {
                     helpVisible = false;
                     menuVisible = true;
                  }

                  this.markFullDirty();
                  break;
               case 2:
                  Midlet.mainMenuScreen.toggleSound(key);
                  if(key == KeyCodes.KEY_NUM0 || key == KeyCodes.KEY_SOFT_RIGHT) {
                     helpVisible = false;
                     menuVisible = true;
                  }

                  this.markFullDirty();
               }
            } else if(pauseBoxVisible) {
               // Only the right soft key leaves the pause box; other keys are ignored while it is
               // shown.
               if(key == KeyCodes.KEY_SOFT_RIGHT) {
                  pausedFlag = false;
                  pauseBoxVisible = false;
                  this.repaint((Midlet.screenWidth - 115) / 2, (Midlet.screenHeight - 40) / 2, 115, 40);
                  this.playSound(lastSound, lastSoundLoops);
                  if(this.sceneState == 0) {
                     dramaRestart = true;
                  }

                  // For states other than 79 and 80, continue moves on to the next queued key
                  // without setting resumeRequested.
                  if(this.sceneState != 79 && this.sceneState != 80) {
                     continue;
                  }

                  GameScene.resumeRequested = true;
               }
            } else {
               this.handleGameKey(key);
            }
         }
      }

   }

   protected void keyPressed(int keyCode) {
      // The keypad digits 5, 2, 8, 6 and 4 are turned into fire and the four directions before
      // queuing, so handlers only see the direction codes.
      if(keyCode == KeyCodes.KEY_NUM5) {
         keyCode = KeyCodes.KEY_FIRE;
      } else if(keyCode == KeyCodes.KEY_NUM2) {
         keyCode = KeyCodes.KEY_UP;
      } else if(keyCode == KeyCodes.KEY_NUM8) {
         keyCode = KeyCodes.KEY_DOWN;
      } else if(keyCode == KeyCodes.KEY_NUM6) {
         keyCode = KeyCodes.KEY_RIGHT;
      } else if(keyCode == KeyCodes.KEY_NUM4) {
         keyCode = KeyCodes.KEY_LEFT;
      }

      // A full queue drops the new key, so the keys still waiting are kept.
      if(!this.inputBlocked && (queueEnd + 1) % eventQueue.length != queueStart) {
         eventQueue[queueEnd] = keyCode;
         queueEnd = (queueEnd + 1) % eventQueue.length;
      }

   }

   protected void handleGameKey(int keyCode) {
   }

   protected void keyReleased(int keyCode) {
      if(!this.inputBlocked && (queueEnd + 1) % eventQueue.length != queueStart) {
         // processKeys treats any value above 500 as a release, so press codes have to stay at or
         // below 500 to be read as presses.
         eventQueue[queueEnd] = keyCode + 1000;
         queueEnd = (queueEnd + 1) % eventQueue.length;
      }

   }

   protected void handleKeyReleaseCode(int keyCode) {
   }

   /**
    * Repeats are not queued; the hook runs directly on the thread that delivers key events.
    */
   protected void keyRepeated(int keyCode) {
      this.onKeyRepeatHook(keyCode);
   }

   protected void onKeyRepeatHook(int keyCode) {
   }

   /**
    * Only sets the flag; the loop in run is not restarted here.
    */
   public void resume() {
      this.running = true;
   }

   public void pause() {
      this.inputBlocked = true;
      this.running = false;
   }

   /**
    * Blocks until no other thread holds the shared lock; each call has to be paired with
    * endRegion, or later callers wait forever.
    */
   public static final void beginRegion(int x, int y, int width, int height) {
      regionLock.acquire(x, y, width, height);
   }

   public static final void endRegion() {
      regionLock.release();
   }

   /**
    * Repaints the rectangle stored by the last beginRegion and sets paintPending so a caller can
    * wait for it.
    */
   public void flushRegion() {
      this.paintPending = true;
      this.repaint(RegionLock.getX(), RegionLock.getY(), RegionLock.getWidth(), RegionLock.getHeight());
   }

   /**
    * Schedules text to appear delay milliseconds after the current frame start, for example 500
    * after a frame starting at 10000 shows it on the first frame after 10500. Null clears both the
    * shown and the waiting message, without marking the screen dirty.
    */
   public void showTimedMessage(String text, int displayTime, int delay) {
      synchronized(messageLock) {
         if(text == null) {
            messageExpireTime = pendingMessageTime = 0L;
            messageText = pendingMessage = null;
         } else {
            pendingMessageTime = frameStartTime + delay;
            pendingMessage = text;
            pendingMessageDuration = displayTime;
         }

      }
   }

   public void showMessage(String text, int duration) {
      synchronized(messageLock) {
         pendingMessageTime = 0L;
         // A duration of 0 leaves the message up with no expiry, so the key branch that ends
         // messages never fires for it.
         messageExpireTime = duration == 0?0L:frameStartTime + duration;
         messageText = text;
      }

      this.markFullDirty();
   }

   protected void drawMessage(Graphics graphics) {
      synchronized(messageLock) {
         if(messageText != null) {
            int boxWidth = 120;
            int boxHeight = 100;
            int boxX = (Midlet.screenWidth - boxWidth) / 2;
            int boxY = (Midlet.screenHeight - boxHeight) / 2;
            // Wraps to 108 pixels with two-line pages; all lines are drawn 14 pixels apart, so the
            // fixed 100-pixel box fits about six.
            String[] lines = wrapText(messageText, boxWidth - 12, 2);
            Painter.drawFrameWithCorners(graphics, menuImages, boxX, boxY, boxWidth, boxHeight);

            for(int line = 0; line < lines.length; ++line) {
               Painter.drawColoredText(graphics, lines[line], boxX + 10, boxY + 10 + line * 14, 16776960);
            }
         }

      }
   }

   public static final String[] wrapText(String text, int maxWidth, int linesPerPage) {
      // Holds at most 50 lines.
      String[] lines = new String[50];
      int lineCount = 0;
      char[] chars = text.toCharArray();
      // At 6 pixels per narrow character a line of maxWidth pixels holds maxWidth / 6 characters;
      // the extra 5 are headroom. For 108 pixels that is 18 ASCII characters or 8 wide ones at 13
      // pixels.
      char[] lineChars = new char[maxWidth / 6 + 5];
      int lineLength = 0;
      int lineWidth = 0;

      for(int i = 0; i < chars.length; ++i) {
         // wide (non-ASCII) characters take 13 pixels, others 6
         int charWidth = chars[i] > 128?13:6;
         // A newline or a character that would pass maxWidth ends the line; a maxWidth of -1 turns
         // width wrapping off.
         if(chars[i] == 10 || maxWidth != -1 && lineWidth + charWidth > maxWidth) {
            lineWidth = 0;
            lines[lineCount++] = new String(lineChars, 0, lineLength);
            lineLength = 0;
            if(chars[i] == 10) {
               // After a newline, empty lines are added until the count is a multiple of
               // linesPerPage, so each newline starts a new page.
               while(lineCount % linesPerPage != 0) {
                  lines[lineCount++] = "";
               }
               continue;
            }
         }

         // Spaces at the start of a wrapped line are dropped, except when the space is the text's
         // first character.
         if(chars[i] != 32 || lineWidth != 0 || i == 0) {
            lineWidth += charWidth;
            lineChars[lineLength++] = chars[i];
         }
      }

      // A trailing line that is just a single '.' is left out.
      if(lineLength > 0 && (lineLength > 1 || lineChars[0] != 46)) {
         lines[lineCount++] = new String(lineChars, 0, lineLength);
      }

      String[] result = new String[lineCount];
      System.arraycopy(lines, 0, result, 0, lineCount);
      return result;
   }

   public void playSound(int sound, boolean loop) {
      // currentSound is set even with sound off, and it is the index stopSound stops later.
      currentSound = sound;
      if(soundOn != 0) {
         // Sound 8 is never recorded as lastSound, so resuming goes back to the sound played
         // before it.
         if(sound != 8) {
            lastSound = sound;
            lastSoundLoops = loop;
         }

         if(soundObjects[sound] != null) {
            // stopSound acts on currentSound, which already equals sound, so this stops an earlier
            // play of the same index.
            this.stopSound();
         }

         try {
            InputStream stream = this.getClass().getResourceAsStream(this.soundFiles[sound]);
            // Reads the tune into a buffer of exactly the listed length; any failure is swallowed
            // and the sound just does not play.
            this.byteBuffer = new byte[soundLengths[sound]];
            stream.read(this.byteBuffer, 0, soundLengths[sound]);
            stream.close();
            soundObjects[sound] = new Sound(this.byteBuffer, 1);
            this.byteBuffer = null;
            // In the Nokia Sound API play(0) repeats without end and play(1) plays once.
            if(loop) {
               soundObjects[sound].play(0);
            } else {
               soundObjects[sound].play(1);
            }
         } catch (Exception ignored) {
         }

      }
   }

   public void stopSound() {
      try {
         // An index whose Sound was never created throws here, and the catch turns that into a
         // no-op.
         soundObjects[currentSound].stop();
      } catch (Exception ignored) {
      }

   }

   public void onShow() {
      fullRedrawNeeded = true;
      needsRedraw = true;
      // The last sound is restarted only when the game is showing, not the menu, help or pause
      // box.
      if(resumeLastSound && !menuVisible && !helpVisible && !pauseBoxVisible) {
         this.playSound(lastSound, resumeLastSound);
      }

   }

   public void showNotify() {
      // The first show is skipped, so onShow runs only when the canvas comes back after being
      // hidden.
      if(showNotifyCount > 0) {
         this.onShow();
      }

      ++showNotifyCount;
   }

   public void hideNotify() {
      // A hide caused by a scene switch only consumes the flag; any other hide pauses the game.
      if(Midlet.sceneSwitching) {
         Midlet.sceneSwitching = false;
      } else {
         // pausedFlag makes repeated hides pause only once, so the pause box is not toggled off
         // again.
         if(!pausedFlag) {
            this.stopSound();
            pausedFlag = true;
            pauseBoxVisible = !pauseBoxVisible;
            this.repaint((Midlet.screenWidth - 115) / 2, (Midlet.screenHeight - 40) / 2, 115, 40);
         }
      }
   }

   static {
      // Message state starts empty, and the lock object must exist before the first
      // showTimedMessage, showMessage or drawMessage.
      messageText = pendingMessage = null;
      pendingMessageTime = messageExpireTime = 0L;
      pendingMessageDuration = 0;
      messageLock = new Object();
      showNotifyCount = 0;
   }
}
