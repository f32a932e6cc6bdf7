/*
 * Drives the emulated game from the title menu through the start of a new game: the story that
 * scrolls on its own, the intro dialog paged with FIRE, and the help choice whose digit key leads
 * into the main game screen. Each test begins with its own Phone setup and checks the static state
 * that SaveManager, StoryScene and GameScene share once each key has been handled. The last test
 * skips the menus and feeds a small script straight into StoryScene.loadSection to check how
 * dialog lines become speaker codes and texts.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Isolated.class)
public class NewGameTest {

    @Test
    public void newGameStartsAFreshStateInSlotZeroAndOpensTheStory() throws Exception {
        // FIRE on the menu's starting entry begins the new game, which is expected to show
        // StoryScene at screen 0.
        Phone.toMenu();
        Phone.press(Phone.FIRE);
        Phone.waitScene(StoryScene.class, 0);
        // The fresh state carries the default player name and the first day of 2005.
        assertEquals("雨情", SaveManager.playerName);
        assertArrayEquals(new int[]{2005, 1, 1}, SaveManager.date);
        // Opening with false does not create the store, so this throws unless the new game already
        // wrote GameSave.dat; record IDs start at 1, so record 1 is its first record.
        RecordStore store = RecordStore.openRecordStore("GameSave.dat", false);
        assertTrue(store.getRecordSize(1) > 0);
        store.closeRecordStore();
    }

    @Test
    public void storyScrollsByItselfThenTheDialogPagesAndThreeStartsTheGame() {
        Phone.toMenu();
        Phone.press(Phone.FIRE);
        Phone.waitScene(StoryScene.class, 0);
        // No key is pressed here, so scrollPos reaching 2 shows the story advances by itself.
        Phone.waitFor("the story to scroll", new Phone.Check() {
            public boolean ok() {
                return StoryScene.scrollPos >= 2;
            }
        });
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitScreen(StoryScene.STATE_INTRO);
        // The first line is narration; the second has a speaker, whose frame is then drawn.
        assertEquals(-1, GameScene.speakerCodes[StoryScene.lineIndex]);
        Phone.press(Phone.FIRE);
        assertEquals(1, StoryScene.lineIndex);
        assertTrue(GameScene.speakerCodes[StoryScene.lineIndex] > -1);
        // FIRE pages one line at a time until the scene leaves STATE_INTRO, however many lines the
        // dialog has.
        while (Phone.screen() == StoryScene.STATE_INTRO) {
            Phone.press(Phone.FIRE);
        }
        assertEquals(StoryScene.STATE_HELP, Phone.screen());
        // The char '3' is key code 51, the code the emulator sends for the digit key 3.
        Phone.press('3');
        Phone.waitScene(GameScene.class, 0);
        // A second new game in the same run starts its story from the top.
        Phone.toTitle();
        Phone.press(Phone.FIRE);
        Phone.waitScene(StoryScene.class, 0);
        assertTrue(StoryScene.scrollPos < 2);
    }

    @Test
    public void oneOnTheChoicePlaysTheSecondDialogBeforeTheGame() {
        Phone.toMenu();
        Phone.press(Phone.FIRE);
        Phone.waitScene(StoryScene.class, 0);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitScreen(StoryScene.STATE_INTRO);
        while (Phone.screen() == StoryScene.STATE_INTRO) {
            Phone.press(Phone.FIRE);
        }
        Phone.press('1');
        assertEquals(StoryScene.STATE_PLAY, Phone.screen());
        assertTrue(GameScene.dialogTexts[0].indexOf("四项日程") > 0);
        // The loop presses FIRE until the second dialog ends and the active scene stops being
        // StoryScene.
        while (Midlet.activeScene instanceof StoryScene) {
            Phone.press(Phone.FIRE);
        }
        Phone.waitScene(GameScene.class, 0);
    }

    @Test
    public void mainScreenCursorMovesOverTheFiveCommandsAndWraps() {
        // The cursor starts on command 0; LEFT from 0 wraps to 4, and two RIGHT presses go 4 to 0
        // to 1, so the five commands are 0 to 4.
        Phone.newGame();
        assertEquals(0, GameScene.mainMenuCursor);
        Phone.press(Phone.LEFT);
        assertEquals(4, GameScene.mainMenuCursor);
        Phone.press(Phone.RIGHT, 2);
        assertEquals(1, GameScene.mainMenuCursor);
    }

    @Test
    public void sectionCutAndDialogParse() {
        // Only the title is needed here, because loadSection is called directly instead of through
        // the menus.
        Phone.start();
        // Sections are split by "---" and headed by "#" plus a name; section 1, named 前, holds
        // four dialog lines: narration, a named speaker, a following line, and a "_06" line.
        StoryScene.scriptText = "#STORY\nx\n---\n#前\n旁白一行字\n[谢莉斯]你好呀朋友\n接着说话了\n_06[店长]欢迎光临\n---\n";
        // Resetting lineCount means the asserted 4 can only come from this one loadSection call.
        GameScene.lineCount = 0;
        Midlet.storyScene.loadSection(1, "前");
        assertEquals(4, GameScene.lineCount);
        // No speaker gives -1; a named speaker 100 + its index, kept by the following lines; a
        // "_NN" line gives 200 + NN and loses its prefix.
        assertArrayEquals(new int[]{-1, 100, 100, 206}, new int[]{GameScene.speakerCodes[0],
                GameScene.speakerCodes[1], GameScene.speakerCodes[2], GameScene.speakerCodes[3]});
        // Only the "_06" prefix is removed; the bracketed speaker name stays in the stored text.
        assertEquals("[店长]欢迎光临", GameScene.dialogTexts[3]);
    }
}
