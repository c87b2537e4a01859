/*
 * Presents an on/off menu for game sound. The initial selection mirrors GameSettings.soundEnabled
 * (index 0 on, 1 off), and choosing an item stores it, starts or stops music, returns to options
 * and empties the items.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

final public class MusicToggleMenu extends MenuScreen {
    MusicToggleMenu(Font font, Object owner, Image background) {
        super(font, owner, background);
        loadImages();
        setText(LocaleStrings.getString(15));
        setPosition(MenuScreen.defaultX, MenuScreen.defaultY);
        addItem(LocaleStrings.getString(45));
        addItem(LocaleStrings.getString(46));
        if (GameSettings.soundEnabled)
            selectedIndex = 0;
        else
            selectedIndex = 1;
    }

    private void toggleSetting(SiemensRallylet main) {
        // Set sound flag
        if (selectedIndex == 0) {
            GameSettings.setSoundEnabled(true);

        // Restart music
        if (!main.sound.isMusicPlaying(1))
            main.sound.playMusic(1);

        } else {
            // Immediately stop playback
            GameSettings.setSoundEnabled(false);
            // Turning sound off also stops all playback at once.
            main.sound.stopAll();
        }

        // Restore menu to track select
        main.showOptions();

        clearItems();
    }

    public final void onFire(SiemensRallylet main) {
        super.onFire(main);

        toggleSetting(main);
    }

    public final void handleCommand(Command cmd, SiemensRallylet main) {
        // Apply the setting or go back to track select
        if (cmd == GameConfig.cmdSelect) {
            toggleSetting(main);
        } else if (cmd == GameConfig.cmdBack) {
            // Back returns to options and leaves the setting unchanged.
            main.showOptions();
            clearItems();
        }
    }
}
