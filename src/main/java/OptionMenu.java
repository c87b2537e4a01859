/*
 * Shows two items whose actions both depend on HighScores.gameMode: in mode 0 they show
 * instructions or the name prompt, otherwise they open a high-score mode or a new-championship
 * panel owned by this menu. Fire and select run executeSelection, back returns to the main menu,
 * and each path empties the items.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

final public class OptionMenu extends MenuScreen
{
    
    OptionMenu(Font font, Object owner, Image background)
    {
        super(font, owner, background);
        loadImages();
        addItem(LocaleStrings.getString(87));
        addItem(LocaleStrings.getString(86));
        
        setText(LocaleStrings.getString(7));
        
        setPosition(MenuScreen.defaultX, MenuScreen.defaultY);
    }
    
    private void executeSelection(SiemensRallylet main)
    {
        // The action depends on the current high score mode
        switch (getSelectedIndex())
        {
            case 0:
                if (HighScores.gameMode == 0)
                    main.showInstructions();
                else
                    HighScores.openMode();
                break;
            case 1:
                if (HighScores.gameMode == 0)
                    GameConfig.game.showNamePrompt();
                else
                    main.showNewChampionshipPanel(this);
                break;
        }

        clearItems();
    }
    
    public final void onFire(SiemensRallylet main)
    {
        super.onFire(main);
        
        executeSelection(main);
    }
    
    public final void handleCommand(Command cmd, SiemensRallylet main)
    {
        // Select the item or go back to the main menu
        if (cmd == GameConfig.cmdSelect)
        {
            executeSelection(main);
        }
        else if (cmd == GameConfig.cmdBack)
        {
            main.showMainMenu();
            clearItems();
        } 
    }
}
