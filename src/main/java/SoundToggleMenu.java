/*
 * Presents an on/off menu for vibration. The initial selection mirrors
 * GameSettings.vibrationEnabled (index 0 on, 1 off), and choosing stores the matching flag through
 * setVibrationEnabled, returns to options and empties the items.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

final public class SoundToggleMenu extends MenuScreen
{
    SoundToggleMenu(Font font, Object owner, Image background)
    {
        // Unlike ExitMenu, the owner is passed on to the base class.
        super(font, owner, background);
        loadImages();
        setText(LocaleStrings.getString(17));
        setPosition(MenuScreen.defaultX, MenuScreen.defaultY);
        addItem(LocaleStrings.getString(45));
        addItem(LocaleStrings.getString(46));
        if (GameSettings.vibrationEnabled)
            selectedIndex = 0;
        else
            selectedIndex = 1;
    }
    
    private void applySetting(SiemensRallylet main)
    {
        // Set vibration flag
        if (selectedIndex == 0)
            GameSettings.setVibrationEnabled(true);
        else
            GameSettings.setVibrationEnabled(false);
        
        // Restore menu to track select
        main.showOptions();
        
        // Items are cleared after the screen switch, on every choice.
        clearItems();
    }
    
    public final void onFire(SiemensRallylet main)
    {
        super.onFire(main);
        
        applySetting(main);
    }
    
    public final void handleCommand(Command cmd, SiemensRallylet main)
    {
        // Apply the setting or go back to track select
        if (cmd == GameConfig.cmdSelect)
        {
            applySetting(main);
        }
        else if (cmd == GameConfig.cmdBack)
        {
            // Back returns to options without touching the flag; the items are still cleared.
            main.showOptions();
            clearItems();
        }
    }
}
