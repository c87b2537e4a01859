/*
 * Scrollable results list whose content depends on the screen state read at construction. State 20
 * lists saved best times from BestTimesStore, with one two-line entry for each slot that has a
 * record. States 21 to 23 list every HighScores entry with a rank and a value from one score
 * column. paintItems draws the arrows, the title and the visible rows. Selecting an entry, or the
 * Continue command, moves to the next screen chosen by the mode, after which clearItems stops
 * further painting.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SlotSelectScreen extends ScrollableMenuScreen {
  /**
   * Set by clearItems, so paintItems draws nothing once the screen has been left.
   */
  private boolean finished = false;
  
  private String title = "";
  
  /**
   * Second-line label for each best-time entry in state 20, kept in step with the item list.
   */
  private Vector slotLabels = new Vector();
  
  /**
   * Right-aligned value for each row, sized to the number of HighScores names; state 20 fills only
   * as many entries as slots it finds.
   */
  private String[] slotValues = null;
  
  private int mode;
  
  SlotSelectScreen(Font paramFont, Object paramObject, Image paramImage) {
    super(paramFont, paramObject, paramImage);
    setPosition(defaultX, defaultY);
    // State 20 reads best times from storage; states 21, 22 and 23 read HighScores columns 1, 2
    // and 3, and only state 21 formats its values as times.
    this.mode = GameConfig.game.getScreenState();
    if (this.mode == 20) {
      this.slotValues = new String[(HighScores.names).length];
      setText(LocaleStrings.getString(6));
      if (BestTimesStore.openStore(true)) {
        int k = -1;
        try {
          k = BestTimesStore.store.getNumRecords();
        } catch (RecordStoreNotOpenException recordStoreNotOpenException) {
          System.out.println("numRecords = " + k);
          recordStoreNotOpenException.printStackTrace();
        } 
        // Checks slots 0 to 5, and an empty slot adds no row. With records in slots 1 and 4, for
        // example, the list has two rows labelled with strings 21 and 24.
        for (byte b = 0; b < 6; b++) {
          int b1;
          if ((b1 = RecordStoreUtil.findRecordId(BestTimesStore.store, b)) != -1) {
            // readRecord fills BestTimesStore's static fields, which are read back straight away
            // before the next slot overwrites them.
            BestTimesStore.readRecord(b1, true);
            String str1 = new String(GameUtil.formatTime(BestTimesStore.savedTime));
            String str2 = BestTimesStore.savedName;
            this.slotLabels.addElement(LocaleStrings.getString(b + 20));
            addItem(str2);
            // values follow the listed items, not the slot numbers
            this.slotValues[this.slotLabels.size() - 1] = str1;
          } 
        } 
        BestTimesStore.closeStore();
      } 
      // Each best-time row is about two and a half font heights tall, so two are shown where
      // ranking lists show three.
      this.visibleCount = 2;
    } else {
      this.slotValues = new String[(HighScores.names).length];
      byte b = 0;
      int k = 0;
      switch (this.mode) {
        case 21:
          b = 113;
          k = 1;
          this.title = LocaleStrings.getString(GameConfig.selectedTrack + 20);
          break;
        case 22:
          b = 113;
          k = 2;
          this.title = LocaleStrings.getString(GameConfig.selectedTrack + 20);
          break;
        case 23:
          // Column 3 uses title string 7 and no subtitle; states 21 and 22 use title string 113
          // with the selected track's string as subtitle.
          b = 7;
          k = 3;
          break;
      } 
      setText(LocaleStrings.getString(b));
      int length = (HighScores.names).length;
      for (byte b1 = 0; b1 < length; b1++) {
        String str1;
        int m = HighScores.getValue(b1, k);
        if (this.mode == 21) {
          str1 = new String(GameUtil.formatTime(m));
        } else {
          str1 = String.valueOf(m);
        } 
        String str2 = HighScores.getName(b1, k);
        // The rank is the one-based position, so entry 0 shows as "1 " followed by its name.
        addItem((b1 + 1) + " " + str2);
        this.slotValues[b1] = str1;
      } 
      this.visibleCount = 3;
    } 
    this.startX = GameConfig.canvas.getWidth() / 2;
    // The list begins below the background image plus 20 pixels and one and a half font heights,
    // leaving room for the title line drawn in paintItems.
    this.startY = background.getHeight() + 20 + (int)((font.getHeight() * 1.5F));
  }
  
  public final void paintItems(Graphics paramGraphics) {
    if (this.finished)
      return; 
    paramGraphics.setFont(font);
    int i = font.getHeight();
    // The bottom arrow is placed one arrow-image height above 287, less a further 4 pixels.
    int j = 287 - GameConfig.images[18].getHeight();
    // An arrow shows its active image for two repaints after a move; when the timer reaches zero
    // it reverts to the idle image.
    if (this.upArrowActive) {
      paramGraphics.drawImage(GameConfig.images[21], paramGraphics.getClipWidth() / 2, background.getHeight() + 4, Graphics.TOP | Graphics.HCENTER);
      this.upArrowTimer--;
      if (this.upArrowTimer == 0)
        this.upArrowActive = false; 
    } else {
      paramGraphics.drawImage(GameConfig.images[19], paramGraphics.getClipWidth() / 2, background.getHeight() + 4, Graphics.TOP | Graphics.HCENTER);
    } 
    if (this.downArrowActive) {
      paramGraphics.drawImage(GameConfig.images[20], paramGraphics.getClipWidth() / 2, j - 4, Graphics.TOP | Graphics.HCENTER);
      this.downArrowTimer--;
      if (this.downArrowTimer == 0)
        this.downArrowActive = false; 
    } else {
      paramGraphics.drawImage(GameConfig.images[18], paramGraphics.getClipWidth() / 2, j - 4, Graphics.TOP | Graphics.HCENTER);
    } 
    byte b1 = 5;
    byte b2 = 5;
    int k = paramGraphics.getClipWidth() - b2 * 2;
    int m = background.getHeight() + 20 + i / 2;
    paramGraphics.setColor(-1);
    paramGraphics.drawString(this.title, paramGraphics.getClipWidth() / 2, m, Graphics.TOP | Graphics.HCENTER);
    // Only rows from scrollOffset up to scrollOffset + visibleCount are drawn. With a 16-pixel
    // font, a best-time row is 40 + 4 = 44 pixels tall and a ranking row is 16 + 4 = 20.
    for (int n = this.scrollOffset; n < getItemCount(); n++) {
      if (n < this.scrollOffset + this.visibleCount) {
        int i1 = getStartY();
        if (this.mode == 20) {
          i1 += (n - this.scrollOffset) * ((int)(i * 2.5F) + i / 4);
        } else {
          i1 += (n - this.scrollOffset) * (i + i / 4);
        } 
        if (n == this.selectedIndex) {
          paramGraphics.setStrokeStyle(Graphics.SOLID);
          paramGraphics.setColor(-14407046);
        } else {
          paramGraphics.setStrokeStyle(Graphics.SOLID);
          paramGraphics.setColor(-16777216);
        } 
        if (this.mode == 20) {
          // The best-time box covers two text lines: the slot label one font height above the row,
          // and the name and time on the row itself.
          paramGraphics.fillRoundRect(b1, i1 - i - 2, k, (i << 1) + 4, 3, 3);
          if (n == this.selectedIndex) {
            paramGraphics.setColor(-1);
          } else {
            paramGraphics.setColor(-3355393);
          } 
          paramGraphics.drawString((String) this.slotLabels.elementAt(n), paramGraphics.getClipWidth() / 2, i1 - i, Graphics.TOP | Graphics.HCENTER);
        } else {
          paramGraphics.fillRoundRect(b1, i1, k, i, 3, 3);
        } 
        if (n == getSelectedIndex()) {
          paramGraphics.setColor(-1);
        } else {
          paramGraphics.setColor(-3355393);
        } 
        paramGraphics.drawString((String) items.elementAt(n), b1, i1, Graphics.TOP | Graphics.LEFT);
        paramGraphics.drawString(this.slotValues[n], paramGraphics.getClipWidth() - b2 - 1, i1, Graphics.TOP | Graphics.RIGHT);
      } 
    } 
  }
  
  private void performSelection(SiemensRallylet paramRallylet) {
    if (this.mode == 21) {
      paramRallylet.showRacePoints();
    } else if (this.mode == 22) {
      paramRallylet.showStandings();
    } else if (this.mode == 23) {
      // Applies to class 1 in game mode 13 or class 2 in game mode 25. A first-place player wins
      // that class and the game mode moves to 14 or 26; any other standing resets all HighScores
      // and returns to the main menu. In any other mode the next round is opened.
      if ((GameConfig.championshipClass == 1 && HighScores.gameMode == 13) || (GameConfig.championshipClass == 2 && HighScores.gameMode == 25)) {
        if (HighScores.getPlayerStanding() == 1) {
          if (GameConfig.championshipClass == 1) {
            paramRallylet.showChampionshipWon(62);
            HighScores.setGameMode(14);
          } else {
            HighScores.setGameMode(26);
            paramRallylet.showChampionshipWon(63);
          } 
        } else {
          HighScores.resetAll();
          paramRallylet.showMainMenu();
        } 
      } else {
        HighScores.openMode();
      } 
    } else {
      // State 20, and any state other than 21, 22 or 23, returns to the main menu.
      paramRallylet.showMainMenu();
    } 
    clearItems();
  }
  
  public final void onFire(SiemensRallylet paramRallylet) {
    super.onFire(paramRallylet);
    performSelection(paramRallylet);
  }
  
  public final void handleCommand(Command paramCommand, SiemensRallylet paramRallylet) {
    if (paramCommand == GameConfig.cmdContinue)
      performSelection(paramRallylet); 
  }
  
  /**
   * Sets finished before the base class clears the items, so a repaint in between draws nothing.
   */
  public final void clearItems() {
    this.finished = true;
    super.clearItems();
  }
}
