/*
 * Shows seven localized entries and maps each selected index to one SiemensRallylet screen. Fire
 * and the select command both go through executeSelection; no other command is handled, and the
 * items are kept after a choice, unlike ExitMenu and the option submenus, which clear them.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

final public class MainMenu2 extends MenuScreen {
    MainMenu2(Font font, Object owner, Image background) {
        // The owner argument is ignored; null is passed to the base class.
        super(font, null, background);
        loadImages();

        addItem(LocaleStrings.getString(6));
        addItem(LocaleStrings.getString(7));
        addItem(LocaleStrings.getString(8));
        addItem(LocaleStrings.getString(9));
        addItem(LocaleStrings.getString(18));
        addItem(LocaleStrings.getString(10));
        addItem(LocaleStrings.getString(11));

        setText("");
        setPosition(MenuScreen.defaultX, MenuScreen.defaultY);
    }

    private void executeSelection(SiemensRallylet main) {
        int selection = getSelectedIndex();

        switch (selection) {
            case 0: {
                // Time trial drops the main animation and sets timeTrial before class select.
                GameConfig.mainAnimation = null;
                GameConfig.timeTrial = true;
                main.showClassSelect();
                break;
            }
            case 1:
                main.showChampionshipMenu();
                // timeTrial is set to false only after showChampionshipMenu has run.
                GameConfig.timeTrial = false;
                break;
            case 2:
                main.showOptions();
                break;
            case 3:
                main.showBestTimes();
                break;
            case 4:
                main.showAbout();
                break;
            case 5:
                main.showHelp();
                break;
            case 6:
                main.showExitPanel();
                break;
        }
    }

    public final void onFire(SiemensRallylet main) {
        super.onFire(main);

        executeSelection(main);
    }

    public final void handleCommand(Command cmd, SiemensRallylet main) {
        // Select item
        if (cmd == GameConfig.cmdSelect) {
            executeSelection(main);
        }
    }
}
