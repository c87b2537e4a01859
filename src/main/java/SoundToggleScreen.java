/*
 * Two-entry on/off screen for the music setting: the constructor preselects entry 0 when
 * GameSettings.musicEnabled is true and entry 1 otherwise. Choosing an entry writes that choice
 * through setMusicEnabled and returns to options. Back returns to options without changing
 * anything.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class SoundToggleScreen extends MenuScreen {
  SoundToggleScreen(Font paramFont, Object paramObject, Image paramImage) {
    super(paramFont, paramObject, paramImage);
    loadImages();
    setText(LocaleStrings.getString(16));
    setPosition(defaultX, defaultY);
    addItem(LocaleStrings.getString(45));
    addItem(LocaleStrings.getString(46));
    if (GameSettings.musicEnabled) {
      this.selectedIndex = 0;
    } else {
      this.selectedIndex = 1;
    } 
  }
  
  private void toggleSound(SiemensRallylet paramRallylet) {
    // Entry 0 turns music on, and any other index turns it off.
    if (this.selectedIndex == 0) {
      GameSettings.setMusicEnabled(true);
    } else {
      GameSettings.setMusicEnabled(false);
    } 
    paramRallylet.showOptions();
    clearItems();
  }
  
  public final void onFire(SiemensRallylet paramRallylet) {
    super.onFire(paramRallylet);
    toggleSound(paramRallylet);
  }
  
  public final void handleCommand(Command paramCommand, SiemensRallylet paramRallylet) {
    if (paramCommand == GameConfig.cmdSelect) {
      toggleSound(paramRallylet);
    } else if (paramCommand == GameConfig.cmdBack) {
      paramRallylet.showOptions();
      clearItems();
    } 
  }
}
