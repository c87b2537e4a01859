/*
 * Shows a text resource as lines under a header image and, when the text is taller than the
 * display area, scrolls it upward at a speed the player changes with Up and Down. The constructor
 * joins the resource lines into one buffer separated by '\r', with the game title and version
 * first when the screen state is 27. Each paintText call draws the lines in view, moves the text
 * up by scrollSpeed, and wraps it back to the bottom once it has scrolled past. onCommand leaves
 * the screen and empties the buffer.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollTextScreen {

    /**
     * True when the resource lines are taller than 287 pixels; only then does scroll change the
     * speed and the down arrow appear.
     */
    private final boolean scrollable;
    private StringBuffer text;
    /**
     * Y of the first line, reduced by scrollSpeed on each paint.
     */
    private int textTop;
    /**
     * Counts only the resource lines, not the title and version lines added in state 27.
     */
    private int lineCount;
    private int scrollSpeed;
    private Image headerImage;
    private String title;
    private int titleY;
    private int titleX;
    private Font textFont;
    private String gameTitle;
    private String versionText;
    
    public ScrollTextScreen(final String title, final String textPath, final Font textFont, final Image headerImage) {
        this.text = new StringBuffer();
        this.lineCount = 0;
        this.scrollSpeed = 0;
        this.headerImage = null;
        this.title = "";
        this.textFont = null;
        this.gameTitle = "Siemens 3D Rally";
        this.versionText = "Version " + GameConfig.game.getAppProperty("MIDlet-Version");
        this.headerImage = headerImage;
        this.textFont = textFont;
        this.title = title;
        this.titleX = MenuScreen.defaultX;
        this.titleY = MenuScreen.defaultY;
        final StringBuffer sb = new StringBuffer();
        if (GameConfig.game.getScreenState() == 27) {
            this.text.append(this.gameTitle + "\r");
            this.text.append(this.versionText + "\r");
        }
        final InputStream resourceAsStream = this.getClass().getResourceAsStream(textPath);
        final DataInputStream inStream = new DataInputStream(resourceAsStream);
        this.lineCount = 0;
        try {
            while (Utf8Reader.readUtf8Line(inStream, sb) != -1) {
                this.text.append(sb + "\r");
                ++this.lineCount;
            }
            inStream.close();
        }
        catch (EOFException ex) {}
        catch (IOException ex2) {
            ex2.printStackTrace();
        }
        // Starts two pixels below the header, so the header image must be non-null here. For
        // example, 25 lines of a 12-pixel font make 300 pixels, over 287, so that text is
        // scrollable.
        this.textTop = this.headerImage.getHeight() + 2;
        this.scrollable = (this.lineCount * this.textFont.getHeight() > 287);
    }
    
    public final void paintHeader(final Graphics g) {
        if (this.headerImage != null) {
            g.drawImage(this.headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        // Draws the title twice, first one pixel right and down in black as a shadow.
        if (this.title != "") {
            final Font currentFont = g.getFont();
            g.setFont(GameConfig.boldMonoSmallFontB);
            g.setColor(-16777216);
            g.drawString(this.title, this.titleX + 1, this.titleY + 1, Graphics.TOP | Graphics.LEFT);
            g.setColor(-1);
            g.drawString(this.title, this.titleX, this.titleY, Graphics.TOP | Graphics.LEFT);
            g.setFont(currentFont);
        }
    }
    
    public final void paintText(final Graphics g) {
        // Clips drawing to the band between the header and four pixels above 287.
        final int clipHeight = 287 - this.headerImage.getHeight() - 4;
        g.setClip(0, this.headerImage.getHeight(), GameConfig.canvas.getWidth(), clipHeight);
        int lineStart = 0;
        int lineIndex = 0;
        final Font currentFont = g.getFont();
        g.setFont(this.textFont);
        // Lines are separated by '\r'; drawing stops once the next line would pass the bottom
        while (true) {
            int lineEnd;
            for (lineEnd = lineStart; lineEnd < this.text.length() && this.text.charAt(lineEnd) != '\r'; lineEnd++) {}
            final int lineLength = lineEnd - lineStart;
            final int lineY = this.textTop + lineIndex * g.getFont().getHeight();
            // Empty lines and lines at or above y 0 are skipped but still take up a row.
            if (lineLength > 0 && lineY > 0) {
                final String string = this.text.toString();
                g.setColor(-16777216);
                g.drawSubstring(string, lineStart, lineLength, 5, lineY, Graphics.TOP | Graphics.LEFT);
                g.setColor(-52);
                g.drawSubstring(string, lineStart, lineLength, 4, lineY, Graphics.TOP | Graphics.LEFT);
            }
            // Moves past the line and its '\r'.
            lineStart += lineLength + 1;
            if (lineStart >= this.text.length() || lineY + (this.textFont.getHeight() << 1) > 287) {
                break;
            }
            lineIndex++;
        }
        g.setFont(currentFont);
        // With 10 lines of 12 pixels, minTop is -(10 - 2) × 12 = -96; once textTop drops below
        // that, the text restarts at 287 - 12 = 275.
        this.textTop -= this.scrollSpeed;
        int minTop;
        if (this.lineCount > 2) {
            minTop = -(this.lineCount - 2) * this.textFont.getHeight();
        }
        else {
            minTop = -this.lineCount * this.textFont.getHeight();
        }
        if (this.textTop < minTop) {
            this.textTop = 287 - this.textFont.getHeight();
        }
        // Resets the clip to the full 240 × 320 area before drawing the down arrow.
        g.setClip(0, 0, 240, 320);
        if (this.scrollable) {
            g.drawImage(GameConfig.images[18], g.getClipWidth() / 2, 293, Graphics.TOP | Graphics.HCENTER);
        }
    }
    
    public final void onCommand(final Command command, final SiemensRallylet siemensRallylet) {
        if (command == GameConfig.cmdContinue || command == GameConfig.cmdBack) {
            switch (siemensRallylet.getScreenState()) {
                case 27:
                case 28: {
                    // A savedScreen of -9090 leads to the main menu; any other value returns to
                    // the pause menu.
                    if (siemensRallylet.savedScreen == -9090) {
                        siemensRallylet.showMainMenu();
                        break;
                    }
                    siemensRallylet.returnToPauseMenu();
                    break;
                }
            }
            // The buffer is emptied for either command in every state.
            this.text.delete(0, this.text.length());
        }
    }
    
    /**
     * The speed never goes below zero, so the text only moves upward. Down raises it by 1 below 5,
     * by 2 below 10 and by 4 below 20, so it climbs 0, 1, 2, 3, 4, 5, 7, 9, 11, 15, 19, 23 and
     * stops at 23. Up lowers it by 4 above 20, by 2 above 10, and otherwise by 1.
     */
    public final void scroll(final int gameAction) {
        if (this.scrollable) {
            if (gameAction == Canvas.UP) {
                if (this.scrollSpeed > 20) {
                    this.scrollSpeed -= 4;
                }
                else if (this.scrollSpeed > 10) {
                    this.scrollSpeed -= 2;
                }
                else {
                    --this.scrollSpeed;
                    if (this.scrollSpeed < 0) {
                        this.scrollSpeed = 0;
                    }
                }
            }
            else if (gameAction == Canvas.DOWN) {
                if (this.scrollSpeed < 5) {
                    ++this.scrollSpeed;
                }
                else if (this.scrollSpeed < 10) {
                    this.scrollSpeed += 2;
                }
                else if (this.scrollSpeed < 20) {
                    this.scrollSpeed += 4;
                }
            }
        }
    }
}
