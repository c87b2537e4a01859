/*
 * Tests the championship that opens from the main menu's second item: name entry, briefing, the
 * pre-race menu, race results against a fixed qualifying time, the three result tables, saving
 * across a restart, unlocking the second class and losing. race() stages a finish by setting the
 * clock, moving to state 50 and sending Continue, so afterRace runs without a real race. results()
 * steps with the right soft key through states 21, 22 and 23 and reads the row of the player named
 * Cat, then moves on to the next briefing.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ChampionshipTest
{
    @BeforeClass
    public static void startPhone() throws Exception
    {
        Phone.start();
    }

    @Before
    public void championshipMenu()
    {
        GameConfig.game.showMainMenu();
        Phone.press(Canvas.DOWN);
        Phone.fire();
        assertTrue(GameConfig.game.screen instanceof OptionMenu);
        // With 100000 as the qualifying time, 100001 fails while 1000 and 99999 both qualify.
        TrackStage.qualifyTime = 100000;
    }

    private static int state()
    {
        return GameConfig.game.getScreenState();
    }

    // The stage's race ends in the given time and Continue is pressed
    private static void race(int time)
    {
        GameConfig.game.raceElapsed = time;
        GameConfig.game.setCurrentScreen(50);
        Phone.command(GameConfig.cmdContinue);
    }

    // From the race's panel through the race times, points and standings:
    // the player's time, points and total as the tables show them
    private static String[] results() throws Exception
    {
        String[] shown = new String[3];
        for (int i = 0; i < 3; i++)
        {
            Phone.rightSoftKey();
            assertEquals(21 + i, state());
            SlotSelectScreen table = (SlotSelectScreen) GameConfig.game.screen;
            String[] values = (String[]) Phone.field(table, "slotValues");
            for (int row = 0; row < table.getItemCount(); row++)
                if (((String) table.items.elementAt(row)).endsWith(" Cat"))
                    shown[i] = values[row];
        }
        // The last right soft key leaves the standings for the next stage's briefing, state 34.
        Phone.rightSoftKey();
        return shown;
    }

    private static void newChampionship() throws InterruptedException
    {
        // The stored championship is cleared and the first class chosen before the menu starts a
        // new one.
        HighScores.resetAll();
        GameConfig.championshipClass = 1;
        Phone.press(Canvas.DOWN);
        Phone.fire();
        assertEquals(38, state());
        Phone.rightSoftKey();
        NameEntryForm form = (NameEntryForm) Phone.shown(NameEntryForm.class);
        ((TextField) form.get(0)).setString("Cat");
        form.commandAction(GameConfig.cmdContinue, form);
        assertEquals("Cat", HighScores.names[0]);
        assertEquals(42, state());
        Phone.rightSoftKey();
        // After the start panel, the first class begins at mode 10 on stage 1.
        assertEquals(10, HighScores.gameMode);
        assertEquals(34, state());
        assertEquals(1, GameConfig.selectedTrack);
    }

    @Test
    public void newChampionshipGoesFromNameAndBriefingToTheRaceMenu() throws Exception
    {
        newChampionship();
        Phone.rightSoftKey();
        assertEquals(43, state());
        Phone.rightSoftKey();
        assertTrue(GameConfig.game.screen instanceof MainMenu);
        // Back from the pre-race menu returns to its owner, the championship menu.
        Phone.leftSoftKey();
        assertTrue(GameConfig.game.screen instanceof OptionMenu);

        Phone.fire();
        assertEquals(34, state());
        Phone.leftSoftKey();
        Phone.press(Canvas.DOWN);
        Phone.fire();
        assertEquals(32, state());
        // Back on the new-championship panel keeps mode 10; confirming it resets the mode to 0 and
        // asks for the name again.
        Phone.leftSoftKey();
        assertTrue(GameConfig.game.screen instanceof OptionMenu);
        assertEquals(10, HighScores.gameMode);
        Phone.press(Canvas.DOWN);
        Phone.fire();
        Phone.rightSoftKey();
        assertEquals(0, HighScores.gameMode);
        assertEquals(38, state());
    }

    @Test
    public void aRaceAddsPointsOrdersTheStandingsAndGoesToTheNextStage() throws Exception
    {
        newChampionship();
        race(100001);
        // Too slow: panel 36, the mode stays at 10, and Continue returns to the same briefing.
        assertEquals(36, state());
        Phone.rightSoftKey();
        assertEquals(34, state());
        assertEquals(10, HighScores.gameMode);

        race(1000);
        assertEquals(35, state());
        assertEquals(11, HighScores.gameMode);
        for (int i = 1; i < 10; i++)
        {
            // After a race the standings keep column 1 ascending and column 3 descending from row
            // to row.
            assertTrue(HighScores.getValue(i - 1, 1) <= HighScores.getValue(i, 1));
            assertTrue(HighScores.getValue(i - 1, 3) >= HighScores.getValue(i, 3));
        }
        String[] first = results();
        // A time of 1000 ms shows as "00:01:00", and a win gives 10 points for the race and in
        // total.
        assertEquals("00:01:00", first[0]);
        assertEquals("10", first[1]);
        assertEquals("10", first[2]);
        assertEquals(34, state());
        assertEquals(2, GameConfig.state);
        assertEquals(2, GameConfig.selectedTrack);

        // Two rivals are always faster than the reference time: third place
        race(99999);
        String[] second = results();
        // Third place adds 5 points, for a total of 15.
        assertEquals("5", second[1]);
        assertEquals("15", second[2]);

        // The in-memory values are cleared so that the restart shows what was saved: mode 12 and
        // the name Cat.
        HighScores.gameMode = 0;
        HighScores.maxLevel = 0;
        HighScores.names[0] = "";
        Phone.restart();
        assertEquals(12, HighScores.gameMode);
        assertTrue(HighScores.maxLevel >= 12);
        assertEquals("Cat", HighScores.names[0]);
    }

    @Test
    public void winningTheFirstClassOpensTheSecond() throws Exception
    {
        newChampionship();
        for (int stage = 1; stage <= 3; stage++)
        {
            assertEquals(stage, GameConfig.selectedTrack);
            race(1000);
            assertEquals(stage == 3 ? 37 : 35, state());
            results();
        }
        // After three wins the results end on panel 62 with mode 14, and Continue goes to the main
        // menu.
        assertEquals(62, state());
        assertEquals(14, HighScores.gameMode);
        Phone.rightSoftKey();
        assertTrue(GameConfig.game.screen instanceof MainMenu2);

        Phone.press(Canvas.DOWN);
        Phone.fire();
        Phone.fire();
        // The second class opens through panel 39, then the start panel sets mode 20 and class 2.
        assertEquals(39, state());
        Phone.rightSoftKey();
        assertEquals(42, state());
        Phone.rightSoftKey();
        assertEquals(20, HighScores.gameMode);
        assertEquals(2, GameConfig.championshipClass);
        assertEquals(34, state());
        assertTrue(HighScores.maxLevel >= 19);
    }

    @Test
    public void losingTheChampionshipEndsIt() throws Exception
    {
        newChampionship();
        for (int stage = 1; stage <= 3; stage++)
        {
            race(99999);
            results();
        }
        // Three third places end the championship: mode 0 and the main menu.
        assertEquals(0, HighScores.gameMode);
        assertTrue(GameConfig.game.screen instanceof MainMenu2);
    }
}
