import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Midlet in MicroEmulator inside the test JVM and presses its keys as the host does.
 * Each test runs under Isolated, so each test has its own emulator.
 */
public class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6,
            RIGHT_SOFT = -7;

    private static final int FRAME = 40;

    private static boolean started;

    /**
     * Starts the MIDlet and waits for the title screen.
     */
    public static void start() {
        started = true;
        Headless.main(new String[]{"--appclassloader", "system", "Midlet"});
        waitFor("the title screen", new Check() {
            public boolean ok() {
                return Midlet.activeScene instanceof MainMenuScreen && screen() == MainMenuScreen.STATE_INTRO;
            }
        });
        // Shorter frames only make the timed screens pass sooner.
        Midlet.mainMenuScreen.setFrameDelay(FRAME);
        Midlet.storyScene.setFrameDelay(FRAME);
        Midlet.gameScene.setFrameDelay(FRAME);
    }

    /**
     * Starts the MIDlet and leaves the title for the main menu.
     */
    public static void toMenu() {
        start();
        press(FIRE);
        waitScreen(MainMenuScreen.STATE_MENU);
    }

    /**
     * Starts a new game, skips the opening story and waits for the game's main screen.
     */
    public static void newGame() {
        toMenu();
        press(FIRE);
        waitScene(StoryScene.class, 0);
        press(LEFT_SOFT);
        waitScreen(StoryScene.STATE_INTRO);
        press(LEFT_SOFT);
        waitScene(GameScene.class, 0);
    }

    /**
     * Goes back to the title's menu with the in-game menu's 菜单.
     */
    public static void toTitle() {
        press(LEFT_SOFT);
        press(DOWN, 3);
        press(FIRE);
        waitScene(MainMenuScreen.class, MainMenuScreen.STATE_MENU);
    }

    /**
     * From the game's main screen, opens the schedule grid, passing the month's calendar if shown.
     */
    public static void openSchedule() {
        while (GameScene.mainMenuCursor != 0) {
            press(LEFT);
        }
        press(FIRE);
        if (screen() == 1) {
            press(FIRE);
        }
        waitScreen(2);
    }

    /**
     * From the game's main screen, plans the month with the four given activities (schedule grid
     * cells 0 to 8) and confirms the plan.
     */
    public static void plan(int... cells) {
        openSchedule();
        for (int i = 0; i < cells.length; i++) {
            while (GameScene.cursor != cells[i]) {
                press(RIGHT);
            }
            press(FIRE);
        }
        press(FIRE);
        waitScreen(3);
        press(FIRE);
        press(FIRE);
    }

    /**
     * Goes on with FIRE, waiting through the animation screens, until the given screen shows.
     */
    public static void playUntil(int target) {
        long end = System.currentTimeMillis() + 120000;
        while (screen() != target) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out playing to screen " + target + "; at " + screen());
            }
            int now = screen();
            if (now == 11 || now == 12 || now == 13 || now == 29 || now == 51 || now == 77) {
                frames(2);
            } else {
                press(FIRE);
            }
        }
    }

    /**
     * Stops the scene thread of the current scene, so nothing of this test runs on.
     */
    public static void stop() {
        if (started && Midlet.activeScene != null) {
            Midlet.activeScene.pause();
        }
    }

    public static int screen() {
        return Midlet.activeScene.sceneState;
    }

    /**
     * Presses and releases a key, then waits until the scene thread has handled it and drawn the
     * result.
     */
    public static void press(int key) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        final int frame = frames();
        display.keyPressed(key);
        display.keyReleased(key);
        waitFor("key " + key + " to be handled", new Check() {
            public boolean ok() {
                return frames() >= frame + 3 && queueEmpty();
            }
        });
    }

    public static void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    public static void waitScreen(final int screen) {
        waitFor("screen " + screen, new Check() {
            public boolean ok() {
                return screen() == screen;
            }
        });
    }

    public static void waitScene(final Class<?> scene, final int screen) {
        waitFor(scene.getName() + " screen " + screen, new Check() {
            public boolean ok() {
                return scene.isInstance(Midlet.activeScene) && screen() == screen;
            }
        });
    }

    /**
     * Waits until the frame count has advanced by count.
     */
    public static void frames(int count) {
        final int frame = frames() + count;
        waitFor(count + " frames", new Check() {
            public boolean ok() {
                return frames() >= frame;
            }
        });
    }

    /**
     * Plans a month of rest, plays to its first Sunday and chooses the activity on card.
     */
    public static void sunday(int card) {
        plan(7, 7, 7, 7);
        playUntil(18);
        card(card);
    }

    /**
     * Plays the planned month on, skipping each of its four Sundays.
     */
    public static void skipSundays() {
        for (int week = 0; week < 4; week++) {
            playUntil(18);
            press(RIGHT_SOFT);
        }
    }

    /**
     * On the Sunday menu, chooses the activity on card.
     */
    public static void card(int card) {
        while (GameScene.cardIndex != card) {
            press(RIGHT);
        }
        press(FIRE);
    }

    /**
     * The message on the screen, once it has gone again.
     */
    public static String message() {
        String text = GameScreen.messageText;
        waitFor("the message to go", new Check() {
            public boolean ok() {
                return GameScreen.messageText == null;
            }
        });
        return text;
    }

    /**
     * Whether the Sound device plays the tune.
     */
    public static boolean playing(int tune) throws Exception {
        Object sound = GameScreen.soundObjects[tune];
        if (sound == null) {
            return false;
        }
        Field playing = sound.getClass().getDeclaredField("playing");
        playing.setAccessible(true);
        return playing.getBoolean(sound);
    }

    /**
     * The sound setting stored in "SndSave.dat".
     */
    public static int storedSound() throws Exception {
        RecordStore store = RecordStore.openRecordStore("SndSave.dat", false);
        try {
            return store.getRecord(1)[0];
        } finally {
            store.closeRecordStore();
        }
    }

    public interface Check {
        boolean ok();
    }

    public static void waitFor(String what, Check check) {
        long end = System.currentTimeMillis() + 60000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; at "
                        + Midlet.activeScene.getClass().getName() + " screen " + screen());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static int frames() {
        return (Integer) read(GameScreen.class, "frameCount");
    }

    private static boolean queueEmpty() {
        return read(GameScreen.class, "queueStart").equals(read(GameScreen.class, "queueEnd"));
    }

    static Object read(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
