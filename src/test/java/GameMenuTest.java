/*
 * Checks the in-game menu and pause handling through Phone key presses. On listed screens the left
 * soft key opens a five-row menu with continue, help and sound at the top and exit at the last
 * row, and the right soft key continues. A separate pause box stops the week or a mini-game until
 * the right soft key closes it. Tests assert the flags that GameScreen and the scene expose, the
 * tune playing and the stored sound setting.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

@RunWith(Isolated.class)
public class GameMenuTest {

    @Test
    public void leftSoftOpensTheMenuOnListedScreensArrowsWrapAndRightSoftContinues() {
        Phone.newGame();
        // LEFT then FIRE on the main screen opens screen 7, where the left soft key opens no menu.
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(7);
        Phone.press(Phone.LEFT_SOFT);
        assertFalse("the system menu 7 is not in the list", GameScreen.menuVisible);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitScreen(0);
        GameScene scene = Midlet.gameScene;
        // Back on screen 0, the menu opens with the cursor on row 0 and pauses the scene.
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(GameScreen.menuVisible && scene.pausedFlag);
        assertEquals(0, scene.menuCursor);
        // UP from row 0 wraps to row 4 and DOWN from row 4 wraps back to 0, so the menu has five
        // rows.
        Phone.press(Phone.UP);
        assertEquals(4, scene.menuCursor);
        Phone.press(Phone.DOWN);
        assertEquals(0, scene.menuCursor);
        // With the cursor on row 1, the right soft key still only continues.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse("the right soft key is 继续 on any row",
                GameScreen.menuVisible || GameScreen.helpVisible || scene.pausedFlag);
        // The second press chooses row 0, which closes the menu and leaves screen 0 showing.
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.LEFT_SOFT);
        assertFalse("the left soft key chooses", GameScreen.menuVisible || scene.pausedFlag);
        assertEquals(0, Phone.screen());
    }

    @Test
    public void continueClosesTheMenuAndResumesTheStageSound() throws Exception {
        Phone.newGame();
        // Opening the menu stops the stage tune 9, and FIRE on row 0 restarts it.
        Phone.press(Phone.LEFT_SOFT);
        assertFalse(Phone.playing(9));
        Phone.press(Phone.FIRE);
        assertFalse(GameScreen.menuVisible || Midlet.gameScene.pausedFlag);
        assertTrue(Phone.playing(9));
    }

    @Test
    public void helpTurnsTutorialPagesOverTheGameAndFireOrRightSoftReturnToTheMenu() {
        Phone.newGame();
        // Row 1 is help. RIGHT twice and then LEFT leave page 1, with the help shown over the
        // game.
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue(GameScreen.helpVisible && !GameScreen.menuVisible);
        Phone.press(Phone.RIGHT, 2);
        Phone.press(Phone.LEFT);
        assertEquals(1, Midlet.mainMenuScreen.tutorialPage);
        assertTrue(GameScreen.helpVisible);
        // FIRE returns to the menu with the cursor still on help, and choosing help again starts
        // from page 0.
        Phone.press(Phone.FIRE);
        assertTrue(GameScreen.menuVisible && !GameScreen.helpVisible);
        assertEquals(1, Midlet.gameScene.menuCursor);
        Phone.press(Phone.FIRE);
        assertEquals("help opens on the first page", 0, Midlet.mainMenuScreen.tutorialPage);
        // The right soft key also returns to the menu, with the game scene and screen 0 left as
        // they were.
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(GameScreen.menuVisible && !GameScreen.helpVisible);
        assertTrue(Midlet.activeScene == Midlet.gameScene && Phone.screen() == 0);
    }

    @Test
    public void soundSwitchesOffAndOnAndSavesTheSetting() throws Exception {
        Phone.newGame();
        // Row 2 toggles sound: turning it off stores 0, and turning it on again stores 1 and plays
        // tune 8 at once.
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE);
        assertEquals(0, GameScreen.soundOn);
        assertEquals(0, Phone.storedSound());
        assertTrue(GameScreen.menuVisible);
        // Continuing while sound is off leaves tune 9 silent.
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse("继续 plays nothing while sound is off", Phone.playing(9));
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameScreen.soundOn);
        assertEquals(1, Phone.storedSound());
        assertTrue(Phone.playing(8));
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue("继续 resumes the stage sound, not the tick", Phone.playing(9));
    }

    @Test
    public void menuItemReleasesTheSceneForTheTitleThenContinueAndNewGameWork() throws Exception {
        Phone.newGame();
        // Going to the title frees the background and dress images and closes the menu; continuing
        // loads them again.
        assertNotNull(GameScene.backImages);
        Phone.toTitle();
        assertNull(GameScene.backImages);
        assertNull(GameScene.dressImages);
        assertFalse(GameScreen.menuVisible);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitScene(GameScene.class, 0);
        assertNotNull(GameScene.backImages);
        // RIGHT moves the main menu cursor, which shows that the continued scene receives keys.
        Phone.press(Phone.RIGHT);
        assertEquals("the continued game takes keys", 1, GameScene.mainMenuCursor);
        Phone.toTitle();
        // FIRE on the title starts a new game through StoryScene, and two left soft presses pass
        // its intro.
        Phone.press(Phone.FIRE);
        Phone.waitScene(StoryScene.class, 0);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitScreen(StoryScene.STATE_INTRO);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitScene(GameScene.class, 0);
        assertNotNull(GameScene.dressImages);
        // After the switch to GameScene, the stage tune is the last sound played.
        assertFalse("no stray tune 0 after the scene switches", Phone.playing(0));
        assertEquals(9, GameScreen.lastSound);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Phone.newGame();
        MIDlet game = MIDletBridge.getCurrentMIDlet();
        // UP from row 0 reaches row 4, exit, after which the current MIDlet is no longer the game.
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void rightSoftPausesAnAnimationAndOnlyRightSoftGoesOn() throws Exception {
        Phone.newGame();
        // A rest week runs its animation on screen 13 with tune 7.
        Phone.plan(7, 7, 7, 7);
        Phone.waitScreen(13);
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(GameScreen.pauseBoxVisible && Midlet.gameScene.pausedFlag);
        assertFalse(Phone.playing(7));
        int progress = weekProgress();
        // FIRE, the left soft key and LEFT are ignored while the box shows: no menu opens and the
        // week does not move.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.LEFT);
        assertTrue(GameScreen.pauseBoxVisible && !GameScreen.menuVisible);
        assertEquals("the week stands still", progress, weekProgress());
        Phone.press(Phone.RIGHT_SOFT);
        // Once the box is closed, the pause clears, tune 7 plays again and the week advances.
        assertFalse(GameScreen.pauseBoxVisible || Midlet.gameScene.pausedFlag);
        assertTrue(Phone.playing(7));
        assertTrue(weekProgress() > progress);
    }

    @Test
    public void closingThePauseOnTheArrowGameRestartsItsTime() {
        // Card 7 leads to the arrow game on screen 80, and after 15 frames the pause freezes its
        // remaining time.
        toMiniGame(7);
        Phone.frames(15);
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(GameScreen.pauseBoxVisible);
        int left = GameScene.typingTime;
        // FIRE while the box shows leaves the remaining time unchanged.
        Phone.press(Phone.FIRE);
        assertTrue("FIRE on the box is no miss", GameScene.awaitingInput && GameScreen.pauseBoxVisible);
        assertEquals(left, GameScene.typingTime);
        // Closing the box gives the game more time than it had left.
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(GameScreen.pauseBoxVisible);
        assertTrue(GameScene.typingTime > left);
    }

    @Test
    public void closingThePauseOnTheTimingGameRestartsItsChance() {
        // Card 6 leads to the timing game on screen 79, which runs until its mark reaches tick 15.
        toMiniGame(6);
        Phone.waitFor("the mark to run", new Phone.Check() {
            public boolean ok() {
                return GameScene.animTick >= 15;
            }
        });
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(GameScreen.pauseBoxVisible);
        int tick = GameScene.animTick;
        // Three frames under the box leave the tick unchanged.
        Phone.frames(3);
        assertEquals(tick, GameScene.animTick);
        // Closing the box restarts the mark from a lower tick and waits for input again.
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(GameScene.awaitingInput && GameScene.animTick < tick);
    }

    @Test
    public void hideNotifyStopsSoundAndShowsTheBoxButNotOverAnOpenMenu() throws Exception {
        Phone.newGame();
        GameScreen scene = Midlet.activeScene;
        Phone.press(Phone.LEFT_SOFT);
        // Losing and regaining focus with the menu open adds no box and keeps the stage tune off.
        scene.hideNotify();
        scene.showNotify();
        assertTrue(GameScreen.menuVisible && !GameScreen.pauseBoxVisible);
        assertFalse(Phone.playing(9));
        Phone.press(Phone.FIRE);
        assertFalse(scene.pausedFlag || GameScreen.pauseBoxVisible);
        assertTrue(Phone.playing(9));
        // Losing focus during play shows the box and pauses. Regaining focus and drawing two
        // frames still keeps tune 9 off.
        scene.hideNotify();
        assertTrue(GameScreen.pauseBoxVisible && scene.pausedFlag);
        assertFalse(Phone.playing(9));
        scene.showNotify();
        Phone.frames(2);
        assertFalse("the box keeps the sound off", Phone.playing(9));
        // Only the right soft key clears the box and restarts the sound.
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(GameScreen.pauseBoxVisible || scene.pausedFlag);
        assertTrue(Phone.playing(9));
    }

    /**
     * Starts a new game and takes the given Sunday card, whose mini-game is on screen 73 plus the
     * card number, then waits for that game's input.
     */
    private static void toMiniGame(int card) {
        Phone.newGame();
        Phone.sunday(card);
        Phone.waitScreen(73 + card);
        assertTrue(GameScene.awaitingInput);
    }

    private static int weekProgress() {
        // The active week's day counter times ten plus the animation tick. For example, day 2 at
        // tick 3 gives 23, so the same value read twice means the week stood still.
        return GameScene.weekDays[GameScene.activeSlot][0] * 10 + GameScene.animTick;
    }
}
