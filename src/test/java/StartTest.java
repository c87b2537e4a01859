/*
 * Checks that the game starts on a seven-item main menu whose highlight wraps: UP from the first
 * item (index 0) lands on the last (6), and DOWN from there returns to 0.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest
{
    private static SiemensRallylet game;

    @BeforeClass
    public static void startPhone() throws Exception
    {
        game = Phone.start();
    }

    @Test
    public void startsAtTheMainMenuAndWrapsTheHighlight()
    {
        assertNotNull(game);
        assertTrue(game.screen instanceof MainMenu2);
        MenuScreen menu = (MenuScreen) game.screen;
        assertEquals(7, menu.getItemCount());
        Phone.press(Canvas.UP);
        assertEquals(6, menu.getSelectedIndex());
        Phone.press(Canvas.DOWN);
        assertEquals(0, menu.getSelectedIndex());
    }
}
