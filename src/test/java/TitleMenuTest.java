/*
 * Drives the MIDlet's title and main menu with key presses in the emulator, checking the screen
 * state, the cursor and the stored sound setting after each step. Each test but the first starts
 * from Phone.toMenu. The choose, assertReturns and quit helpers move the cursor through Phone. The
 * send helper posts keys straight to the emulator's display, so a scene that blocks or ends does
 * not stall the test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

@RunWith(Isolated.class)
public class TitleMenuTest {

    @Test
    public void titleGoesToTheMenuByItselfAfterItsTimer() {
        Phone.start();
        Phone.frames(30);
        // After 30 frames the intro is still showing, so the change to the menu that is awaited
        // next comes from the intro's own timer.
        assertEquals(MainMenuScreen.STATE_INTRO, Phone.screen());
        Phone.waitScreen(MainMenuScreen.STATE_MENU);
    }

    @Test
    public void upAndDownMoveTheCursorAndWrapAndLeftSoftChooses() {
        Phone.toMenu();
        // From item 0, UP wraps to index 5, the last of six items, and DOWN then wraps back to 0.
        Phone.press(Phone.UP);
        assertEquals(5, MainMenuScreen.selectedIndex);
        Phone.press(Phone.DOWN);
        assertEquals(0, MainMenuScreen.selectedIndex);
        // The digit keys '8' and '2' move the cursor like DOWN and UP.
        Phone.press('8');
        assertEquals(1, MainMenuScreen.selectedIndex);
        Phone.press('2');
        assertEquals(0, MainMenuScreen.selectedIndex);
        // Two DOWN presses from 0 reach item 2, the help screen, which the left soft key opens as
        // FIRE would.
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(MainMenuScreen.STATE_TUTORIAL, Phone.screen());
    }

    @Test
    public void helpTurnsThe7PagesBothWaysAndReturns() {
        Phone.toMenu();
        choose(2);
        assertEquals(MainMenuScreen.STATE_TUTORIAL, Phone.screen());
        assertEquals(0, Midlet.mainMenuScreen.tutorialPage);
        // LEFT on page 0 wraps to page 6, and two RIGHT presses go from 6 to 0 to 1.
        Phone.press(Phone.LEFT);
        assertEquals(6, Midlet.mainMenuScreen.tutorialPage);
        Phone.press(Phone.RIGHT, 2);
        assertEquals(1, Midlet.mainMenuScreen.tutorialPage);
        assertReturns(MainMenuScreen.STATE_TUTORIAL);
    }

    @Test
    public void settingsSwitchTheSoundStoreItAndDriveTheSoundDevice() throws Exception {
        Phone.toMenu();
        choose(3);
        assertEquals(MainMenuScreen.STATE_SOUND, Phone.screen());
        // Sound starts on, both in the stored setting and in GameScreen.soundOn.
        assertEquals(1, Phone.storedSound());
        Phone.press(Phone.LEFT);
        assertEquals(0, GameScreen.soundOn);
        assertEquals(0, Phone.storedSound());
        assertFalse(Phone.playing(9));
        Phone.press(Phone.RIGHT);
        assertEquals(1, GameScreen.soundOn);
        assertEquals(1, Phone.storedSound());
        assertTrue(Phone.playing(8));
        assertReturns(MainMenuScreen.STATE_SOUND);
        assertTrue(Phone.playing(9));
        // The next start of the MIDlet keeps sound off once it is stored off.
        choose(3);
        Phone.press(Phone.LEFT);
        Phone.stop();
        // A fresh startApp after stop must read the stored 0 rather than turn sound back on.
        new Midlet().startApp();
        assertEquals(0, GameScreen.soundOn);
    }

    @Test
    public void aboutShowsThePictureAndReturns() {
        Phone.toMenu();
        choose(4);
        assertEquals(MainMenuScreen.STATE_ABOUT, Phone.screen());
        assertNotNull(Midlet.mainMenuScreen.aboutImage);
        Phone.press(Phone.LEFT);
        assertEquals(MainMenuScreen.STATE_ABOUT, Phone.screen());
        assertReturns(MainMenuScreen.STATE_ABOUT);
    }

    @Test
    public void continueWithoutASaveShowsTheMessageAndStaysOnTheMenu() {
        Phone.toMenu();
        Phone.press(Phone.DOWN);
        // FIRE goes through send because the message may block the scene, and Phone.press would
        // wait for frames.
        send(Phone.FIRE);
        Phone.waitFor("the message", () -> GameScreen.messageText != null);
        assertEquals("没有已储存的存档，请重新开始。", GameScreen.messageText);
        Phone.waitFor("the message to close", () -> GameScreen.messageText == null);
        assertSame(Midlet.mainMenuScreen, Midlet.activeScene);
        assertEquals(MainMenuScreen.STATE_MENU, Phone.screen());
        assertEquals(1, MainMenuScreen.selectedIndex);
    }

    @Test
    public void exitEndsTheMidletAndTheEmulatorClosesIt() {
        Phone.toMenu();
        assertNotNull(MIDletBridge.getMIDletContext(Midlet.activeScene.midlet));
        quit();
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }

    /** Moves the menu cursor down to the item and chooses it with FIRE. */
    private static void choose(int item) {
        while (MainMenuScreen.selectedIndex != item) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    /** From a sub-screen: FIRE returns to the menu, FIRE enters again, the right soft key returns. */
    private static void assertReturns(int state) {
        Phone.press(Phone.FIRE);
        assertEquals(MainMenuScreen.STATE_MENU, Phone.screen());
        Phone.press(Phone.FIRE);
        assertEquals(state, Phone.screen());
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(MainMenuScreen.STATE_MENU, Phone.screen());
    }

    /** Chooses 退出 and waits until MicroEmulator has dropped the MIDlet's context. */
    private static void quit() {
        // The MIDlet is kept before quitting because activeScene may no longer lead to it once it
        // ends.
        final Midlet midlet = Midlet.activeScene.midlet;
        // From item 0, a single UP press wraps straight to item 5.
        while (MainMenuScreen.selectedIndex != 5) {
            Phone.press(Phone.UP);
        }
        send(Phone.FIRE);
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getMIDletContext(midlet) == null);
    }

    /** Presses and releases a key without waiting for frames, as the scene may stop or block. */
    private static void send(int key) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        display.keyReleased(key);
    }
}
