/*
 * Checks that the MIDlet comes up on MainMenuScreen and that one FIRE press moves that screen from
 * its title to its menu state.
 */
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Isolated.class)
public class StartTest {

    @Test
    public void splashHandsOverToTheTitleThenAKeyOpensTheMenu() {
        Phone.start();
        assertTrue(Midlet.activeScene instanceof MainMenuScreen);
        Phone.press(Phone.FIRE);
        assertEquals(MainMenuScreen.STATE_MENU, Phone.screen());
    }
}
