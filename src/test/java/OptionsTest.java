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
        for (int i = 0; i < item; i++)
            Phone.press(Canvas.DOWN);
        Phone.fire();
        return (MenuScreen) GameConfig.game.screen;
    }

    @Test
    public void switchesApplyTheChoiceAndSurviveARestart() throws Exception
    {
        assertFalse(GameSettings.soundEnabled);
        MenuScreen sound = open(1);
        assertTrue(sound instanceof MusicToggleMenu);
        assertEquals(0, sound.getSelectedIndex());
        Phone.fire();
        assertTrue(GameSettings.soundEnabled);
        assertTrue(GameConfig.game.screen instanceof OptionsScreen);

        assertEquals(1, open(1).getSelectedIndex());
        Phone.fire();
        assertFalse(GameSettings.soundEnabled);

        MenuScreen music = open(2);
        assertTrue(music instanceof SoundToggleScreen);
        Phone.fire();
        assertFalse(GameSettings.musicEnabled);

        MenuScreen vibration = open(3);
        assertTrue(vibration instanceof SoundToggleMenu);
        Phone.press(Canvas.DOWN);
        Phone.leftSoftKey();
        assertFalse(GameSettings.vibrationEnabled);
        assertTrue(GameConfig.game.screen instanceof OptionsScreen);
        open(3);
        Phone.fire();
        assertTrue(GameSettings.vibrationEnabled);

        Phone.leftSoftKey();
        assertTrue(GameConfig.game.screen instanceof MainMenu2);

        GameSettings.musicEnabled = true;
        GameSettings.vibrationEnabled = false;
        Phone.restart();
        assertFalse(GameSettings.soundEnabled);
        assertFalse(GameSettings.musicEnabled);
        assertTrue(GameSettings.vibrationEnabled);
        GameSettings.setMusicEnabled(true);
        GameSettings.setVibrationEnabled(false);
    }

    @Test
    public void aFreshStoreReadsBackTheDefaults()
    {
        GameSettings.soundEnabled = true;
        GameSettings.musicEnabled = false;
        GameSettings.vibrationEnabled = true;
        GameSettings.loadSettings();
        assertFalse(GameSettings.soundEnabled);
        assertTrue(GameSettings.musicEnabled);
        assertFalse(GameSettings.vibrationEnabled);
    }
}
