/*
 * Offers four localized entries that return to the saved game screen, open options or help, or
 * drop the current world and go to the main menu. The fire key (through MenuScreen.handleKey
 * calling onFire) and the select command both run executeSelection, and every path ends by
 * emptying the item list.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

final public class ExitMenu extends MenuScreen
{
    
    ExitMenu(Font font, Object owner, Image background)
    {
        // The owner argument is not passed on; the base class gets null.
        super(font, null, background);
        loadImages();

        addItem(LocaleStrings.getString(167));
        addItem(LocaleStrings.getString(8));
        addItem(LocaleStrings.getString(10));
        addItem(LocaleStrings.getString(166));
      
        setText(LocaleStrings.getString(168));

        setPosition(MenuScreen.defaultX, MenuScreen.defaultY);
    }
    
    private void executeSelection(SiemensRallylet main)
    {
        switch (getSelectedIndex())
        {
            case 0:
                // Restore game screen
                main.restoreSavedScreen();
                clearItems();                                                
                break;
            case 1:
                main.showOptions();
                break;
            case 2:
                main.showHelp();
                break;
            case 3:
                // Drop the world and return to the main menu
                GameConfig.world = null;
                main.restoreSavedScreen();
                main.showMainMenu();
                clearItems();
                break;
        }
        
        // Runs after every case, including an index outside 0 to 3, so the items are gone once
        // this menu has acted.
        clearItems();
    }
    
    public final void onFire(SiemensRallylet main)
    {
        super.onFire(main);
      
        executeSelection(main);
    }
    
    public final void handleCommand(Command cmd, SiemensRallylet main)
    {
        if (cmd == GameConfig.cmdSelect)
        {
            executeSelection(main);
        }
        else if (cmd == GameConfig.cmdBack)
        {// Restore game screen
            main.restoreSavedScreen();
            clearItems();
        }
    }
}
