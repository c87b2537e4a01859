/*
 * Exercises the controls screen (state 6): FIRE waits for a key (state 7), and the pressed code
 * lands in GameSettings.keyMap. The tests cover a binding kept on leaving and after a restart, a
 * refused key, a key taken from another slot, and restoring the defaults. The phone starts once,
 * and each test begins again at the main menu.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class KeyConfigTest
{
    @BeforeClass
    public static void startPhone() throws Exception
    {
        Phone.start();
    }

    @Before
    public void openControls()
    {
        // Two DOWN presses from the first item reach Options, and the second FIRE opens its first
        // item, the controls screen.
        GameConfig.game.showMainMenu();
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.DOWN);
        Phone.fire();
        Phone.fire();
        assertTrue(GameConfig.game.screen instanceof KeyConfigScreen);
        assertEquals(6, GameConfig.game.getScreenState());
    }

    @Test
    public void aBoundKeyIsSavedOnBackAndSurvivesARestart()
    {
        Phone.fire();
        assertEquals(7, GameConfig.game.getScreenState());
        Phone.key('1');
        assertEquals(6, GameConfig.game.getScreenState());
        assertEquals('1', GameSettings.keyMap[0]);
        Phone.leftSoftKey();
        assertTrue(GameConfig.game.screen instanceof OptionsScreen);
        assertEquals('1', GameSettings.keyLeft);

        // Clearing the slot only in memory shows that the value after the restart is read from
        // storage.
        GameSettings.keyMap[0] = 0;
        Phone.restart();
        assertEquals('1', GameSettings.keyMap[0]);
        assertEquals('1', GameSettings.keyLeft);
    }

    @Test
    public void refusedAndReassignedKeysThenDefaults()
    {
        Phone.fire();
        // A key that is a game action, here LEFT's code, is refused (state 8), and the right soft
        // key leaves slot 0 unchanged.
        Phone.key(GameConfig.canvas.getKeyCode(Canvas.LEFT));
        assertEquals(8, GameConfig.game.getScreenState());
        Phone.rightSoftKey();
        assertEquals(6, GameConfig.game.getScreenState());
        assertTrue(GameSettings.keyMap[0] != GameConfig.canvas.getKeyCode(Canvas.LEFT));

        int rightKey = GameSettings.keyMap[1];
        Phone.fire();
        Phone.key(rightKey);
        // Taking slot 1's key moves it to slot 0 and marks slot 1 unbound with -999999 (state 9).
        assertEquals(9, GameConfig.game.getScreenState());
        assertEquals(rightKey, GameSettings.keyMap[0]);
        assertEquals(-999999, GameSettings.keyMap[1]);
        Phone.rightSoftKey();
        Phone.leftSoftKey();
        assertEquals(6, GameConfig.game.getScreenState());
        assertTrue(GameConfig.game.screen instanceof KeyConfigScreen);

        Phone.press(Canvas.UP);
        Phone.fire();
        assertArrayEquals(new int[] { '4', '6', '2', '8', '7', '9', '5' }, new int[] { GameSettings.keyMap[0], GameSettings.keyMap[1],
                GameSettings.keyMap[2], GameSettings.keyMap[3], GameSettings.keyMap[4], GameSettings.keyMap[5], GameSettings.keyMap[6] });
        Phone.leftSoftKey();
        assertTrue(GameConfig.game.screen instanceof OptionsScreen);
    }
}
