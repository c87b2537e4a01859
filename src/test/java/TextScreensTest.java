/*
 * Checks the text screens opened from the main menu: About (item 4, state 27) and Help (item 5,
 * state 28), read through their private text field, and the best-times table (item 3, state 20),
 * built from records written to BestTimesStore. Each test starts at the main menu, and open steps
 * DOWN from the first item and confirms.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class TextScreensTest
{
    @BeforeClass
    public static void startPhone() throws Exception
    {
        Phone.start();
    }

    @Before
    public void mainMenu()
    {
        GameConfig.game.showMainMenu();
    }

    private static Object open(int item)
    {
        for (int i = 0; i < item; i++)
            Phone.press(Canvas.DOWN);
        Phone.fire();
        return GameConfig.game.screen;
    }

    @Test
    public void aboutBeginsWithNameAndVersionAndHelpScrolls() throws Exception
    {
        Object about = open(4);
        assertEquals(27, GameConfig.game.getScreenState());
        assertTrue(Phone.field(about, "text").toString().startsWith("Siemens 3D Rally\rVersion 1.0.0\r\rA rally game in 3D\r"));
        Phone.rightSoftKey();
        assertTrue(GameConfig.game.screen instanceof MainMenu2);

        Object help = open(5);
        assertEquals(28, GameConfig.game.getScreenState());
        assertTrue(Phone.field(help, "text").toString().startsWith("TIME TRIAL\rChoose a class"));
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.DOWN);
        // Two DOWN presses leave scrollSpeed at 2, and one UP lowers it to 1.
        assertEquals(2, Phone.field(help, "scrollSpeed"));
        Phone.press(Canvas.UP);
        assertEquals(1, Phone.field(help, "scrollSpeed"));
        // Key code -12 also closes Help, back to the main menu.
        Phone.key(-12);
        assertTrue(GameConfig.game.screen instanceof MainMenu2);
    }

    @Test
    public void bestTimesTableShowsTheStoredRows() throws Exception
    {
        Object empty = open(3);
        assertEquals(20, GameConfig.game.getScreenState());
        assertEquals(0, ((MenuScreen) empty).getItemCount());
        Phone.rightSoftKey();
        assertTrue(GameConfig.game.screen instanceof MainMenu2);

        // The records go to slots 5 and 2 out of order; the table lists them by slot, Ann (slot 2)
        // before Bob (slot 5), each labelled by its own LocaleStrings entry.
        BestTimesStore.writeRecord(5, "Bob", 125000, new int[] { 30000, 60000, 90000 });
        BestTimesStore.writeRecord(2, "Ann", 83456, new int[] { 20000, 40000, 60000 });
        SlotSelectScreen table = (SlotSelectScreen) open(3);
        assertEquals(2, table.getItemCount());
        assertEquals("Ann", table.items.elementAt(0));
        assertEquals("Bob", table.items.elementAt(1));
        assertEquals(LocaleStrings.getString(22), ((java.util.Vector) Phone.field(table, "slotLabels")).elementAt(0));
        assertEquals(LocaleStrings.getString(25), ((java.util.Vector) Phone.field(table, "slotLabels")).elementAt(1));
        String[] values = (String[]) Phone.field(table, "slotValues");
        // Times are milliseconds shown as minutes, seconds and hundredths: 83456 gives 01:23:45,
        // and 125000 gives 02:05:00.
        assertEquals("01:23:45", values[0]);
        assertEquals("02:05:00", values[1]);
        Phone.rightSoftKey();
        assertTrue(GameConfig.game.screen instanceof MainMenu2);
    }
}
