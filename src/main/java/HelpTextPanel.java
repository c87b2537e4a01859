/*
 * Loads a resource of UTF-8 lines once, draws them centred over a background under a shadowed
 * title, and on a command moves the game to the next screen. The constructor fills the line vector
 * through Utf8Reader, paint reads it on each repaint, and handleCommand picks the next screen from
 * the SiemensRallylet's current screen state and the command, then drops the lines. One class
 * serves many screen states, so the case in handleCommand, not the instance, decides what comes
 * next.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class HelpTextPanel {
    // Configuration
    private Image background = null;
    private String title = null;
    private int titleY, titleX;
    private Font font = null;
    /**
     * Only consulted in handleCommand, to choose between class select and stage select.
     */
    private Object owner = null;

    // State
    private Vector lines;
    /**
     * Zero means automatic: paint then puts X at half the clip width or derives Y from the
     * background height.
     */
    private int lineX = 0, lineY = 0;

    public HelpTextPanel(int x, int y, Font font, Object owner, Image background, String title, String textFileName) {
        this.font = font;
        this.owner = owner;
        this.background = background;
        this.title = title;
        this.titleX = MenuScreen.defaultX;
        this.titleY = MenuScreen.defaultY;

        lines = new Vector();
        lineX = x;
        lineY = y;

        // Load text
        InputStream istream = getClass().getResourceAsStream(textFileName);
        DataInputStream istr = new DataInputStream(istream);
        try {
            // Read each line
            StringBuffer line = new StringBuffer();
            // Each line is stored with a carriage return appended, and reading stops when
            // readUtf8Line returns -1. On an IOException the trace is printed and the lines read
            // so far are kept.
            while (Utf8Reader.readUtf8Line(istr, line) != -1) {
                String string = line.toString() + "\r";
                // Add line
                lines.addElement(string);
            }

            istr.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }

    public final void paint(Graphics g) {
        // Draw background image
        if (background != null)
            g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

        // A zero-length title skips the heading; title must not be null.
        if (title.length() > 0) {
            Font lastFontItem = g.getFont();
            g.setFont(GameConfig.boldMonoSmallFontAlt);

            g.setColor(0x00000000);
            g.drawString(title, titleX + 1, titleY + 1, Graphics.TOP | Graphics.LEFT);

            g.setColor(0x00ffffff);
            g.drawString(title, titleX, titleY, Graphics.TOP | Graphics.LEFT);

            g.setFont(lastFontItem);
        }

        // Draw menu text
        int numLines = (lines == null ? 0 : lines.size());
        if (numLines > 0) {
           // Set font
           Font lastFontItem = g.getFont();
           g.setFont(font);

           // Get line height
           int lineHeight = font.getHeight();
           int lineCount = numLines;
           
           // Set text coords (centered or custom)
           int X = (lineX == 0 ? g.getClipWidth() / 2 : lineX);
           // With lineY 0 the block is centred around 79 plus half the background height, so
           // background must then be non-null. Example: background 100 high and 4 lines of 12 give
           // 79 + 50 - 24 = 105.
           int startY = (lineY == 0
                ? 79 + (background.getHeight() / 2) - (lineCount * lineHeight) / 2
                : lineY);

           // Draw each line of text
           int y;
           // Every black copy is drawn one pixel to the right first, then all white copies on top,
           // so each line gets a shadow.
           g.setColor(0x00000000);
           for (int i = 0; i < lineCount; i++) {
              y = startY + (i * lineHeight);
              g.drawString((String) lines.elementAt(i), X + 1, y, Graphics.HCENTER | Graphics.TOP);
           }
           g.setColor(0x00ffffff);
           for (int i = 0; i < lineCount; i++) {
              y = startY + (i * lineHeight);
              g.drawString((String) lines.elementAt(i), X, y, Graphics.HCENTER | Graphics.TOP);
           }

           // Reset font
           g.setFont(lastFontItem);
        }
    }

    /*
     * Handle a command for the current screen state and release the text
     */
    public final void handleCommand(Command cmd, SiemensRallylet main) {
        switch (main.getScreenState()) {
            case 30: {
                if (cmd == GameConfig.cmdYes)
                    main.exitGame();
                else
                    main.showMainMenu();
                break;
            }
            case 31: {
                if (owner instanceof ModeSelectScreen)
                    main.showClassSelect();
                else
                    main.showStageSelect();
                break;
            }
            case 32: {
                if (cmd == GameConfig.cmdContinue) {
                    HighScores.resetAll();
                    main.showNamePrompt();
                } else main.showChampionshipMenu();
                break;
            }
            case 33: {
                main.showChampionshipMenu();
                break;
            }
            case 34: {
                if (cmd == GameConfig.cmdContinue)
                    main.showRacePrompt();
                else main.showChampionshipMenu();
                break;
            }
            case 35:
            case 37: {
               if (cmd == GameConfig.cmdContinue)
                  main.showResultsScreen();
               else
                  main.showChampionshipMenu();
                break;
            }
            case 36: {
                if (cmd == GameConfig.cmdContinue)
                    main.showRetryPrompt();
                else main.showChampionshipMenu();
                break;
            }
            case 38: {
               main.showNameEntry(this);
               break;
            }
            case 39: {
               main.showChampionshipStartPanel();
               break;
            }
            case 40: {
                if (cmd == GameConfig.cmdYes)
                    main.returnToResultsScreen();
                else
                    main.showChampionshipMenu();
                break;
            }
            case 41: {
                main.showChampionshipMenu();
                break;
            }
            // Chooses the high-score mode from the championship class, loads scores only in the
            // second branch, and sets GameConfig.state before continuing the championship.
            case 42: {
               if (GameConfig.championshipClass == 1)
                  HighScores.setGameMode(10);
               else
               {
                  HighScores.setGameMode(20);
                  HighScores.load();
               }
               
               GameConfig.state = 1;
               main.continueChampionship();
               break;
           }
           case 43: {
               main.showGearboxMenu();
               break;
           }
        }
        
        // Runs after every case; lines is null afterwards, so this panel takes one command and
        // later paints show no body text.
        lines.removeAllElements();
        lines = null;
    }
}
