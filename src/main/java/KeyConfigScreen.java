/*
 * Drives the key-binding menu, whose behaviour depends on the game's screen state: 6 lists the
 * actions beside their current keys, 7 prompts for a key for the selected action, 8 reports a key
 * that cannot be bound, and 9 reports a key taken from another action. The constructor loads the
 * message lines for states 7, 8 and 9 from three localized resources. bindKey writes into
 * GameSettings.keyMap and picks the next state, while handleCommand and performOption move between
 * states and choose which soft commands to add. The screen can be left only with Back from state
 * 6, and only while no slot holds -999999; at that point the map is saved.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu items 0 to 5 map to keyMap slots of the same index, and the last item restores the default
 * keys.
 */
public final class KeyConfigScreen extends ScrollableMenuScreen {

    /**
     * Column headings drawn above the key list.
     */
    private String leftLabel = "";
    private String rightLabel = "";

    /**
     * Message lines for states 7, 8 and 9 respectively, one element per resource line.
     */
    private Vector keySelectedText = new Vector();
    private Vector keyPressedText = new Vector();
    private Vector keyUsedText = new Vector();

    /**
     * Set by clearItems; once true, paintItems draws nothing.
     */
    private boolean disposed = false;

    KeyConfigScreen(final Font font, final Object obj, final Image image) {
        super(font, obj, image);
        // Rows start below the header image, leaving one font line plus a margin for the column
        // headings.
        startX = GameConfig.canvas.getWidth() / 2;
        startY = background.getHeight() + 14 + this.font.getHeight();
        setPosition(defaultX, defaultY);
        setText(LocaleStrings.getString(14));
        addItem(LocaleStrings.getString(30));
        addItem(LocaleStrings.getString(31));
        addItem(LocaleStrings.getString(32));
        addItem(LocaleStrings.getString(33));
        addItem(LocaleStrings.getString(34));
        addItem(LocaleStrings.getString(35));
        addItem(LocaleStrings.getString(36));
        leftLabel = LocaleStrings.getString(28);
        rightLabel = LocaleStrings.getString(29);
        // The resource paths come from LocaleStrings.resolvePath for ids 40, 41 and 42, so the
        // messages follow the current language.
        String selectedFile = LocaleStrings.resolvePath(Integer.toString(40));
        String pressedFile = LocaleStrings.resolvePath(Integer.toString(41));
        String usedFile = LocaleStrings.resolvePath(Integer.toString(42));
        InputStream stream = null;
        int index = 0;
        // One pass per message file: the switch picks the stream, then every line read is appended
        // to the matching Vector. A read error only skips the rest of that file.
        while (index < 3) {
            switch (index) {
                case 0: {
                    stream = getClass().getResourceAsStream(selectedFile);
                    break;
                }
                case 1: {
                    stream = getClass().getResourceAsStream(pressedFile);
                    break;
                }
                case 2: {
                    stream = getClass().getResourceAsStream(usedFile);
                    break;
                }
            }
            final DataInputStream inStream = new DataInputStream(stream);
            try {
                final StringBuffer sb = new StringBuffer();
                while (Utf8Reader.readUtf8Line(inStream, sb) != -1) {
                    switch (index) {
                        case 0: {
                            keySelectedText.addElement(sb.toString());
                            // continue goes back to the read loop, not to the outer while.
                            continue;
                        }
                        case 1: {
                            keyPressedText.addElement(sb.toString());
                            continue;
                        }
                        case 2: {
                            keyUsedText.addElement(sb.toString());
                            continue;
                        }
                    }
                }
                inStream.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            ++index;
        }
        // Starts on the first item with four rows visible.
        this.resetState();
    }
    
    private void resetState() {
        this.selectedIndex = 0;
        this.visibleCount = 4;
    }
    
    /**
     * Restores the caller's font at the end so that later painting is unaffected.
     */
    public final void paintItems(final Graphics g) {
        if (this.disposed) {
            return;
        }
        final Font currentFont = g.getFont();
        g.setFont(this.font);
        // Rows span the clip width less four pixels on each side; the key column starts a sixth of
        // the width past the middle.
        final int rectWidth = g.getClipWidth() - 8;
        final int centerX = g.getClipWidth() >> 1;
        final int centerY = 79 + (background.getHeight() >> 1);
        final int textHeight = g.getFont().getHeight();
        final int columnWidth = g.getClipWidth() >> 1;
        final int keyColumnWidth = columnWidth >> 1;
        final int valueOffset = g.getClipWidth() / 6;
        switch (GameConfig.game.getScreenState()) {
            case 6: {
                // thirdY places the down arrow one arrow-image height above 287.
                final int thirdY = 287 - GameConfig.images[18].getHeight();
                // A highlighted arrow shows while its timer counts down by one per paint, then the
                // normal arrow returns.
                if (this.upArrowActive) {
                    g.drawImage(GameConfig.images[21], columnWidth, background.getHeight() + 4, Graphics.TOP | Graphics.HCENTER);
                    --this.upArrowTimer;
                    if (this.upArrowTimer == 0) {
                        this.upArrowActive = false;
                    }
                }
                else {
                    g.drawImage(GameConfig.images[19], columnWidth, background.getHeight() + 4, Graphics.TOP | Graphics.HCENTER);
                }
                if (this.downArrowActive) {
                    g.drawImage(GameConfig.images[20], columnWidth, thirdY - 4, Graphics.TOP | Graphics.HCENTER);
                    --this.downArrowTimer;
                    if (this.downArrowTimer == 0) {
                        this.downArrowActive = false;
                    }
                }
                else {
                    g.drawImage(GameConfig.images[18], columnWidth, thirdY - 4, Graphics.TOP | Graphics.HCENTER);
                }
                final int labelY = background.getHeight() + 10;
                g.setColor(-1);
                g.drawString(this.leftLabel, keyColumnWidth, labelY, Graphics.TOP | Graphics.HCENTER);
                g.drawString(this.rightLabel, columnWidth + keyColumnWidth, labelY, Graphics.TOP | Graphics.HCENTER);
                int renderY = 0;
                // Only rows from scrollOffset to scrollOffset + visibleCount - 1 are drawn. With a
                // 12-pixel font, scrollOffset 1 and k 3, the row sits at startY + 2 × 16 = startY
                // + 32.
                for (int k = this.scrollOffset; k < this.getItemCount(); ++k) {
                    if (k < this.scrollOffset + this.visibleCount) {
                        renderY = this.getStartY() + (k - this.scrollOffset) * (this.font.getHeight() + 4);
                        // The selected row gets a filled box and brighter text; other rows get an
                        // outlined box.
                        if (k == this.getSelectedIndex()) {
                            g.setStrokeStyle(Graphics.SOLID);
                            g.setColor(-16777216);
                            g.fillRoundRect(4, renderY - 1, rectWidth, this.font.getHeight() + 1, 3, 3);
                        }
                        else {
                            g.setStrokeStyle(Graphics.SOLID);
                            g.setColor(-14407046);
                            g.drawRoundRect(4, renderY - 1, rectWidth, this.font.getHeight() + 1, 3, 3);
                        }
                        if (k == this.getSelectedIndex()) {
                            g.setColor(-1);
                        }
                        else {
                            g.setColor(-3355393);
                        }
                        g.drawString((String)this.items.elementAt(k), 8, renderY, Graphics.TOP | Graphics.LEFT);
                        // The last item is the restore entry and has no key to show; for the other
                        // rows, an unbound slot (-999999) shows "?" in its own color.
                        if (k != this.itemCount - 1) {
                            final int keyCode = GameSettings.keyMap[k];
                            if (keyCode == -999999) {
                                g.setColor(-52429);
                                g.drawString("?", columnWidth + valueOffset, renderY, Graphics.TOP | Graphics.LEFT);
                            }
                            else {
                                g.drawString(GameConfig.canvas.getKeyName(keyCode), columnWidth + valueOffset, renderY, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                    }
                }
                break;
            }
            case 7: {
                final int lineCount = this.keySelectedText.size();
                // Centres the block: with three lines of 12 pixels, the lines start at centerY -
                // 12, and the selected item's name follows the last line at centerY + 24.
                int lineY = centerY - textHeight * (lineCount / 2);
                g.setColor(-3355393);
                for (int line = 0; line < lineCount; ++line) {
                    g.drawString((String)this.keySelectedText.elementAt(line), centerX, lineY, Graphics.TOP | Graphics.HCENTER);
                    lineY += textHeight;
                }
                g.drawString((String)this.items.elementAt(this.selectedIndex), centerX, lineY, Graphics.TOP | Graphics.HCENTER);
                break;
            }
            case 8: {
                final int lineCount = this.keyPressedText.size();
                int lineY = centerY - textHeight * (lineCount / 2);
                g.setColor(-3355393);
                for (int line = 0; line < lineCount; ++line) {
                    g.drawString((String)this.keyPressedText.elementAt(line), centerX, lineY, Graphics.TOP | Graphics.HCENTER);
                    lineY += textHeight;
                }
                break;
            }
            case 9: {
                final int lineCount = this.keyUsedText.size();
                // Uses a line step of five sixths of the font height, so a 12-pixel font steps 10
                // pixels.
                int lineY = centerY - (textHeight - textHeight / 6) * (lineCount / 2);
                g.setColor(-3355393);
                for (int line = 0; line < lineCount; ++line) {
                    g.drawString((String)this.keyUsedText.elementAt(line), centerX, lineY, Graphics.TOP | Graphics.HCENTER);
                    lineY += textHeight - textHeight / 6;
                }
                break;
            }
        }
        g.setFont(currentFont);
    }
    
    /**
     * Lets the superclass handle fire first, then acts as Select.
     */
    public final void onFire(final SiemensRallylet siemensRallylet) {
        super.onFire(siemensRallylet);
        this.performOption(siemensRallylet);
    }
    
    /**
     * In state 6, the last item restores the default keys and moves the selection back to the top,
     * and any other item moves to the prompt in state 7. States 7, 8 and 9 all return to the list.
     */
    private void performOption(final SiemensRallylet siemensRallylet) {
        siemensRallylet.updateCanvas();
        switch (siemensRallylet.getScreenState()) {
            case 6: {
                if (this.selectedIndex == this.itemCount - 1) {
                    GameSettings.restoreDefaultKeys();
                    this.resetState();
                    GameConfig.canvas.addCommand(GameConfig.cmdSelect);
                }
                else {
                    siemensRallylet.setCurrentScreen(7);
                }
                GameConfig.canvas.addCommand(GameConfig.cmdBack);
                break;
            }
            case 7: {
                siemensRallylet.setCurrentScreen(6);
                GameConfig.canvas.addCommand(GameConfig.cmdBack);
                GameConfig.canvas.addCommand(GameConfig.cmdSelect);
                break;
            }
            case 8:
            case 9: {
                siemensRallylet.setCurrentScreen(6);
                GameConfig.canvas.addCommand(GameConfig.cmdSelect);
                break;
            }
        }
    }
    
    /**
     * Receives the key pressed while prompting. A non-bindable key leaves the slot unchanged and
     * shows state 8. A key held by another slot is still taken for the selected slot and shows
     * state 9. Any other key sets the slot and returns to the list.
     */
    public final void bindKey(final int keyCode, final SiemensRallylet siemensRallylet) {
        if (!GameSettings.isBindableKey(keyCode)) {
            siemensRallylet.setCurrentScreen(8);
            siemensRallylet.updateCanvas();
            GameConfig.canvas.addCommand(GameConfig.cmdContinue);
            return;
        }
        if (GameSettings.isKeyBoundElsewhere(this.selectedIndex, keyCode)) {
            siemensRallylet.setCurrentScreen(9);
            siemensRallylet.updateCanvas();
            GameConfig.canvas.addCommand(GameConfig.cmdContinue);
            // The sweep below skips the selected slot, so this assignment survives it; moving
            // KEY_NUM4 to slot 2 leaves slot 0 at -999999.
            GameSettings.keyMap[this.selectedIndex] = keyCode;
            // Unbind the key from every other slot that held it
            int index = GameSettings.keyMap.length;
            while (--index >= 0) {
                if (index != this.selectedIndex && GameSettings.keyMap[index] == keyCode) {
                    GameSettings.keyMap[index] = -999999;
                }
            }
            // Back is not offered here, because another slot is now unbound.
            return;
        }
        siemensRallylet.setCurrentScreen(6);
        siemensRallylet.updateCanvas();
        GameSettings.keyMap[this.selectedIndex] = keyCode;
        // Back is offered only when no slot is unbound, so the screen cannot be left with a gap.
        if (allKeysBound()) {
            GameConfig.canvas.addCommand(GameConfig.cmdBack);
        }
        GameConfig.canvas.addCommand(GameConfig.cmdSelect);
    }
    
    /**
     * Checks all 13 slots, including action slots 8 to 12.
     */
    private static boolean allKeysBound() {
        int index = GameSettings.keyMap.length;
        while (--index >= 0) {
            if (GameSettings.keyMap[index] == -999999) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Select repeats the fire behaviour. Back and Continue return to the list, except that Back
     * from the list itself leaves the screen.
     */
    public final void handleCommand(final Command command, final SiemensRallylet siemensRallylet) {
        if (command == GameConfig.cmdSelect) {
            this.performOption(siemensRallylet);
            return;
        }
        if (command == GameConfig.cmdBack) {
            switch (siemensRallylet.getScreenState()) {
                case 6: {
                    // With any slot unbound, Back from the list does nothing. Otherwise the
                    // bindings are saved and applied before the options menu is shown and this
                    // screen's items are dropped.
                    if (allKeysBound()) {
                        GameSettings.saveKeyMap();
                        siemensRallylet.showOptions();
                        this.clearItems();
                        break;
                    }
                    break;
                }
                case 7: {
                    siemensRallylet.setCurrentScreen(6);
                    siemensRallylet.updateCanvas();
                    GameConfig.canvas.addCommand(GameConfig.cmdBack);
                    GameConfig.canvas.addCommand(GameConfig.cmdSelect);
                    break;
                }
                case 8:
                case 9: {
                    siemensRallylet.setCurrentScreen(6);
                    siemensRallylet.updateCanvas();
                    GameConfig.canvas.addCommand(GameConfig.cmdBack);
                    GameConfig.canvas.addCommand(GameConfig.cmdSelect);
                    break;
                }
            }
            return;
        }
        // Continue dismisses the state 8 or 9 message; Back is offered again only once every slot
        // is bound.
        if (command == GameConfig.cmdContinue) {
            siemensRallylet.setCurrentScreen(6);
            siemensRallylet.updateCanvas();
            if (allKeysBound()) {
                GameConfig.canvas.addCommand(GameConfig.cmdBack);
            }
            GameConfig.canvas.addCommand(GameConfig.cmdSelect);
        }
    }
    
    /**
     * Releases the message lines and marks the screen disposed, so later paints do nothing.
     */
    public final void clearItems() {
        super.clearItems();
        this.disposed = true;
        this.keySelectedText.removeAllElements();
        this.keyPressedText.removeAllElements();
        this.keyUsedText.removeAllElements();
        System.gc();
    }
}
