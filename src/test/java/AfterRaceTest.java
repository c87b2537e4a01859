/*
 * Tests, through the Phone helper, what follows a finished practice race and how the pause menu of
 * a running race behaves. A practice finish is staged by setting time-trial mode, the stage and
 * the clock, moving to state 50 and sending Continue, so afterRace runs without a real race. A new
 * best time asks for a name and then shows the best-times table; a slower one returns to the main
 * menu. The pause test sets the loading and race states and a fresh World, then presses the quit
 * key.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;
import javax.microedition.m3g.World;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class AfterRaceTest
{
    private static SiemensRallylet game;

    @BeforeClass
    public static void startPhone() throws Exception
    {
        game = Phone.start();
    }

    @Before
    public void mainMenu()
    {
        game.showMainMenu();
    }

    // A race on the stage ends in the given time and Continue is pressed
    private static void finishPracticeRace(int stage, int time)
    {
        GameConfig.timeTrial = true;
        GameConfig.state = 1;
        GameConfig.selectedTrack = stage;
        // The clock is set directly; no race thread runs.
        game.raceElapsed = time;
        game.setCurrentScreen(50);
        Phone.command(GameConfig.cmdContinue);
    }

    private static void enterName(String name) throws InterruptedException
    {
        NameEntryForm form = (NameEntryForm) Phone.shown(NameEntryForm.class);
        ((TextField) form.get(0)).setString(name);
        form.commandAction(GameConfig.cmdContinue, form);
    }

    @Test
    public void aBetterTimeTakesTheNameAndShowsTheTable() throws Exception
    {
        finishPracticeRace(3, 90000);
        enterName("Ann");
        assertSame(GameConfig.canvas, Phone.shown(GameCanvas.class));
        assertEquals(20, game.getScreenState());
        SlotSelectScreen table = (SlotSelectScreen) game.screen;
        assertEquals(1, table.getItemCount());
        assertEquals("Ann", table.items.elementAt(0));
        assertEquals(LocaleStrings.getString(23), ((java.util.Vector) Phone.field(table, "slotLabels")).elementAt(0));
        // 90000 ms is shown as "01:30:00" in the table.
        assertEquals("01:30:00", ((String[]) Phone.field(table, "slotValues"))[0]);

        // A slower time on the same stage skips name entry and keeps the stored 90000.
        finishPracticeRace(3, 95000);
        assertSame(GameConfig.canvas, Phone.shown(GameCanvas.class));
        assertTrue(game.screen instanceof MainMenu2);
        assertEquals(90000, BestTimesStore.loadSlot(3));

        finishPracticeRace(3, 85000);
        enterName("Bob");
        assertEquals(85000, BestTimesStore.loadSlot(3));
        assertEquals("Bob", BestTimesStore.savedName);
    }

    // A race in progress: the pause menu opens on the quit key
    private static ExitMenu pause()
    {
        game.setCurrentScreen(45);
        // Going through 45 first makes show add the quit key; 46 alone would only change the
        // number.
        game.setCurrentScreen(46);
        // A non-null world marks the race as still running.
        GameConfig.world = new World();
        Phone.leftSoftKey();
        assertEquals(46, game.savedScreen);
        return (ExitMenu) game.screen;
    }

    @Test
    public void thePauseMenuResumesOpensOptionsAndHelpAndQuits()
    {
        pause();
        // The first item resumes the race with no screen object.
        Phone.fire();
        assertEquals(46, game.getScreenState());
        assertNull(game.screen);

        Phone.onEventThread(new Runnable()
        {
            public void run()
            {
                ((GameCanvas) GameConfig.canvas).hideNotify();
            }
        });
        assertTrue(game.screen instanceof ExitMenu);
        Phone.press(Canvas.DOWN);
        Phone.fire();
        assertTrue(game.screen instanceof OptionsScreen);
        Phone.leftSoftKey();
        assertTrue(game.screen instanceof ExitMenu);

        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.DOWN);
        Phone.fire();
        assertEquals(28, game.getScreenState());
        Phone.rightSoftKey();
        assertTrue(game.screen instanceof ExitMenu);

        // Up and fire reach the quit item, which drops the world, shows the main menu and clears
        // savedScreen.
        Phone.press(Canvas.UP);
        Phone.fire();
        assertNull(GameConfig.world);
        assertTrue(game.screen instanceof MainMenu2);
        assertEquals(-9090, game.savedScreen);
    }
}
