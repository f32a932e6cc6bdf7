import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Isolated.class)
public class ExploreTest {
    static void log(String s) { System.out.println("EXP " + s + " | scene=" + Midlet.activeScene.getClass().getName() + " v=" + Phone.screen()); }

    @Test
    public void walk() {
        Phone.toMenu();
        log("menu");
        Phone.press(Phone.FIRE); // new game
        Phone.waitScene(StoryScene.class, 0);
        log("story");
        Phone.frames(20);
        log("scroll pos " + StoryScene.scrollPos);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitScreen(StoryScene.STATE_INTRO);
        log("intro dialog lines=" + GameScene.lineCount);
        for (int i = 0; i < 20 && Phone.screen() == StoryScene.STATE_INTRO; i++) { Phone.press(Phone.FIRE); Phone.frames(4); }
        log("after dialog");
        Phone.press('3');
        Phone.waitScene(GameScene.class, 0);
        log("game money=" + SaveManager.savedMoney + " date=" + SaveManager.date[0] + "/" + SaveManager.date[1]);
        Phone.press(Phone.RIGHT);
        log("cooldown=" + GameScene.cooldown);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE); // schedule
        log("after schedule cmd");
        if (Phone.screen() == 1) { Phone.press(Phone.FIRE); log("calendar->"); }
        Phone.press(Phone.FIRE); // lesson 0 week1
        Phone.press(Phone.RIGHT, 4); Phone.press(Phone.FIRE); // job 4 week2
        Phone.press(Phone.RIGHT, 3); Phone.press(Phone.FIRE); // rest 7 week3
        Phone.press(Phone.FIRE); // rest 7 week 4
        log("chosen=" + GameScene.chosenCount);
        Phone.press(Phone.FIRE); // -> screen 3
        log("plan");
        Phone.press(Phone.FIRE); // dialog
        Phone.press(Phone.FIRE); // confirm
        log("confirmed money=" + GameScene.money);
        for (int i = 0; i < 400; i++) {
            int v = Phone.screen();
            if (v == 11 || v == 12 || v == 13 || v == 77 || v == 29) { Phone.frames(3); continue; }
            if (v == 0) { log("back at main"); break; }
            if (v == 141 || v == 18) { log("sunday"); if (v == 141) Phone.press(Phone.FIRE); else Phone.press(Phone.RIGHT_SOFT); continue; }
            Phone.press(Phone.FIRE);
            if (i % 5 == 0) log("step " + i + " day=" + GameScene.choiceTriples[Math.min(GameScene.activeSlot,3)][0] + " slot=" + GameScene.activeSlot + " money=" + GameScene.money + " stats0=" + GameScene.stats[0]);
        }
        log("end date=" + SaveManager.date[0] + "/" + SaveManager.date[1] + " money=" + SaveManager.savedMoney);
    }
}
