/*
 * Menu offering two game modes, where the second stays locked until HighScores.maxLevel reaches
 * 19. Picking an entry sets GameConfig.state to 1 or 2 and moves on to stage selection. For the
 * locked entry, onMove offers Info in place of Select, and paintBlinkHint flashes a hint below the
 * list.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ModeSelectScreen extends MenuScreen {
  private int blinkColor = -16777216;
  
  ModeSelectScreen(Font paramFont, Object paramObject, Image paramImage) {
    super(paramFont, paramObject, paramImage);
    loadImages();
    addItem(LocaleStrings.getString(49));
    addItem(LocaleStrings.getString(50));
    setText(LocaleStrings.getString(48));
    setPosition(defaultX, defaultY);
  }
  
  public final void onFire(SiemensRallylet paramRallylet) {
    super.onFire(paramRallylet);
    selectMode(paramRallylet);
  }
  
  public final void handleCommand(Command paramCommand, SiemensRallylet paramRallylet) {
    if (paramCommand == GameConfig.cmdSelect) {
      selectMode(paramRallylet);
    } else if (paramCommand == GameConfig.cmdInfo) {
      paramRallylet.showLockedPanel(this);
    } else if (paramCommand == GameConfig.cmdBack) {
      paramRallylet.showMainMenu();
      clearItems();
    } 
  }
  
  /**
   * A locked second entry does nothing, so the screen stays open; onMove offers the Info command
   * for it instead.
   */
  private void selectMode(SiemensRallylet paramRallylet) {
    switch (getSelectedIndex()) {
      case 0:
        GameConfig.state = 1;
        paramRallylet.showStageSelect();
        clearItems();
        break;
      case 1:
        // the second mode opens only from level 19 on
        if (HighScores.maxLevel >= 19) {
          GameConfig.state = 2;
          paramRallylet.showStageSelect();
          clearItems();
        } 
        break;
    } 
  }
  
  /**
   * Rebuilds the soft commands after each move through updateCanvas. It then adds Back, plus
   * either Select or Info depending on whether the highlighted entry can be chosen.
   */
  protected final void onMove(SiemensRallylet paramRallylet) {
    paramRallylet.updateCanvas();
    paramRallylet.getCanvas().addCommand(GameConfig.cmdBack);
    if (getSelectedIndex() == 1) {
      if (HighScores.maxLevel < 19) {
        paramRallylet.getCanvas().addCommand(GameConfig.cmdInfo);
      } else {
        paramRallylet.getCanvas().addCommand(GameConfig.cmdSelect);
      } 
    } else {
      paramRallylet.getCanvas().addCommand(GameConfig.cmdSelect);
    } 
  }
  
  /**
   * Each call flips blinkColor between two values, so the hint flashes once per repaint. The hint
   * is centred at x 120 with its top two font heights above 287, e.g. y 255 for a 16-pixel font.
   * The previous colour and the menu font are restored afterwards.
   */
  public final void paintBlinkHint(Graphics paramGraphics) {
    if (getSelectedIndex() == 1 && HighScores.maxLevel < 19) {
      paramGraphics.setFont(GameConfig.boldMonoLargeFont);
      int i = paramGraphics.getColor();
      if (this.blinkColor == -16777216) {
        this.blinkColor = -52429;
      } else {
        this.blinkColor = -16777216;
      } 
      paramGraphics.setColor(this.blinkColor);
      paramGraphics.drawString(LocaleStrings.getString(51), 120, 287 - (paramGraphics.getFont().getHeight() << 1), Graphics.TOP | Graphics.HCENTER);
      paramGraphics.setColor(i);
      paramGraphics.setFont(font);
    } 
  }
}
