/*
 * Covers the main-screen commands that read or write saved data: status pages, item list, wardrobe
 * and the save and load screens, plus 继 续 from the title. Tests put known values straight into
 * SaveManager's static fields, move to a command with the private command helper, and then check
 * GameScene, GameScreen.messageText and SaveData's per-slot arrays. Where a test has to prove that
 * data came back from storage, scramble overwrites the values it set so that assertSaved can pass
 * only after a load restores them. The screen numbers checked are the sceneState values that each
 * step is expected to reach.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Isolated.class)
public class SaveLoadTest {
    /**
     * These are the character codes of '1' and '3', the key codes the emulator sends for those
     * digit keys.
     */
    private static final int KEY_1 = 49, KEY_3 = 51;

    @Test
    public void statusPagesTurnBothWaysAndRightSoftGoesBack() {
        Phone.newGame();
        command(1);
        Phone.waitScreen(6);
        // LEFT from page 0 gives page 3, so the status view wraps over four pages, 0 to 3.
        Phone.press(Phone.LEFT);
        assertEquals(3, GameScene.pageIndex);
        // Three RIGHT presses from page 3 pass 0 and 1 and stop on 2.
        Phone.press(Phone.RIGHT, 3);
        assertEquals(2, GameScene.pageIndex);
        Phone.press(Phone.RIGHT);
        assertEquals(3, GameScene.pageIndex);
        Phone.press(Phone.RIGHT);
        assertEquals(0, GameScene.pageIndex);
        // RIGHT_SOFT leaves the pages for the main screen, sceneState 0.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, Phone.screen());
    }

    @Test
    public void itemsListTheOwnedOnesWithTheirDescriptions() {
        Phone.newGame();
        SaveManager.itemCounts[0] = 1;
        SaveManager.itemCounts[3] = 2;
        SaveManager.itemCounts[7] = 1;
        command(3);
        Phone.waitScreen(5);
        // Three counts are set, but the list is expected to hold only two entries.
        assertEquals(2, GameScene.ownedCount);
        Phone.press(Phone.FIRE);
        // FIRE shows the highlighted entry's description as a message, and Phone.message waits for
        // it to clear before the next key.
        assertEquals("史记:讲魔法历史的书,读了能长见识.", GameScreen.messageText);
        Phone.message();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("实验道具:炼金用的一套工具.", GameScreen.messageText);
        Phone.message();
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, Phone.screen());
    }

    @Test
    public void itemsWithNoneOwnedOnlyShowAMessage() {
        Phone.newGame();
        command(3);
        // With no items the command shows a message and stays on screen 0 instead of opening
        // screen 5.
        assertEquals("没有道具.", GameScreen.messageText);
        assertEquals(0, Phone.screen());
    }

    @Test
    public void wardrobeSwapsTheOutfitEffectsAndAutosaves() {
        Phone.newGame();
        SaveManager.itemCounts[10] = 1;
        SaveManager.itemCounts[11] = 1;
        // Two outfits are owned in addition to the starting one, outfit 9.
        SaveManager.ownedItemCount = 3;
        command(2);
        Phone.waitScreen(4);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(83, Phone.screen());
        // KEY_3 on confirm screen 83 backs out, so equippedItem stays 9.
        Phone.press(KEY_3);
        assertEquals(4, Phone.screen());
        assertEquals(9, SaveManager.equippedItem);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(KEY_1);
        assertEquals("穿上了活动服,行动变得轻快了.", GameScreen.messageText);
        assertEquals(10, SaveManager.equippedItem);
        // Outfit 10 raises stat 2 from its default of 10 to 35, that is +25.
        assertEquals(35, SaveManager.savedStats[2]);
        Phone.message();
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE);
        Phone.press(KEY_1);
        assertEquals(4, Phone.screen());
        assertEquals(11, SaveManager.equippedItem);
        // After outfit 11 replaces outfit 10, stat 2 is back at 10 and stats 3 and 4 go from 10 to
        // 50, so the old outfit's +25 is removed and the new one's +40 is applied.
        assertArrayEquals(new short[]{10, 10, 10, 50, 50}, slice(SaveManager.savedStats, 5));

        // Clearing the in-memory values before loadRecord(0) shows that the wardrobe change had
        // already been written to storage.
        SaveManager.equippedItem = 9;
        SaveManager.savedStats = new short[12];
        SaveManager.loadRecord(0);
        assertEquals(11, SaveManager.equippedItem);
        assertArrayEquals(new short[]{10, 10, 10, 50, 50}, slice(SaveManager.savedStats, 5));
    }

    @Test
    public void savedSlotIsListedAndLoadsBackIntoTheGame() {
        Phone.newGame();
        SaveManager.savedMoney = 4321;
        SaveManager.date = new int[]{2006, 5, 15};
        SaveManager.savedStats[0] = 123;
        SaveManager.favor[2] = 40;
        command(4);
        Phone.waitScreen(7);
        Phone.press(Phone.DOWN);
        // DOWN then FIRE on screen 7 opens the save list, screen 117.
        Phone.press(Phone.FIRE);
        assertEquals(117, Phone.screen());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("正常存储数据", GameScreen.messageText);
        assertEquals("雨情", SaveData.slotNames[1]);
        assertEquals(4321, SaveData.slotGold[1]);
        // The slot summary shows only the year and month of 2006-5-15; the day is not shown.
        assertEquals("2006年5月", SaveData.slotDetails[1]);
        // The first listed slot stays empty, because the save went to the second one.
        assertEquals("", SaveData.slotNames[0]);

        scramble();
        Phone.message();
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(7, Phone.screen());
        // KEY_3 on screen 7 opens the load list, screen 118.
        Phone.press(KEY_3);
        assertEquals(118, Phone.screen());
        Phone.press(Phone.UP, 2);
        Phone.press(Phone.FIRE);
        assertEquals("正常下载数据", GameScreen.messageText);
        assertSaved();
    }

    @Test
    public void savingOverAUsedSlotAsksFirst() {
        Phone.newGame();
        command(4);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.message();
        SaveManager.savedMoney = 777;
        Phone.press(Phone.FIRE);
        // FIRE on a slot that already holds data asks first, on screen 121, instead of writing.
        assertEquals(121, Phone.screen());
        Phone.press(KEY_3);
        assertEquals(117, Phone.screen());
        // KEY_3 declines, so the slot still holds the new game's 100 and not 777.
        assertEquals(100, SaveData.slotGold[0]);
        Phone.press(Phone.FIRE);
        Phone.press(KEY_1);
        assertEquals(117, Phone.screen());
        // Overwriting shows 存储数据, not the 正常存储数据 shown for a first save.
        assertEquals("存储数据", GameScreen.messageText);
        assertEquals(777, SaveData.slotGold[0]);
    }

    @Test
    public void loadingAnEmptySlotChangesNothing() {
        Phone.newGame();
        SaveManager.savedMoney = 555;
        command(4);
        Phone.press(KEY_3);
        Phone.waitScreen(118);
        Phone.press(Phone.FIRE);
        // An empty slot only gives a prompt, so the in-memory 555 is left as it is.
        assertEquals("请选择下载数据", GameScreen.messageText);
        assertEquals(555, SaveManager.savedMoney);
        SaveManager.loadRecord(0);
        // loadRecord(0) still gives the new game's 100, so the 555 was never written to slot 0.
        assertEquals(100, SaveManager.savedMoney);
    }

    /**
     * 继 续 opens slot 0, the current game, which saving to a slot leaves alone; loading the saved
     * slot makes it the current game.
     */
    @Test
    public void continueFromTheTitleOpensTheSavedGame() {
        Phone.newGame();
        SaveManager.savedMoney = 4321;
        SaveManager.date = new int[]{2006, 5, 15};
        SaveManager.savedStats[0] = 123;
        SaveManager.favor[2] = 40;
        command(4);
        // These steps save to a slot, load it back with KEY_3, and then leave for screen 0 with
        // KEY_1.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.message();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(KEY_3);
        Phone.waitScreen(118);
        Phone.press(Phone.FIRE);
        Phone.message();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(KEY_1);
        Phone.waitScreen(0);

        scramble();
        // These are the same presses as Phone.toTitle, back to the title menu.
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.DOWN, 3);
        Phone.press(Phone.FIRE);
        Phone.waitScene(MainMenuScreen.class, MainMenuScreen.STATE_MENU);
        // DOWN then FIRE on the title menu picks 继 续.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitScene(GameScene.class, 0);
        assertSaved();
    }

    /**
     * Moves the main screen's cursor to the command and runs it.
     */
    private static void command(int index) {
        // With wrapping, any index from 0 to 4 is reached by pressing RIGHT; any other index is
        // never reached and the loop does not end.
        while (GameScene.mainMenuCursor != index) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
    }

    /**
     * Each value set here differs from what assertSaved expects; playerName is left alone.
     */
    private static void scramble() {
        SaveManager.savedMoney = 1;
        SaveManager.date = new int[]{2005, 1, 1};
        SaveManager.savedStats = new short[12];
        SaveManager.favor = new int[4];
    }

    private static void assertSaved() {
        assertEquals(4321, SaveManager.savedMoney);
        assertArrayEquals(new int[]{2006, 5, 15}, SaveManager.date);
        assertArrayEquals(new short[]{123, 10, 10, 10, 10}, slice(SaveManager.savedStats, 5));
        assertArrayEquals(new int[]{0, 0, 40, 0}, SaveManager.favor);
        assertEquals("雨情", SaveManager.playerName);
    }

    /**
     * count must not exceed values.length, otherwise System.arraycopy throws
     * IndexOutOfBoundsException.
     */
    private static short[] slice(short[] values, int count) {
        short[] part = new short[count];
        System.arraycopy(values, 0, part, 0, count);
        return part;
    }
}
