/*
 * Options menu with four entries that open the controls, sound, music and vibration sub-screens;
 * selecting one opens that screen and clears this menu's items. Back returns to the main menu or
 * to the pause menu depending on savedScreen. paintItems adds a box beside each of the three
 * toggles and marks it from GameSettings.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionsScreen extends MenuScreen {
  OptionsScreen(Font paramFont, Object paramObject, Image paramImage) {
    super(paramFont, paramObject, paramImage);
    loadImages();
    addItem(LocaleStrings.getString(14));
    addItem(LocaleStrings.getString(15));
    addItem(LocaleStrings.getString(16));
    addItem(LocaleStrings.getString(17));
    setText(LocaleStrings.getString(8));
    setPosition(defaultX, defaultY);
  }
  
  private void performOption(SiemensRallylet paramRallylet) {
    switch (getSelectedIndex()) {
      case 0:
        paramRallylet.showControls();
        break;
      case 1:
        paramRallylet.showSoundSwitch();
        break;
      case 2:
        paramRallylet.showMusicSwitch();
        break;
      case 3:
        paramRallylet.showVibrationSwitch();
        break;
      case 4:
        paramRallylet.savedScreen = -9090;
        paramRallylet.showMainMenu();
        break;
    } 
    clearItems();
  }
  
  public final void onFire(SiemensRallylet paramRallylet) {
    super.onFire(paramRallylet);
    performOption(paramRallylet);
  }
  
  public final void handleCommand(Command paramCommand, SiemensRallylet paramRallylet) {
    if (paramCommand == GameConfig.cmdSelect) {
      performOption(paramRallylet);
    } else if (paramCommand == GameConfig.cmdBack) {
      // A savedScreen of -9090 sends Back to the main menu; any other value sends it to the pause
      // menu.
      if (paramRallylet.savedScreen == -9090) {
        paramRallylet.showMainMenu();
      } else {
        paramRallylet.showPauseMenu();
      } 
      clearItems();
    } 
  }
  
  public final void paintItems(Graphics paramGraphics) {
    super.paintItems(paramGraphics);
    // checkboxes for the three toggle entries
    for (byte b = 1; b < 4; b++) {
      // Row offset is b times (font height + half a font height - 4). With a 16-pixel font that is
      // 20 per row, so entry 2 sits 40 pixels below startY.
      int i = b * (font.getHeight() + font.getHeight() / 2 - 4);
      // The box outline uses a different colour on the highlighted row.
      paramGraphics.setColor((b == this.selectedIndex) ? -1 : -3355393);
      paramGraphics.drawRect(6, this.startY + i + 2, 6, 6);
      // Image 27 is drawn inside the box only when the matching setting is on.
      if ((b == 1 && GameSettings.soundEnabled) || (b == 2 && GameSettings.musicEnabled) || (b == 3 && GameSettings.vibrationEnabled))
        paramGraphics.drawImage(GameConfig.images[27], 8, this.startY + i + 2, Graphics.TOP | Graphics.LEFT); 
    } 
  }
}
