/*
 * Walks one month of planning and its weeks through Phone. It covers the calendar and schedule
 * grid, lesson, job and rest weeks with their stat and money changes, talks set off by counters or
 * stat thresholds, the month-end save and rollover, and refusals of a schedule. Expected values
 * start from SaveManager.reset's new game, such as 100 gold and stats of 10, which the tests
 * change before planning. The last test calls rollOutcome and clampStats directly and fixes the
 * random roll by replacing Midlet's random field.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Isolated.class)
public class MonthTest {

    @Test
    public void calendarThenScheduleGridThenPlanAndItsQuestion() {
        Phone.newGame();
        // In month 2, FIRE opens the calendar on screen 1, and the right soft key goes back to
        // screen 0.
        SaveManager.date[1] = 2;
        Phone.press(Phone.FIRE);
        assertEquals(1, Phone.screen());
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, Phone.screen());
        // Two FIRE presses reach the schedule grid on screen 2; UP and LEFT then move the cursor
        // to cells 6 and 5.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals(2, Phone.screen());
        Phone.press(Phone.UP);
        assertEquals(6, GameScene.cursor);
        Phone.press(Phone.LEFT);
        assertEquals(5, GameScene.cursor);
        // Three FIRE presses on cell 5 and the right soft key leave two choices counted. Two more
        // FIRE presses then set the fourth week's plan to {1, 5}.
        Phone.press(Phone.FIRE, 3);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, GameScene.chosenCount);
        Phone.press(Phone.FIRE, 2);
        assertArrayEquals(new int[]{1, 5}, GameScene.weekPlans[3]);
        // Screen 3 asks its question, and DOWN and FIRE on its menu return to screen 0.
        Phone.press(Phone.FIRE);
        assertEquals(3, Phone.screen());
        Phone.press(Phone.FIRE);
        assertNotNull(GameScene.menu);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.screen());
    }

    @Test
    public void lessonWeekRaisesItsStatsChargesTheFeeAndRunsItsDays() {
        Phone.newGame();
        // Lesson 0 and then rest. Screens 9 and 10 introduce the lesson, 11 and 14 run the days
        // until both day counters are equal, and 15 shows the result.
        Phone.plan(0, 7, 7, 7);
        assertEquals(9, Phone.screen());
        Phone.press(Phone.FIRE);
        assertEquals(10, Phone.screen());
        Phone.playUntil(11);
        Phone.waitScreen(14);
        assertEquals(GameScene.weekDays[0][1], GameScene.weekDays[0][0]);
        Phone.playUntil(15);
        // Lesson 0, first tier: knowledge +5 halved to 2 and fatigue +1 halved to 0, fee 6.
        assertEquals(12, GameScene.stats[0]);
        assertEquals(94, GameScene.money);
        // The teacher's favour is still 0, which flags no talk of hers.
        assertEquals(0, GameScene.favorLevels[0]);
    }

    @Test
    public void jobWeekAsARegularPaysTheHigherWage() {
        Phone.newGame();
        // Five earlier shifts make this the sixth, counted when the plan is made. A regular's week
        // pays 12, so money reaches 112 from 100.
        SaveManager.shiftsWorked[0] = 5;
        Phone.plan(4, 7, 7, 7);
        assertEquals(6, SaveManager.shiftsWorked[0]);
        Phone.playUntil(15);
        assertEquals(112, GameScene.money);
        assertEquals(12, GameScene.lastPay);
        // Knowledge falls by 2, and the result screen's repaints keep its sign.
        Phone.frames(3);
        assertEquals(-2, GameScene.changes[1]);
    }

    @Test
    public void seventhShiftAtTheShopAsksItsQuestionAndOnePays() {
        Phone.newGame();
        // Six earlier shifts make this the seventh, which brings the shop's talk on screen 116
        // after the result.
        SaveManager.shiftsWorked[0] = 6;
        Phone.plan(4, 7, 7, 7);
        Phone.playUntil(15);
        int money = GameScene.money;
        Phone.press(Phone.FIRE);
        assertEquals(116, Phone.screen());
        // FIRE steps through the talk to the line starting MENU, where '1' pays 300 more and the
        // talk index resets to 0.
        while (!GameScene.dialogTexts[GameScene.dialogIndex].startsWith("MENU")) {
            Phone.press(Phone.FIRE);
        }
        Phone.press('1');
        assertEquals(money + 300, GameScene.money);
        assertEquals(0, GameScene.dialogIndex);
        Phone.playUntil(141);
    }

    @Test
    public void restWeekLowersFatigue() {
        Phone.newGame();
        // Fatigue of 20 drops by 5 to 15 as soon as the rest week is planned, and the result shows
        // -5.
        SaveManager.savedStats[7] = 20;
        Phone.plan(7, 7, 7, 7);
        assertEquals(15, GameScene.stats[7]);
        assertEquals(13, Phone.screen());
        Phone.waitScreen(15);
        assertEquals(-5, GameScene.fatigueChange);
        Phone.press(Phone.FIRE);
        assertEquals(141, Phone.screen());
    }

    @Test
    public void masteryTalkAtThreeHundredThenSundayWhoseSkipStartsTheNextWeek() {
        Phone.newGame();
        // Stat 0 at 299 passes 300 in the lesson week and reaches 331. The mastery talk then
        // follows on screen 101 and is marked as shown.
        SaveManager.savedStats[0] = 299;
        Phone.plan(0, 7, 7, 7);
        Phone.playUntil(15);
        Phone.press(Phone.FIRE);
        assertEquals(101, Phone.screen());
        assertEquals(331, GameScene.stats[0]);
        assertTrue(SaveManager.masteryTalkShown[0]);
        Phone.playUntil(141);
        // Sunday comes on screen 18; skipping it with the right soft key starts week slot 1 on
        // screen 13.
        Phone.press(Phone.FIRE);
        assertEquals(18, Phone.screen());
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, GameScene.activeSlot);
        assertEquals(13, Phone.screen());
    }

    @Test
    public void fourHundredEventAsksAndThreeRaisesMoralityAndPride() {
        Phone.newGame();
        // With the 300 talk already marked, passing 400 goes straight to the event on screen 110.
        SaveManager.savedStats[0] = 399;
        SaveManager.masteryTalkShown[0] = true;
        Phone.plan(0, 7, 7, 7);
        Phone.playUntil(15);
        Phone.press(Phone.FIRE);
        assertEquals(110, Phone.screen());
        assertTrue(SaveManager.statEventShown[0]);
        while (!GameScene.dialogTexts[GameScene.dialogIndex].startsWith("MENU")) {
            Phone.press(Phone.FIRE);
        }
        // Answer 3 raises morality from 50 to 58 and pride from 50 to 54.
        Phone.press('3');
        assertEquals(58, GameScene.stats[10]);
        assertEquals(54, GameScene.stats[11]);
        Phone.playUntil(141);
    }

    @Test
    public void monthEndSavesRollsMonthThirteenIntoTheNextYearAndShowsTheWeightEvent()
            throws Exception {
        Phone.newGame();
        // Month 13 with stat 9 at 80. After the Sundays, the date rolls to 2006, month 1, day 1,
        // and the weight event shows on screen 111.
        SaveManager.date[1] = 13;
        SaveManager.savedStats[9] = 80;
        Phone.plan(7, 7, 7, 7);
        Phone.skipSundays();
        assertEquals(111, Phone.screen());
        assertArrayEquals(new int[]{2006, 1, 1}, SaveManager.date);
        assertEquals(GameScene.money, SaveManager.savedMoney);
        // Record 1 is slot 0. SaveManager writes the name first, then year and month, so the
        // rollover is already saved.
        RecordStore store = RecordStore.openRecordStore("GameSave.dat", false);
        DataInputStream slot = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        assertEquals("雨情", slot.readUTF());
        assertEquals(2006, slot.readInt());
        assertEquals(1, slot.readInt());
        Phone.playUntil(0);
    }

    @Test
    public void refusalsOfTheSchedule() {
        Phone.newGame();
        // A lesson taken 21 times is refused.
        SaveManager.lessonsTaken[0] = 21;
        Phone.openSchedule();
        Phone.press(Phone.FIRE);
        assertEquals(0, GameScene.chosenCount);
        assertEquals("魔法理论不能再学了.", Phone.message());
        // With nothing chosen, the right soft key goes back.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, Phone.screen());
        // A lesson dropped with the cursor on another cell is no longer counted against its cap.
        SaveManager.lessonsTaken[0] = 20;
        Phone.openSchedule();
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.UP, 2);
        // With 20 taken, the lesson is accepted once more, though 21 was refused.
        Phone.press(Phone.FIRE);
        assertEquals(1, GameScene.chosenCount);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, Phone.screen());
        // Tuition that cannot be paid turns the lesson week into rest at home.
        SaveManager.savedMoney = 5;
        SaveManager.lessonsTaken[0] = 0;
        // The fee of 6 exceeds the 5 held, so week 1 becomes {2, 7}, rest at home, and screen 13
        // runs at once.
        Phone.plan(0, 0, 0, 0);
        assertEquals(13, Phone.screen());
        assertArrayEquals(new int[]{2, 7}, GameScene.weekPlans[0]);
        assertEquals("未缴学费，待在家里.", GameScreen.messageText);
    }

    @Test
    public void jobResultAndStatRules() throws Exception {
        Phone.start();
        // Phone.start makes no new game, so the plan and week slot are set by hand before rolling.
        GameScene.weekPlans[0] = new int[]{1, 4};
        GameScene.activeSlot = 0;
        // The shop needs potential 55 and stamina 80: short of both fails, band 3 always fails.
        GameScene.stats[3] = 10;
        GameScene.stats[6] = 10;
        // Outcome 1 is failure, 0 success and 2 middling, and the second argument is the band.
        assertEquals(1, GameScene.rollOutcome(1, 0));
        // Both reached: a roll under 50 in band 0 succeeds, any other is middling.
        GameScene.stats[3] = 60;
        GameScene.stats[6] = 90;
        // The fixed rolls 49 and 50 sit on either side of the band 0 bound.
        roll(49);
        assertEquals(0, GameScene.rollOutcome(1, 0));
        roll(50);
        assertEquals(2, GameScene.rollOutcome(1, 0));
        assertEquals(1, GameScene.rollOutcome(1, 3));
        GameScene.stats[0] = 1200;
        GameScene.stats[5] = -4;
        GameScene.stats[10] = 150;
        // clampStats caps stat 0 at 999, lifts stat 5 from -4 to 0 and caps morality at 100.
        GameScene.clampStats();
        assertEquals(999, GameScene.stats[0]);
        assertEquals(0, GameScene.stats[5]);
        assertEquals(100, GameScene.stats[10]);
    }

    /**
     * Makes every roll of Midlet.randomInt(100) give value.
     */
    private static void roll(final int value) throws Exception {
        // The field is private and static, so it is opened with setAccessible and set on null.
        // Each test's fresh class loader keeps the replacement from reaching other tests.
        Field random = Midlet.class.getDeclaredField("random");
        random.setAccessible(true);
        random.set(null, new Random() {
            public int nextInt() {
                return value;
            }
        });
    }
}
