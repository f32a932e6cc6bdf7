/*
 * Starts the application and hands control between scenes on one worker thread. startApp runs its
 * setup only while display is null: it builds the scenes, queues the splash scene, reads the sound
 * setting and saved game, computes the GameScreen layout and starts the worker. Any thread asks
 * for a scene through switchScene, which pauses the current scene, stores the request and wakes
 * run under this object's monitor. run installs the scene through changeScene, then calls the
 * scene's run outside the lock and waits for the next request once it returns.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet implements Runnable {
    // ---- Scene instances (created at startup) ----
    static GameScreen pauseScene;
    static SplashScreen startScene;
    static MainMenuScreen mainMenuScreen;
    static GameScene gameScene;
    static StoryScene storyScene;

    // ---- Screen dimensions ----
    public static int screenWidth;
    public static int screenHeight;

    static boolean hasSavedGame = false;
    static boolean savedGameSeen = false;

    // ---- Scene management ----
    private Display display;
    private static Random random;
    private static Midlet instance;
    public static Resources imagePack = null;
    public static boolean sceneSwitching = false;
    /**
     * Guarded by this object's monitor; false means nextScene and nextState hold a request that
     * run has not yet installed.
     */
    private boolean idle = true;
    private GameScreen nextScene;
    private GameScreen previousScene = null;
    protected GameScreen currentScene = null;
    public static GameScreen activeScene = null;
    private int nextState;
    public static boolean finished = false;

    public void startApp() {
        markProgress(5001);
        if (display == null) {
            instance = this;
            markProgress(5002);
            createScenes();
            // The splash request is queued before the worker exists, so idle is already false when
            // run starts and the splash scene is installed without waiting.
            showStartScene();
            markProgress(5003);
            markProgress(5004);
            screenWidth = 176;
            screenHeight = 208;
            // Either branch leaves a sound setting in SaveManager; without SndSave.dat a default
            // save is created first.
            if (SaveManager.exists("SndSave.dat")) {
                SaveManager.loadSettings();
                GameScreen.soundOn = SaveManager.soundSetting;
            } else {
                SaveManager.createSoundSave();
                GameScreen.soundOn = SaveManager.soundSetting;
            }
            // Calculate screen layout offsets (centering game area in screen)
            GameScreen.originX = (screenWidth <= ScreenSize.screenWidth) ? 0 : (screenWidth - ScreenSize.screenWidth) / 2;
            GameScreen.originY = (screenHeight <= ScreenSize.screenHeight) ? 0 : (screenHeight - ScreenSize.screenHeight) / 2;
            // The view is the overlap of the screen and the game area, here 176 by 200; gameAreaX
            // and gameAreaY below come out as 0 and 4.
            GameScreen.viewWidth = Math.min(screenWidth, ScreenSize.screenWidth);
            GameScreen.viewHeight = Math.min(screenHeight, ScreenSize.screenHeight);
            GameScreen.marginX = (screenWidth - GameScreen.viewWidth) / 2;
            GameScreen.gameAreaWidth = ScreenSize.screenWidth;
            GameScreen.gameAreaHeight = ScreenSize.screenHeight;
            GameScreen.gameAreaX = (screenWidth - GameScreen.gameAreaWidth) / 2;
            GameScreen.gameAreaY = (screenHeight - GameScreen.gameAreaHeight) / 2;

            hasSavedGame = SaveManager.loadRecord(0);
            // If any of the first three stored values is zero or negative, hasSavedGame is false
            // whatever loadRecord returned.
            if (SaveManager.date[0] <= 0 || SaveManager.date[1] <= 0 || SaveManager.date[2] <= 0) {
                hasSavedGame = false;
            }
            if (hasSavedGame) {
                savedGameSeen = true;
            }
            markProgress(5004);
            imagePack = new Resources();
            random = new Random();
            markProgress(5005);
            // display is set only here, so later startApp calls, such as one after pauseApp, skip
            // the whole setup.
            display = Display.getDisplay(this);
            markProgress(5006);
            new Thread(this).start();
            markProgress(5007);
        }
    }

    public void showStartScene() {
        switchScene(startScene, -1);
    }

    public void releaseScenes() {
        GameScreen.releaseImages();
        startScene = null;
        mainMenuScreen = null;
        gameScene = null;
        storyScene = null;
        System.gc();
    }

    public void createScenes() {
        gameScene = new GameScene(this);
        mainMenuScreen = new MainMenuScreen(this);
        storyScene = new StoryScene(this);
        startScene = new SplashScreen(this);
        System.gc();
    }

    public void pauseApp() {
        // pauseScene is assigned in changeScene, so this needs a completed scene change.
        pauseScene.stopSound();
    }

    public void destroyApp(boolean unconditional) {
    }

    public void quit() {
        destroyApp(true);
        notifyDestroyed();
    }

    public void run() {
        if (!finished) {
            while (instance != null) {
                synchronized (this) {
                    try {
                        // The switch runs while this thread holds the monitor, so a request that
                        // arrives meanwhile waits and cannot replace nextScene partway through.
                        while (idle) {
                            wait();
                        }
                    } catch (Exception _ex) {
                    }
                    changeScene(nextScene, nextState);
                    idle = true;
                }
                // Called outside the lock, so requestScene can take the monitor while the scene
                // runs; the next wait starts only after this returns.
                currentScene.run();
            }
        }
    }

    public static void switchScene(GameScreen scene_, int state) {
        sceneSwitching = true;
        instance.requestScene(scene_, state);
    }

    /**
     * The outgoing scene is paused before the handoff. scene must be non-null because pausedFlag
     * is set on it.
     */
    private synchronized void requestScene(GameScreen scene, int state) {
        if (currentScene != null) {
            currentScene.pause();
        }
        nextScene = scene;
        nextState = state;
        idle = false;
        scene.pausedFlag = false;
        notify();
    }

    private void changeScene(GameScreen scene, int state) {
        if (scene == null) {
            // A null scene swaps the current and previous scenes and forces state -1, which
            // returns to the scene left last.
            GameScreen tmp = currentScene;
            currentScene = previousScene;
            previousScene = tmp;
            state = -1;
        } else {
            previousScene = currentScene;
            currentScene = scene;
        }
        // Clearing loaded on the scene being left makes it run onLoadTick again the next time it
        // is entered.
        if (previousScene != null) {
            previousScene.loaded = false;
            previousScene.onResumeHook();
            System.gc();
        }
        // loaded is set once onLoadTick has run, so it runs only once per entry.
        if (!currentScene.loaded) {
            currentScene.onLoadTick(state);
            currentScene.loaded = true;
        }
        currentScene.resume();
        activeScene = currentScene;
        // activeScene and pauseScene both point at the installed scene; pauseApp stops sound
        // through pauseScene.
        pauseScene = currentScene;
        // The display switches later, on its own thread, so sceneSwitching stays set until the
        // hideNotify of the canvas being left clears it.
        instance.display.setCurrent(currentScene);
    }

    public static int randomInt(int maxExclusive) {
        // maxExclusive must be nonzero, since a remainder by zero throws ArithmeticException;
        // random exists only after startApp.
        return Math.abs(random.nextInt()) % maxExclusive;
    }

    public Image loadImage(String path) {
        Image image;
        try {
            // A path such as IMG_F_07 becomes /IMG_F_07.png; if the resource cannot be read, the
            // result is null and no exception is thrown.
            image = Image.createImage("/" + path + ".png");
        } catch (IOException ex) {
            image = null;
        }
        return image;
    }

    /**
     * Reads a file of length-prefixed records: each record is a 5-byte ASCII decimal size followed
     * by that many bytes of image data. The first skip records are read and discarded, then count
     * records are decoded into out from startIdx on; any exception stops the loop and leaves the
     * later slots unchanged.
     */
    protected void loadImageSequence(String fileName, Image[] out, int startIdx, int count, int skip) {
        byte[] b = new byte[5];
        DataInputStream is = null;
        try {
            is = new DataInputStream(getClass().getResourceAsStream(fileName));
            for (int k = 0; k < skip; k++) {
                is.readFully(b);
                is.readFully(new byte[Integer.parseInt(new String(b))]);
            }
            int i = count;
            int j = startIdx;
            while (i > 0) {
                is.readFully(b);
                byte[] data = new byte[Integer.parseInt(new String(b))];
                is.readFully(data);
                out[j] = Image.createImage(data, 0, data.length);
                System.gc();
                i--;
                j++;
            }
        } catch (Exception _ex) {
        } finally {
            try {
                is.close();
            } catch (Exception _ex) {
            }
        }
    }

    public static void debug(String tag) {
    }

    public void markProgress(int tag) {
    }
}
