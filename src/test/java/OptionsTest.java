/*
 * Checks the three switches of the Options screen, items 1 to 3: confirming a choice sets its
 * GameSettings flag, the left soft key leaves it as it was, and the flags are stored and read
 * back. Each test starts at the main menu, moved down to Options, and open steps DOWN to an item
 * and confirms it.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class OptionsTest
{
    @BeforeClass
    public static void startPhone() throws Exception
    {
        Phone.start();
    }

    @Before
    public void openOptions()
    {
        GameConfig.game.showMainMenu();
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.DOWN);
        Phone.fire();
        assertTrue(GameConfig.game.screen instanceof OptionsScreen);
    }

    // Opens the item of the Options screen
    private static MenuScreen open(int item)
    {
        // Counts DOWN presses from the first item; the cast holds only for items that open a menu
        // screen.
        for (int i = 0; i < item; i++)
            Phone.press(Canvas.DOWN);
        Phone.fire();
        return (MenuScreen) GameConfig.game.screen;
    }

    @Test
    public void switchesApplyTheChoiceAndSurviveARestart() throws Exception
    {
        // Each switch opens on the current setting (On 0, Off 1), so confirming keeps it
        assertFalse(GameSettings.soundEnabled);
        // Item 1 sets soundEnabled through a MusicToggleMenu, and item 2 sets musicEnabled through
        // a SoundToggleScreen.
        MenuScreen sound = open(1);
        assertTrue(sound instanceof MusicToggleMenu);
        assertEquals(1, sound.getSelectedIndex());
        Phone.fire();
        assertFalse(GameSettings.soundEnabled);
        assertTrue(GameConfig.game.screen instanceof OptionsScreen);
        open(1);
        Phone.press(Canvas.UP);
        Phone.fire();
        assertTrue(GameSettings.soundEnabled);

        assertEquals(0, open(1).getSelectedIndex());
        Phone.fire();
        assertTrue(GameSettings.soundEnabled);
        open(1);
        Phone.press(Canvas.DOWN);
        Phone.fire();
        assertFalse(GameSettings.soundEnabled);

        MenuScreen music = open(2);
        assertTrue(music instanceof SoundToggleScreen);
        assertEquals(0, music.getSelectedIndex());
        Phone.fire();
        assertTrue(GameSettings.musicEnabled);
        open(2);
        Phone.press(Canvas.DOWN);
        Phone.fire();
        assertFalse(GameSettings.musicEnabled);

        MenuScreen vibration = open(3);
        assertTrue(vibration instanceof SoundToggleMenu);
        assertEquals(1, vibration.getSelectedIndex());
        Phone.fire();
        assertFalse(GameSettings.vibrationEnabled);
        open(3);
        Phone.press(Canvas.UP);
        // The left soft key leaves without applying the UP move, so vibration stays off.
        Phone.leftSoftKey();
        assertFalse(GameSettings.vibrationEnabled);
        assertTrue(GameConfig.game.screen instanceof OptionsScreen);
        open(3);
        Phone.press(Canvas.UP);
        Phone.fire();
        assertTrue(GameSettings.vibrationEnabled);
        assertEquals(0, open(3).getSelectedIndex());
        Phone.fire();
        assertTrue(GameSettings.vibrationEnabled);

        Phone.leftSoftKey();
        assertTrue(GameConfig.game.screen instanceof MainMenu2);

        // Flags changed only in memory before the restart show that the values read back are the
        // last confirmed ones: sound off, music off, vibration on.
        GameSettings.musicEnabled = true;
        GameSettings.vibrationEnabled = false;
        Phone.restart();
        assertFalse(GameSettings.soundEnabled);
        assertFalse(GameSettings.musicEnabled);
        assertTrue(GameSettings.vibrationEnabled);
        // Stores music on and vibration off again, the values aFreshStoreReadsBackTheDefaults
        // expects to load.
        GameSettings.setMusicEnabled(true);
        GameSettings.setVibrationEnabled(false);
    }

    @Test
    public void aFreshStoreReadsBackTheDefaults()
    {
        GameSettings.soundEnabled = true;
        GameSettings.musicEnabled = false;
        GameSettings.vibrationEnabled = true;
        // Each flag is first set opposite to the expected stored value, so loadSettings must
        // overwrite all three.
        GameSettings.loadSettings();
        assertFalse(GameSettings.soundEnabled);
        assertTrue(GameSettings.musicEnabled);
        assertFalse(GameSettings.vibrationEnabled);
    }
}
