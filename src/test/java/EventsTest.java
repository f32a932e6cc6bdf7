/*
 * Plays dated events of the month through Phone. Each test starts a new game and moves
 * SaveManager's date or stats so that the planned month lands on a birthday, spirit day,
 * assessment, festival or the ceremony. It then steps through the screens and checks money,
 * favour, stats and dialog lines. The Isolated runner gives every test a class loader of its own,
 * so static fields can be changed freely and start fresh in the next test. The last two tests call
 * chooseEnding, computeRank and prepareChoices on the scene directly, which pins the ranking rules
 * without playing a month.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Isolated.class)
public class EventsTest {

    @Test
    public void friendsBirthdayGiftRaisesFavourMostForHerOwnGift() {
        Phone.newGame();
        // Month 2 with friend 1's favour at 10; a rest plan of four 7s reaches the birthday on
        // screen 25.
        SaveManager.date[1] = 2;
        SaveManager.favor[1] = 10;
        Phone.plan(7, 7, 7, 7);
        Phone.waitScreen(25);
        assertEquals(1, GameScene.birthdayIndex);
        Phone.press('1');
        // Screen 142 lists the gifts, and the keys take the entry below the first and confirm it.
        // Money falls from the 100 of a new game to 60, a cost of 40, and favour rises by 15.
        assertEquals(142, Phone.screen());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press('1');
        assertEquals(27, Phone.screen());
        assertEquals(60, GameScene.money);
        assertEquals(25, SaveManager.favor[1]);
        Phone.playUntil(13);
        // After the week ends on screen 13, the birthday leaves an event pending.
        assertTrue(GameScene.eventPending);
        // A save loaded in the same run and planned with a walk first still has its birthday.
        Phone.toTitle();
        // writeSave rewrites slot 0, and the title's second entry continues from it in October,
        // with friend 2 at favour 10.
        SaveManager.date = new int[]{2005, 10, 15};
        SaveManager.favor[2] = 10;
        SaveManager.writeSave(0);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitScene(GameScene.class, 0);
        // The plan opens with 8 rather than 7, and the birthday in month 10 is still friend 2's.
        Phone.plan(8, 7, 7, 7);
        Phone.waitScreen(25);
        assertEquals(2, GameScene.birthdayIndex);
    }

    @Test
    public void heroinesBirthdayBringsTheGiftsOfCloseFriends() {
        Phone.newGame();
        // Month 6 with friend 0's favour at 40, high enough that her gift comes on the heroine's
        // birthday.
        SaveManager.date[1] = 6;
        SaveManager.favor[0] = 40;
        Phone.plan(7, 7, 7, 7);
        Phone.playUntil(18);
        // The right soft key on screen 18 skips the Sunday, and the birthday message follows on
        // screen 23.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitScreen(23);
        assertEquals("今天是 '雨情' 的生日.", GameScreen.messageText);
        assertTrue(GameScene.dialogTexts[0].startsWith("[谢莉斯]"));
        // Her gift, the pen, adds 10 to common sense.
        assertEquals(20, GameScene.stats[5]);
        // The gift is also counted in the inventory, under item id 1.
        assertEquals(1, SaveManager.itemCounts[1]);
    }

    @Test
    public void spiritDayGivesTheStaminaBonusAndItsTalk() {
        Phone.newGame();
        // Month 5 with stat 4 at 60. The stamina bonus is already in place when the plan is made:
        // 120 against the 100 of a new game.
        SaveManager.date[1] = 5;
        SaveManager.savedStats[4] = 60;
        Phone.plan(7, 7, 7, 7);
        assertEquals(19, Phone.screen());
        assertEquals(120, GameScene.stats[6]);
        // FIRE moves from the bonus screen 19 to the talk on screen 20, whose fifth line names the
        // spirit.
        Phone.press(Phone.FIRE);
        assertEquals(20, Phone.screen());
        assertEquals("五月一日是精灵日.", GameScene.dialogTexts[0]);
        assertTrue(GameScene.dialogTexts[4].indexOf("小精灵") >= 0);
        Phone.playUntil(13);
    }

    @Test
    public void assessmentComparesTheAverageWithTheRivalsAndScoldsALowOne() {
        Phone.newGame();
        // Day 26 of month 9 is the assessment; favour level 1 for friend 0 adds her remark to the
        // talk.
        SaveManager.date[1] = 9;
        SaveManager.date[2] = 26;
        GameScene.favorLevels[0] = 1;
        Phone.plan(7, 7, 7, 7);
        Phone.waitScreen(28);
        Phone.playUntil(29);
        Phone.waitScreen(30);
        // A new game's stats give a score of 13, low enough for the scolding line, while the rival
        // value in eventData[0] falls between 180 and 189.
        assertEquals(13, GameScene.playerScore);
        assertTrue(GameScene.eventData[0] >= 180 && GameScene.eventData[0] < 190);
        String talk = talk();
        assertTrue(talk.indexOf("[谢莉斯]嘿嘿") >= 0);
        assertTrue(talk.indexOf("成绩太低了") >= 0);
        Phone.playUntil(15);
    }

    @Test
    public void festivalContestRanksTheBarsAndPaysTheWinner() {
        Phone.newGame();
        // Day 15 of month 9 is the festival, and stats 0 and 1 at 399 are enough to win.
        SaveManager.date[1] = 9;
        SaveManager.date[2] = 15;
        SaveManager.savedStats[0] = 399;
        SaveManager.savedStats[1] = 399;
        Phone.plan(7, 7, 7, 7);
        Phone.waitScreen(32);
        assertEquals("参加节日.. 请选择要参加的大会.", Phone.message());
        Phone.press(Phone.FIRE);
        assertEquals(33, Phone.screen());
        Phone.playUntil(34);
        // The result is checked only once the bars have finished filling.
        Phone.waitFor("the bars", new Phone.Check() {
            public boolean ok() {
                return GameScene.barsFull;
            }
        });
        // -1 in column 0 marks the player's row, so row 0 means first place: money goes from 100
        // to 1100 and pride from 50 to 60.
        assertEquals(-1, GameScene.barValues[0][0]);
        assertEquals(1100, GameScene.money);
        assertEquals(60, GameScene.stats[11]);
        Phone.press(Phone.FIRE);
        assertEquals(35, Phone.screen());
        // After the result, the week's day counter stands at 20.
        assertEquals(20, GameScene.weekDays[0][0]);
        Phone.playUntil(15);
        // The next year's festival, ended fifth, pays nothing.
        Phone.skipSundays();
        Phone.playUntil(0);
        // Back on screen 0, the date moves a year on and the two stats drop to 10. The player then
        // ends in row 4, with bonus tier 0 and money equal to the saved amount.
        SaveManager.date = new int[]{2006, 9, 15};
        SaveManager.savedStats[0] = 10;
        SaveManager.savedStats[1] = 10;
        Phone.plan(7, 7, 7, 7);
        Phone.waitScreen(32);
        Phone.message();
        Phone.press(Phone.FIRE);
        Phone.playUntil(34);
        assertEquals(-1, GameScene.barValues[4][0]);
        assertEquals(0, GameScene.bonusTier);
        assertEquals(SaveManager.savedMoney, GameScene.money);
    }

    @Test
    public void witchCeremonyWithAGoodScoreRanksAndEndsWithItsTalk() {
        Phone.newGame();
        // The ceremony date with stats 0 to 3 at 500 gives grade 2, the first ending and a total
        // of 2120, rank C.
        SaveManager.date = new int[]{2007, 2, 26};
        for (int i = 0; i < 4; i++) {
            SaveManager.savedStats[i] = 500;
        }
        Phone.plan(7, 7, 7, 7);
        Phone.waitScreen(50);
        Phone.playUntil(51);
        Phone.waitScreen(52);
        assertEquals(2, GameScene.resultGrade);
        Phone.playUntil(150);
        assertEquals(1, GameScene.endingType);
        assertEquals(2120, GameScene.totalScore);
        assertEquals("C", GameScene.rankLabel);
        // FIRE shows the talk on screen 53, then the good ending on 151, after which FIRE returns
        // to the title's intro.
        Phone.press(Phone.FIRE);
        assertEquals(53, Phone.screen());
        assertTrue(talk().indexOf("图书管理员") >= 0);
        Phone.playUntil(151);
        assertTrue(GameScene.goodEnding);
        Phone.press(Phone.FIRE);
        Phone.waitScene(MainMenuScreen.class, MainMenuScreen.STATE_INTRO);
    }

    @Test
    public void witchCeremonyWithALowScoreEndsTheGame() {
        Phone.newGame();
        // The same date with a new game's stats: the screen after 150 is 151, with no good ending.
        SaveManager.date = new int[]{2007, 2, 26};
        Phone.plan(7, 7, 7, 7);
        Phone.playUntil(150);
        Phone.press(Phone.FIRE);
        assertEquals(151, Phone.screen());
        assertFalse(GameScene.goodEnding);
    }

    @Test
    public void endingChoiceAndRankBands() {
        Phone.start();
        GameScene scene = Midlet.gameScene;
        // This is the scene's live stats array, so the writes below feed chooseEnding and
        // computeRank directly.
        short[] stats = GameScene.stats;
        stats[10] = 50;
        stats[0] = 460;
        stats[1] = 460;
        GameScene.playerScore = 501;
        scene.chooseEnding();
        // A tie goes to the lower stat, and a playerScore over 500 to its first variant.
        assertEquals(1, GameScene.endingType);
        assertEquals(1, GameScene.endingShowTrue);
        // Both stats at 449 instead of 460 fall to ending 5.
        stats[0] = 449;
        stats[1] = 449;
        scene.chooseEnding();
        assertEquals(5, GameScene.endingType);
        // Stat 0 at 600 does not change the ending while morality is 39, and a score of 560
        // selects variant 2.
        stats[0] = 600;
        stats[10] = 39;
        GameScene.playerScore = 560;
        scene.chooseEnding();
        assertEquals(5, GameScene.endingType);
        assertEquals(2, GameScene.endingShowTrue);
        // Bands are half-open: the score is the stats, four times morality and the favour.
        stats[0] = 0;
        stats[1] = 0;
        stats[10] = 0;
        // Ending 1, variant 1 is set by hand, so computeRank scores the same ending each time.
        GameScene.endingType = 1;
        GameScene.endingShowTrue = 1;
        stats[2] = 6200;
        GameScene.totalScore = 0;
        scene.computeRank();
        // 6200 in stat 2 gives 6500 and SSS, while 6199 gives 6499 and SS, so the SSS band starts
        // exactly at 6500.
        assertEquals(6500, GameScene.totalScore);
        assertEquals("SSS", GameScene.rankLabel);
        stats[2] = 6199;
        GameScene.totalScore = 0;
        scene.computeRank();
        assertEquals("SS", GameScene.rankLabel);
        stats[2] = 1000;
        // With variant 0, 1000 in stat 2 gives 800 rather than the 1300 that the variant 1 sum
        // would give, rank F.
        GameScene.endingShowTrue = 0;
        GameScene.totalScore = 0;
        scene.computeRank();
        assertEquals(800, GameScene.totalScore);
        assertEquals("F", GameScene.rankLabel);
    }

    @Test
    public void contestRankingAndPrizeTiers() {
        Phone.start();
        SaveManager.date[0] = 2006;
        // Contest 1 in 2006 with a score of 550 and the player named 雨情.
        SaveManager.playerName = "雨情";
        GameScene.branchIndex = 1;
        GameScene.bonusTier = 0;
        GameScene.playerScore = 550;
        Midlet.gameScene.prepareChoices();
        // Contest 1 in 2006: rivals 700, 540, 620 and 460 plus under 10 each.
        for (int i = 1; i < 5; i++) {
            assertTrue(GameScene.barValues[i - 1][1] >= GameScene.barValues[i][1]);
        }
        // 550 beats only 540 plus under 10 and 460 plus under 10. The player therefore sits third,
        // in row 2 marked -1, while row 0 is a rival marked 0; third place gives bonus tier 3.
        assertEquals(0, GameScene.barValues[0][0]);
        assertEquals(-1, GameScene.barValues[2][0]);
        assertEquals(3, GameScene.bonusTier);
        assertEquals("雨情", GameScene.choiceNames[2]);
        // topScore is the winning bar divided by ten.
        assertEquals(GameScene.barValues[0][1] / 10, GameScene.topScore);
    }

    /**
     * The lines of the talk shown, joined.
     */
    private static String talk() {
        StringBuffer text = new StringBuffer();
        // Reads the first lineCount entries of dialogTexts, the talk now shown, each followed by a
        // newline.
        for (int i = 0; i < GameScene.lineCount; i++) {
            text.append(GameScene.dialogTexts[i]).append('\n');
        }
        return text.toString();
    }
}
