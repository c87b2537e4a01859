/*
 * Abstract base for the list menus: holds item strings, a selected index and a heading, paints
 * them, and turns UP, DOWN and FIRE into selection moves and callbacks. Subclasses fill items in
 * their constructor with addItem, may call loadImages to draw item images instead of rounded
 * boxes, override onFire and onMove, and implement handleCommand for soft-key commands. The
 * SiemensRallylet is not stored; it is passed into each key and command call.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class MenuScreen
{
    
    // Items
    protected Vector items;
    protected int selectedIndex;
    /**
     * Counted separately from items: addItem raises it, and clearItems leaves it unchanged.
     */
    protected int itemCount;
    
    // Screen layout
    protected int startY = 65;
    protected int startX = 33;
    
    // Other fields
    protected Font font;
    protected Object owner;
    private int textX, textY;
    private String text = "";

    
    // Images for options
    private boolean useImages = false;
    private Image normalImage;
    private Image selectedImage;

    // Background
    protected Image background = null;
    
    // Default text position
    public static int defaultY = 31;
    /**
     * Shared heading position used by the subclasses' setPosition calls and by HelpTextPanel's
     * title.
     */
    public static int defaultX = 1;

    // Public constructor
    public MenuScreen(Font font, Object owner, Image background)
    {
        // Initialize members
        this.font = font;
        this.owner = owner;
        items = new Vector();
        itemCount = 0;
        selectedIndex = 0;
        text = "";
        textX = 0;
        textY = 0;
        
        this.background = background;
    }
    
    public final void setText(String text)
    {
        this.text = text;
    }
    
    public final void setPosition(int x, int y)
    {
        textX = x;
        textY = y;
    }
    
    final public void addItem(String item)
    {
        items.addElement(item);
        itemCount++;
    }
    
    public final void loadImages()
    {
        // Set images
        Image[] images = GameConfig.images;
        // Slots 23 and 24 of GameConfig.images serve as the unselected and selected item images;
        // useImages makes paintItem draw them instead of rounded boxes.
        normalImage = images[23];
        selectedImage = images[24];
        useImages = true;
    }
    
    // Get selected item
    public final int getSelectedIndex()
    {
        return selectedIndex;
    }
    
    // Get number of items
    public final int getItemCount()
    {
        return itemCount;
    }
    
    // Set selected item
    protected final void setSelectedIndex(int itemIndex)
    {
        // Check if item is validly within range
        if (itemIndex >= 0 && itemIndex <= itemCount)
            selectedIndex = itemIndex;
        // Reset to first item otherwise
        else
            selectedIndex = 0;
    }
    
    // Paint text
    public final void paintText(Graphics g)
    {
        // Draw background image
        if (background != null)
            g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        
        // Draw heading/text
        if (text != "")
        {
            Font lastFontItem = g.getFont();
            g.setFont(GameConfig.boldMonoSmallFont);
            
            g.setColor(0x00000000);
            g.drawString(text, textX + 1, textY + 1, Graphics.TOP | Graphics.LEFT);

            g.setColor(0x00ffffff);
            g.drawString(text, textX, textY, Graphics.TOP | Graphics.LEFT);
            
            g.setFont(lastFontItem);
        }
    }
    
    // Paint items
    public void paintItems(Graphics g)
    {
        Font lastFontItem = g.getFont();
        g.setFont(font);
        
        // Row spacing is font height plus half of it minus 4. Example: height 14 gives 14 + 3 =
        // 17, so rows sit at y 65, 82, 99.
        int lineHeight = font.getHeight() + ((font.getHeight() / 2) - 4);
        
        // Iterate items
        int length = items.size();
        for (int i = 0; i < length; i++)
        {
            int x = startX;
            int y = startY + (i * lineHeight);
            
            // The selected row passes white for both box and text plus selectedImage; other rows
            // get a black box, light text and normalImage. The box colours matter only when no
            // images were loaded.
            if (i == selectedIndex)
                paintItem(g, i, x, y, 0xffffffff, 0xffffffff, selectedImage);
            else
                paintItem(g, i, x, y, 0xff000000, 0xffccccff, normalImage);
        }
        
        g.setFont(lastFontItem);
    }
    
    // (x, y) => Top Left Corner
    private void paintItem(Graphics g, int labelIndex, int labelX, int labelY, int labelBackground, int labelForeground, Image background)
    {
        // Box height uses height plus half, unlike the row spacing in paintItems. The box runs
        // from 29 pixels left of the text to 8 past its width, and from 1 above the row to
        // lineHeight - 3 below; with height 14 that is 19 pixels tall.
        int lineHeight = font.getHeight() + (font.getHeight() / 2);
        
        int radius = 5;
        int boxAdvance = 8;
        
        int left = labelX - 29 - 0;
        int right = labelX + font.stringWidth((String)items.elementAt(labelIndex)) + boxAdvance;
        
        int top = labelY + 0 - 1;
        int bottom = labelY + lineHeight - 3;
        
        // Paint simple rectangle
        if (!useImages)
        {
            g.setStrokeStyle(Graphics.SOLID);
            g.setColor(labelBackground);
            g.fillRoundRect(left, top, right - left, bottom - top, radius, radius);
        }
        else
        {
            // With images the computed box size is unused; the image is drawn at the box's
            // top-left at its own size.
            g.drawImage(background, left, top, Graphics.TOP | Graphics.LEFT);
        }

        // Paint string
        g.setColor(labelForeground);
        g.drawString((String)items.elementAt(labelIndex), labelX, labelY + 2, Graphics.TOP | Graphics.LEFT);
    }
    
    final protected int getStartY()
    {
        return startY;
    }
    
    // Move selection up, wrapping to the last item
    protected void selectPrevious()
    {
        // Wraps from 0 to itemCount - 1; with no items this passes -1, which setSelectedIndex
        // turns into 0.
        if (selectedIndex == 0)
            setSelectedIndex(itemCount - 1);
        else
            setSelectedIndex(selectedIndex - 1);
    }
    
    // Move selection down, wrapping to the first item
    protected void selectNext()
    {
        if (selectedIndex == itemCount - 1)
            setSelectedIndex(0);
        else
            setSelectedIndex(selectedIndex + 1);
    }
    
    // Handle menu item selection
    protected void onFire(SiemensRallylet main)
    {
    }
    
    // Handle selection change
    protected void onMove(SiemensRallylet main)
    {
    }
    
    final public void handleKey(int keyCode, SiemensRallylet main)
    {
        // keyCode is matched against Canvas game-action constants: UP and DOWN move with
        // wrap-around and then call onMove, FIRE calls onFire, and any other value is ignored.
        if (keyCode == Canvas.UP)
        {
            selectPrevious();
            onMove(main);
        }
        else if (keyCode == Canvas.DOWN)
        {
            selectNext();
            onMove(main);
        }
        else if (keyCode == Canvas.FIRE)
        {
            onFire(main);
        }
    }
    
    // Reset items
    public void clearItems()
    {
        // Only the vector is emptied; itemCount and selectedIndex keep their values, and
        // paintItems then draws nothing.
        items.removeAllElements();
    }
    
    // Handle a command
    public abstract void handleCommand(Command cmd, SiemensRallylet main);
}
