/*
 * Adds a scrolling window to MenuScreen: scrollOffset is the first visible item and visibleCount
 * is how many items are shown. Each move also arms an arrow highlight, which a subclass such as
 * SlotSelectScreen counts down while painting.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public abstract class ScrollableMenuScreen extends MenuScreen {
  boolean upArrowActive;
  
  boolean downArrowActive;
  
  int upArrowTimer;
  
  int downArrowTimer;
  
  int visibleCount = 5;
  
  int scrollOffset = 0;
  
  ScrollableMenuScreen(Font paramFont, Object paramObject, Image paramImage) { super(paramFont, paramObject, paramImage); }
  
  protected final void selectPrevious() {
    int i = getSelectedIndex();
    super.selectPrevious();
    this.upArrowActive = true;
    // The arrow stays highlighted for two repaints.
    this.upArrowTimer = 2;
    // Scrolls up once the selection moves one above the window, e.g. with offset 2 a move from
    // item 2 to item 1 gives offset 1.
    if (getSelectedIndex() + 1 == this.scrollOffset && this.scrollOffset > 0)
      this.scrollOffset--; 
    // wrap from the first item to the last one
    if (i == 0)
      if (this.visibleCount > getItemCount()) {
        setSelectedIndex(getItemCount() - 1);
      } else {
        // With 8 items and 5 visible, the window starts at 3 so the last item shows at the bottom.
        this.scrollOffset = getItemCount() - this.visibleCount;
        setSelectedIndex(getItemCount() - 1);
      }  
  }
  
  protected final void selectNext() {
    int i = getSelectedIndex();
    super.selectNext();
    this.downArrowActive = true;
    this.downArrowTimer = 2;
    // Scrolls down when the selection reaches the row just past the window, e.g. offset 0, 5
    // visible, selection 5 gives offset 1.
    if (getSelectedIndex() - this.scrollOffset == this.visibleCount && this.scrollOffset < getItemCount() - this.visibleCount)
      this.scrollOffset++; 
    // wrap from the last item to the first one
    if (i == getItemCount() - 1)
      if (this.visibleCount > getItemCount()) {
        setSelectedIndex(0);
      } else {
        this.scrollOffset = 0;
        setSelectedIndex(0);
      }  
  }
}
