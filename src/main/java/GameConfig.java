import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.World;
import javax.microedition.media.Player;

// The class holds shared configuration values and state
// for the application.
public final class GameConfig
{


    public static int count;
    // The seconds of one race frame, and the race frames per second.
    public static float frameSeconds;
    /**
     * These two are set separately; they agree only when one is the reciprocal of the other, for
     * instance 0.05 seconds and 20 frames.
     */
    public static float framesPerSecond;

    // The game's 3d world.
    public static World world=null;
    // The path to game contents.
    public static String contentPath="/content/";
    // The path to image contents.
    public static String imagePath="/content/images/";
    // The path to language resources.
    public static String langPath="/lang/";

    // A reference to the game's display.
    public static Display display=null;
    // A reference to the game itself.
    public static SiemensRallylet game=null;
    // A reference to the game's canvas.
    public static Canvas canvas=null;

    // Flag for a time trial (else a championship).
    public static boolean timeTrial=false;
    // The current level.
    public static int level=0;
    // Array of levels.
    public static int[] levelData=null;
    // The number of levels.
    public static int levelCount=0;
    // Scores for each level.
    public static int[] scores=null;

    // Command for starting the game.
    public static Command cmdStart=null;
    // Command for the options menu.
    public static Command cmdOptions=null;
    // Command for the back command (to navigate back one menu step).
    public static Command cmdBack=null;
    // Command for selecting the highlighted item.
    public static Command cmdSelect=null;
    // Command to continue to the next discrete stage in the game.
    public static Command cmdContinue=null;
    // Command for the information on a locked item.
    public static Command cmdInfo=null;
    // Command to pause the game.
    public static Command cmdPause=null;
    // Command to resume the game from pause.
    public static Command cmdResume=null;
    // Command to answer yes.
    public static Command cmdYes=null;
    // Command to open the menu.
    public static Command cmdMenu=null;
    // Command to retry the current level.
    public static Command cmdRetry=null;
    // Command to quit the game.
    public static Command cmdQuit=null;

    // Reference to the music player.
    public static Player musicPlayer=null;
    // Reference to the sound effects player.
    public static Player sfxPlayer=null;
    // Reference to the sound player.
    public static Player soundPlayer=null;

    // Flag to switch audio on/off.
    public static boolean soundOn=false;

    // The current state.
    public static int state=0;
    // The class of the championship (1 or 2).
    public static int championshipClass=1;
    // The currently selected menu item.
    public static int selectedTrack = 0;

    // The aspect ratio of the race camera.
    public static float aspectRatio=1.0f;

    // The main animation for menu items.
    public static AnimationController mainAnimation=null;
    // The secondary animation for menu items.
    public static AnimationController secondaryAnimation=null;


    /**
     * Fonts are requested once, when the class loads; Font.getFont returns the closest font the
     * device offers.
     */
    public static final Font boldSmallFont =Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static final Font boldLargeFont =Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public static final Font boldMonoLargeFont =Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public static final Font boldMonoSmallFont =Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);

    public static final Font plainSmallFont =Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Same face, style and size as plainSmallFont.
     */
    public static final Font plainSmallFontAlt =Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Same request as boldSmallFont.
     */
    public static final Font boldSmallFontA =Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * Same request as boldMonoSmallFont.
     */
    public static final Font boldMonoSmallFontAlt =Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);

    /**
     * Same request as boldSmallFont.
     */
    public static final Font boldSmallFontB =Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * Same request as boldMonoSmallFont.
     */
    public static final Font boldMonoSmallFontB =Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);

    /**
     * Seven fixed values; valid indexes are 0 to 6, any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] tableValues={381697248, 654613363, 456559674, 579750937, 531422100, 504888511, 489216463};

    // The images that are loaded.
    public static Image[] images=new Image[28];

}
