/*
 * Plays each Sunday activity chosen from the card menu after Phone.sunday has planned a month of
 * rest, and checks the money, stats, items, favor and messages that follow. Several tests put
 * values into SaveManager before the month starts, then follow the activity's screens by number
 * with playUntil and FIRE. The two timed games are made predictable by waiting on GameScene's
 * marker and typing-timer fields, and the helper hit holds the moving mark on its target while
 * FIRE is handled. The last test walks through several refusal messages from the shop and the
 * friend visit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Isolated.class)
public class SundayTest {

    @Test
    public void buyAtTheMagicShopAppliesTheItem() {
        Phone.newGame();
        Phone.sunday(0);
        Phone.playUntil(62);
        Phone.press(Phone.FIRE);
        Phone.playUntil(55);
        Phone.press(Phone.FIRE);
        Phone.playUntil(57);
        Phone.press(Phone.FIRE);
        assertEquals(58, Phone.screen());
        // Money drops from the starting 100 to 60, so item 0 costs 40, and stat 4 goes from 10 to
        // 20.
        assertEquals(60, GameScene.money);
        assertEquals(1, SaveManager.itemCounts[0]);
        assertEquals(20, GameScene.stats[4]);
        // FIRE on screen 58 goes back to the shop's item list, screen 55.
        Phone.press(Phone.FIRE);
        assertEquals(55, Phone.screen());
    }

    @Test
    public void sellAtTheMagicShopCreditsHalfThePriceAndRemovesTheEffects() {
        Phone.newGame();
        SaveManager.itemCounts[0] = 1;
        SaveManager.ownedItemCount = 2;
        // This seeds the state left by buying item 0: it is owned and stat 4 carries its +10.
        SaveManager.savedStats[4] = 20;
        Phone.sunday(0);
        Phone.playUntil(62);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.playUntil(66);
        Phone.press(Phone.FIRE);
        Phone.playUntil(68);
        Phone.press(Phone.FIRE);
        // Selling credits half of the price of 40, so money goes from 100 to 120, and stat 4 drops
        // back to 10.
        assertEquals(120, GameScene.money);
        assertEquals(0, SaveManager.itemCounts[0]);
        assertEquals(10, GameScene.stats[4]);
        assertEquals(55, Phone.screen());
    }

    @Test
    public void eatAtTheRestaurant() {
        Phone.newGame();
        // Fatigue starts at 30, so the cake's -40 clamps it to 0 instead of a negative value.
        SaveManager.savedStats[7] = 30;
        Phone.sunday(2);
        Phone.playUntil(55);
        Phone.press(Phone.FIRE);
        Phone.playUntil(57);
        Phone.press(Phone.FIRE);
        assertEquals(61, Phone.screen());
        Phone.playUntil(131);
        Phone.press(Phone.FIRE);
        // The cake: weight +1, fatigue -40 down to 0, stamina +10.
        assertEquals(41, GameScene.stats[9]);
        assertEquals(0, GameScene.stats[7]);
        assertEquals(110, GameScene.stats[6]);
        // Weight and stamina start at their defaults of 40 and 100, and money drops from 100 to
        // 70, so the cake costs 30.
        assertEquals(70, GameScene.money);
        assertEquals(55, Phone.screen());
    }

    @Test
    public void selfStudyAloneThenWithAFriendWhoDoublesTheGain() {
        Phone.newGame();
        // favor[1] is set before the month starts; the test then expects the with-friend choice on
        // the second Sunday.
        SaveManager.favor[1] = 31;
        Phone.sunday(3);
        assertEquals(69, Phone.screen());
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals(71, Phone.screen());
        // Studying alone adds 10 to stat 0, taking it from 10 to 20.
        assertEquals(20, GameScene.stats[0]);
        Phone.press(Phone.FIRE);
        // activeSlot moving to 1 shows that the first Sunday is over.
        assertEquals(1, GameScene.activeSlot);
        Phone.playUntil(18);
        Phone.card(3);
        // RIGHT moves from the study-alone choice to the with-friend choice.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals(72, Phone.screen());
        // With the friend, stat 1 goes from 10 to 30, twice the gain of studying alone.
        assertEquals(30, GameScene.stats[1]);
        Phone.playUntil(13);
        assertEquals(2, GameScene.activeSlot);
    }

    @Test
    public void walkLowersFatigueByFifteen() {
        Phone.newGame();
        SaveManager.savedStats[7] = 40;
        Phone.sunday(4);
        Phone.waitScreen(140);
        // Fatigue ends at 20 from the seeded 40, a larger drop than the 15 stored in
        // fatigueChange.
        assertEquals(20, GameScene.stats[7]);
        assertEquals(15, GameScene.fatigueChange);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameScene.activeSlot);
    }

    @Test
    public void visitAFriendRaisesFriendshipWithTheFirstVisitTalk() {
        Phone.newGame();
        SaveManager.favor[2] = 5;
        Phone.sunday(5);
        // Two RIGHT presses pick the third friend, the one at favor index 2.
        Phone.press(Phone.RIGHT, 2);
        Phone.press(Phone.FIRE);
        assertEquals(76, Phone.screen());
        // The visit adds 3 to favor, taking it from 5 to 8.
        assertEquals(8, SaveManager.favor[2]);
        assertTrue(GameScene.dialogTexts[0].indexOf("一盆花") > 0);
        Phone.playUntil(13);
        assertEquals(1, GameScene.activeSlot);
    }

    @Test
    public void magicRoundPaysAHitAndMoreForTheTenthThenEndsByItself() {
        Phone.newGame();
        Phone.sunday(6);
        assertEquals(79, Phone.screen());
        hit();
        // A normal hit pays 3, taking money from 100 to 103.
        assertEquals(103, GameScene.money);
        // The next chance starts the mark at the start of the bar, so FIRE at once misses.
        Midlet.gameScene.setFrameDelay(200);
        Phone.waitFor("the next chance", new Phone.Check() {
            public boolean ok() {
                return GameScene.awaitingInput && GameScene.animTick == 0;
            }
        });
        Phone.press(Phone.FIRE);
        assertEquals(2, GameScene.reactionState);
        assertEquals(103, GameScene.money);
        Midlet.gameScene.setFrameDelay(40);
        // Setting digitCount to 9 makes the next hit the tenth.
        GameScene.digitCount = 9;
        hit();
        assertEquals(3, GameScene.reactionState);
        // The tenth hit pays 18, taking money from 103 to 121, and sets reactionState 3.
        assertEquals(121, GameScene.money);
        // FIRE is pressed until the round ends and activeSlot moves on; the money must not change
        // after that.
        while (GameScene.activeSlot == 0) {
            Phone.press(Phone.FIRE);
        }
        assertEquals(121, GameScene.money);
    }

    @Test
    public void spellArrowsPayARowTypedInTimeAndTimeOutEndsTheGame() {
        Phone.newGame();
        Phone.sunday(7);
        assertEquals(80, Phone.screen());
        Phone.waitFor("a row", new Phone.Check() {
            public boolean ok() {
                return GameScene.awaitingInput && GameScene.typingTime > 0;
            }
        });
        for (int i = 0; i < 4; i++) {
            // The row is typed with exactly the keys the game expects, in order.
            Phone.press(GameScene.arrowKeys[i]);
        }
        Phone.waitFor("the next row", new Phone.Check() {
            public boolean ok() {
                // After a row typed in time, the next row holds 5 arrows and money rises by 12,
                // from 100 to 112.
                return GameScene.arrowCount == 5 && GameScene.awaitingInput;
            }
        });
        assertEquals(112, GameScene.money);
        // No keys are pressed now, so typingTime runs down to 0, which ends the game with
        // reactionState 2 and no payment.
        Phone.waitFor("the time-out", new Phone.Check() {
            public boolean ok() {
                return GameScene.typingTime == 0;
            }
        });
        assertEquals(2, GameScene.reactionState);
        Phone.waitScreen(13);
        assertEquals(1, GameScene.activeSlot);
        assertEquals(112, GameScene.money);
    }

    @Test
    public void refusals() {
        Phone.newGame();
        // Outfit 10 is worn and owned, which sets up the refusal to sell worn clothes at the end.
        SaveManager.equippedItem = 10;
        SaveManager.itemCounts[10] = 1;
        Phone.sunday(5);
        assertEquals("不能访问朋友. 听课，增加好感.", Phone.message());
        Phone.card(0);
        Phone.playUntil(62);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("没有可卖的道具.", Phone.message());
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.playUntil(55);
        // Four DOWN presses select the fifth item, which the starting money cannot pay for.
        Phone.press(Phone.DOWN, 4);
        Phone.press(Phone.FIRE);
        Phone.playUntil(57);
        Phone.press(Phone.FIRE);
        assertEquals("资金不足，无法购买道具.", Phone.message());
        // The in-game money, GameScene.money, is raised so that the retry with FIRE buys the item.
        GameScene.money = 500;
        Phone.press(Phone.FIRE);
        Phone.playUntil(55);
        Phone.message();
        Phone.press(Phone.DOWN, 4);
        Phone.press(Phone.FIRE);
        // Choosing the item just bought again is refused.
        assertEquals("不能重复购买道具.", Phone.message());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.card(0);
        Phone.playUntil(62);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.playUntil(66);
        // DOWN is pressed until the worn outfit is highlighted; the loop ends only if item 10 is
        // in candidates.
        while (GameScene.candidates[GameScene.cursor] != 10) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        assertEquals("无法卖穿着的衣服.", Phone.message());
    }

    /**
     * Waits for the mark on the target and stops it there, then presses FIRE.
     */
    private static void hit() {
        // The mark is on the target when markerX is 48 while input is awaited.
        Phone.waitFor("the mark on the target", new Phone.Check() {
            public boolean ok() {
                return GameScene.awaitingInput && GameScene.markerX == 48;
            }
        });
        // A step of 0 holds the mark at 48 through the frames that press waits for, so FIRE lands
        // on the target; the step of 4 is then restored so later chances move again.
        GameScene.markerStep = 0;
        GameScene.markerX = 48;
        Phone.press(Phone.FIRE);
        GameScene.markerStep = 4;
    }
}
