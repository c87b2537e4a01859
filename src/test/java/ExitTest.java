/*
 * Checks that choosing the main menu's last item, reached by UP wrapping from the top, first shows
 * a help-text panel (state 30): its left soft key goes back to the main menu, and its right soft
 * key ends the MIDlet.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
    private static SiemensRallylet game;

    @BeforeClass
    public static void startPhone() throws Exception
    {
        game = Phone.start();
    }

    @Test
    public void exitAsksFirstThenEndsTheMidlet() throws Exception
    {
        Phone.press(Canvas.UP);
        Phone.fire();
        assertEquals(30, game.getScreenState());
        assertTrue(game.screen instanceof HelpTextPanel);
        Phone.leftSoftKey();
        assertTrue(game.screen instanceof MainMenu2);

        Phone.press(Canvas.UP);
        Phone.fire();
        assertSame(game, MIDletBridge.getCurrentMIDlet());
        Phone.rightSoftKey();
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
    }
}
