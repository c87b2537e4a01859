/*
 * Track menu with six entries whose lock state comes from HighScores.isLocked. onMove records
 * whether the highlighted track is locked and offers Select or Info to match. Confirming an
 * unlocked track stores its index in GameConfig.selectedTrack and shows the instructions, while a
 * locked track shows a flashing hint through paintBlinkHint. Back returns to class selection.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ResumeMenuScreen extends MenuScreen {
  private int blinkColor = -16777216;
  
  /**
   * Refreshed in onMove for the highlighted entry and read by confirm and paintBlinkHint; it
   * starts false before any move.
   */
  private boolean stageLocked = false;
  
  ResumeMenuScreen(Font paramFont, Object paramObject, Image paramImage) {
    super(paramFont, paramObject, paramImage);
    loadImages();
    addItem(LocaleStrings.getString(20));
    addItem(LocaleStrings.getString(21));
    addItem(LocaleStrings.getString(22));
    addItem(LocaleStrings.getString(23));
    addItem(LocaleStrings.getString(24));
    addItem(LocaleStrings.getString(25));
    setText(LocaleStrings.getString(55));
    setPosition(defaultX, defaultY);
  }
  
  public final void onFire(SiemensRallylet paramRallylet) {
    super.onFire(paramRallylet);
    confirm(paramRallylet);
  }
  
  public final void handleCommand(Command paramCommand, SiemensRallylet paramRallylet) {
    if (paramCommand == GameConfig.cmdSelect) {
      confirm(paramRallylet);
    } else if (paramCommand == GameConfig.cmdInfo) {
      paramRallylet.showLockedPanel(this);
    } else if (paramCommand == GameConfig.cmdBack) {
      paramRallylet.showClassSelect();
      clearItems();
    } 
  }
  
  private void confirm(SiemensRallylet paramRallylet) {
    if (!this.stageLocked) {
      // The list position is stored directly as the track index.
      GameConfig.selectedTrack = getSelectedIndex();
      paramRallylet.showInstructions();
      clearItems();
    } 
  }
  
  protected final void onMove(SiemensRallylet paramRallylet) {
    paramRallylet.updateCanvas();
    paramRallylet.getCanvas().addCommand(GameConfig.cmdBack);
    this.stageLocked = HighScores.isLocked(getSelectedIndex());
    if (this.stageLocked) {
      paramRallylet.getCanvas().addCommand(GameConfig.cmdInfo);
    } else {
      paramRallylet.getCanvas().addCommand(GameConfig.cmdSelect);
    } 
  }
  
  public final void paintBlinkHint(Graphics paramGraphics) {
    if (this.stageLocked) {
      paramGraphics.setFont(GameConfig.boldMonoLargeFont);
      int i = paramGraphics.getColor();
      // alternate the hint colour on every repaint
      if (this.blinkColor == -16777216) {
        this.blinkColor = -52429;
      } else {
        this.blinkColor = -16777216;
      } 
      paramGraphics.setColor(this.blinkColor);
      // The hint top sits two font heights above 287, e.g. 255 for a 16-pixel font, centred at x
      // 120; the colour and menu font are restored after drawing.
      paramGraphics.drawString(LocaleStrings.getString(51), 120, 287 - (paramGraphics.getFont().getHeight() << 1), Graphics.TOP | Graphics.HCENTER);
      paramGraphics.setColor(i);
      paramGraphics.setFont(font);
    } 
  }
}
