/*
 * Follows the main menu's first item towards a race. In ModeSelectScreen and then
 * ResumeMenuScreen, the locked second item keeps its menu, and the right soft key shows a panel
 * (state 31) that the left soft key closes. The open choices set GameConfig.state to 1 and track
 * 0, then lead to state 43 and on to loading (state 45), which starts raceThread.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class PracticeStartTest
{
    private static SiemensRallylet game;

    @BeforeClass
    public static void startPhone() throws Exception
    {
        game = Phone.start();
    }

    @Test
    public void lockedChoicesShowTheirPanelAndAnOpenStageGoesOnToLoading() throws Exception
    {
        Phone.fire();
        assertTrue(game.screen instanceof ModeSelectScreen);
        Phone.press(Canvas.DOWN);
        Phone.fire();
        assertTrue(game.screen instanceof ModeSelectScreen);
        Phone.rightSoftKey();
        assertEquals(31, game.getScreenState());
        Phone.leftSoftKey();
        assertTrue(game.screen instanceof ModeSelectScreen);

        Phone.fire();
        assertEquals(1, GameConfig.state);
        assertTrue(game.screen instanceof ResumeMenuScreen);
        Phone.press(Canvas.DOWN);
        Phone.fire();
        assertTrue(game.screen instanceof ResumeMenuScreen);
        Phone.rightSoftKey();
        assertEquals(31, game.getScreenState());
        Phone.leftSoftKey();
        assertTrue(game.screen instanceof ResumeMenuScreen);

        Phone.fire();
        assertEquals(0, GameConfig.selectedTrack);
        assertEquals(43, game.getScreenState());
        // From state 43 the right soft key opens MainMenu and its left soft key returns; opening
        // it again and pressing FIRE on its first item reaches loading.
        Phone.rightSoftKey();
        assertTrue(game.screen instanceof MainMenu);
        Phone.leftSoftKey();
        assertEquals(43, game.getScreenState());
        Phone.rightSoftKey();
        Phone.fire();
        assertEquals(45, game.getScreenState());
        assertNotNull(game.raceThread);

        // The models are not in the project: GameUtil.loadModel ends the MIDlet
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == game; i++)
            Thread.sleep(50);
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
    }
}
