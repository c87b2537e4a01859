/*
 * Sets up the localized soft-key commands, settings, best-time store, sounds and images on first
 * start, then runs every screen through one state number and one current screen object drawn on
 * the shared canvas. Navigation goes through show(), which sets the state, the screen and the soft
 * keys together; commandAction and handleKeys pass commands and key presses to the current screen
 * by its type. A race runs on its own thread in runRace, which ticks every 40 ms while the world
 * exists and the state is not finished, and advances the clock only in the race state. renderFrame
 * paints the current screen, the loading text or the 3D race with its HUD, and afterRace sends a
 * finished race either to the championship panels or to best-time entry.
 */
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.midlet.MIDlet;

// The MIDlet: starts the game, shows its screens, passes them the keys
// and commands, and runs the race.
public final class SiemensRallylet extends MIDlet implements CommandListener
{
    // Key flags, set and cleared by the canvas.
    public static boolean leftKeyHeld, rightKeyHeld, upKeyHeld, downKeyHeld;
    public static boolean lookLeftKeyHeld, lookRightKeyHeld, brakeKeyHeld, pauseKeyHeld;
    /**
     * The action flags are alternatives to the matching keys in raceFrame, and the fire action
     * also brakes.
     */
    public static boolean upActionHeld, downActionHeld, fireActionHeld;
    public static boolean leftActionHeld, rightActionHeld;

    // Flag to draw the loading screen.
    public static boolean drawBackground = false;
    // Flag set by the start task.
    private static boolean quitting = false;

    // The race states: loading, racing and finished.
    private static final int STATE_LOADING = 45;
    /**
     * commandAction treats every state from 45 up to, but not including, 50 as a race in progress,
     * so the quit key pauses only in that range.
     */
    private static final int STATE_RACE = 46;
    private static final int STATE_FINISHED = 50;
    // The state of the menus that read no state.
    private static final int STATE_MENU = 1;
    // Milliseconds per race frame.
    private static final int FRAME_TIME = 40;

    // The image files for GameConfig.images, by index.
    private static final int[] imageIndices = { 18, 19, 20, 21, 23, 24, 27 };
    /**
     * This array runs parallel to imageIndices and has the same length, 7: startApp loads
     * imageNames[i] into images[imageIndices[i]], so "tick" goes into slot 27.
     */
    private static final String[] imageNames = { "arrow_down", "arrow_up", "arrow_down_on", "arrow_up_on", "item", "item_on", "tick" };
    // Pace notes for the corner codes 0-7.
    private static final String[] paceNotes = { "L45", "R45", "L90", "R90", "L135", "R135", "L180", "R180" };

    // The current screen state, and the race state kept while paused (-9090: none).
    private int screenState = 0;
    /**
     * restoreSavedScreen shows this state again, and runRace turns a saved 45 into 46 when the
     * race was paused while it was still loading.
     */
    public int savedScreen = -9090;
    // The current screen: a MenuScreen, HelpTextPanel or ScrollTextScreen.
    Object screen = null;
    // The menu the race was chosen from, owner of the pre-race menu.
    private Object raceOwner = null;

    private GameCanvas gameCanvas = null;
    private Timer timer = null;
    private TimerTask animationTask = null;
    /**
     * renderFrame fills the background while this is set and then clears it.
     */
    private boolean screenDirty = true;

    // The last key and the latches that the canvas re-arms on release.
    private int lastKeyCode = 0;
    /**
     * handleKeys acts only when a key is pending and menuReady is set, and it clears menuReady
     * itself, so each press gives a single action until the canvas re-arms the latch.
     */
    private boolean keyPending = false;
    private boolean actionReady = true, boostReady = true, gearChangeReady = true, menuReady = true;

    // The race thread.
    public UpdateThread raceThread = null;
    // The game's sounds.
    public SoundManager sound = null;
    // The game's display.
    public Display display = null;
    // The header image of the screens.
    private Image background = null;

    // The race, its clock, checkpoint splits and gear.
    private RaceScene race = null;
    /**
     * TrackStage.init runs only at the first race and is skipped for every later one.
     */
    private boolean stageReady = false;
    /**
     * Package-private so that tests can set a finish time directly; counts milliseconds of the
     * race state only.
     */
    int raceElapsed = 0;
    /**
     * lapTimes holds the race time at each of the first three checkpoints, checkpoint counts the
     * checkpoints passed, splitShownUntil is the race time until which the split stays on screen,
     * and gear is an index from 0 to 6 into shiftGear's speed levels.
     */
    private int[] lapTimes = new int[3];
    private int checkpoint = 0;
    private int splitShownUntil = 0;
    private int gear = 0;

    public final void startApp()
    {
        // startApp is called again when the MIDlet resumes, and the existing canvas makes those
        // later calls return at once, so the setup runs only once.
        if (gameCanvas != null)
            return;
        GameConfig.game = this;
        display = GameConfig.display = Display.getDisplay(this);
        LocaleStrings.load(this, GameConfig.langPath);

        // Each label comes from the locale string table by index, so LocaleStrings must be loaded
        // first.
        GameConfig.cmdStart = new Command(LocaleStrings.getString(0), Command.SCREEN, 1);
        GameConfig.cmdOptions = new Command(LocaleStrings.getString(8), Command.SCREEN, 1);
        GameConfig.cmdBack = new Command(LocaleStrings.getString(2), Command.BACK, 1);
        GameConfig.cmdSelect = new Command(LocaleStrings.getString(1), Command.OK, 1);
        GameConfig.cmdContinue = new Command(LocaleStrings.getString(3), Command.OK, 1);
        GameConfig.cmdInfo = new Command(LocaleStrings.getString(5), Command.HELP, 1);
        GameConfig.cmdPause = new Command(LocaleStrings.getString(168), Command.STOP, 1);
        GameConfig.cmdResume = new Command(LocaleStrings.getString(167), Command.SCREEN, 1);
        GameConfig.cmdYes = new Command(LocaleStrings.getString(4), Command.OK, 1);
        GameConfig.cmdMenu = new Command(LocaleStrings.getString(13), Command.SCREEN, 1);
        GameConfig.cmdRetry = new Command(LocaleStrings.getString(19), Command.SCREEN, 1);
        GameConfig.cmdQuit = new Command(LocaleStrings.getString(12), Command.EXIT, 1);

        GameConfig.canvas = gameCanvas = new GameCanvas(this, this);
        GameSettings.initKeyMap();
        // When the first openStore call fails, the store is opened again with true and the
        // settings are reset, so a first run starts from the defaults.
        if (GameSettings.openStore(false))
        {
            GameSettings.loadSettings();
        }
        else
        {
            GameSettings.openStore(true);
            GameSettings.resetSettings();
        }
        if (HighScores.openStore(true))
            HighScores.readRecords();

        // The sound manager must exist before the music starts and before pauseApp or a race uses
        // it.
        sound = new SoundManager();
        if (GameSettings.soundEnabled)
            sound.playMusic(1);

        // An IOException stops the loading of any later image in the list, but startup still goes
        // on.
        try
        {
            background = Image.createImage(GameConfig.imagePath + "header.png");
            for (int i = 0; i < imageIndices.length; i++)
                GameConfig.images[imageIndices[i]] = Image.createImage(GameConfig.imagePath + imageNames[i] + ".png");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        timer = new Timer();
        // A steady repaint beside the canvas's chained one: the emulator's timer
        // can miss a task that is scheduled while another one runs.
        timer.schedule(new RepaintTask(this), FRAME_TIME, FRAME_TIME);
        // The main menu is set up before the canvas becomes the current displayable, so the first
        // paint already shows it.
        showMainMenu();
        display.setCurrent(gameCanvas);
    }

    public final void pauseApp()
    {
        sound.stopAll();
    }

    public final void destroyApp(boolean unconditional)
    {
        // Clearing the world ends runRace's loop on its next check.
        GameConfig.world = null;
        if (timer != null)
            timer.cancel();
        timer = null;
        if (sound != null)
            sound.close();
    }

    public final void exitGame()
    {
        GameUtil.exitApp();
    }

    // Accessors for the canvas and the timer tasks

    static int readScreenState(SiemensRallylet game)
    {
        return game.screenState;
    }

    static TimerTask getAnimationTask(SiemensRallylet game)
    {
        return game.animationTask;
    }

    static void setAnimationTask(SiemensRallylet game, TimerTask task)
    {
        game.animationTask = task;
    }

    static Timer getTimer(SiemensRallylet game)
    {
        return game.timer;
    }

    static void markScreenDirty(SiemensRallylet game, boolean dirty)
    {
        game.screenDirty = dirty;
    }

    static void setLastKeyCode(SiemensRallylet game, int keyCode)
    {
        game.lastKeyCode = keyCode;
    }

    // A press goes to the current screen at once, so that a short tap is not lost
    static void setKeyPending(SiemensRallylet game, boolean pending)
    {
        game.keyPending = pending;
        if (pending)
            game.handleKeys();
    }

    static void setActionReady(SiemensRallylet game, boolean ready)
    {
        game.actionReady = ready;
    }

    static void setBoostReady(SiemensRallylet game, boolean ready)
    {
        game.boostReady = ready;
    }

    static void setGearChangeReady(SiemensRallylet game, boolean ready)
    {
        game.gearChangeReady = ready;
    }

    static void setMenuReady(SiemensRallylet game, boolean ready)
    {
        game.menuReady = ready;
    }

    static GameCanvas getGameCanvas(SiemensRallylet game)
    {
        return game.gameCanvas;
    }

    static void setQuitting(boolean value)
    {
        quitting = value;
    }

    public final int getScreenState()
    {
        return screenState;
    }

    // Sets the state; loading the race leaves the menus
    public final void setCurrentScreen(int state)
    {
        // show clears the screen so that renderFrame draws the loading text, and it leaves only
        // the quit key; any other state just changes the number and keeps the screen and the soft
        // keys.
        if (state == STATE_LOADING)
            show(state, null, GameConfig.cmdQuit, null);
        else
            screenState = state;
    }

    public final Canvas getCanvas()
    {
        return gameCanvas;
    }

    // Clears the soft keys and repaints; the caller adds the keys again
    public final void updateCanvas()
    {
        gameCanvas.removeGameCommands();
        gameCanvas.repaint();
    }

    // Shows a screen in a state with its soft keys
    private void show(int state, Object next, Command left, Command right)
    {
        // State and screen change before the repaint that updateCanvas asks for; a null soft key
        // adds nothing.
        screenState = state;
        screen = next;
        updateCanvas();
        if (left != null)
            gameCanvas.addCommand(left);
        if (right != null)
            gameCanvas.addCommand(right);
    }

    private void showMenu(MenuScreen menu)
    {
        show(STATE_MENU, menu, GameConfig.cmdBack, GameConfig.cmdSelect);
    }

    // Shows a text panel; its text is the file numbered 100 + state
    private void showPanel(int state, String title, Object owner, Command left, Command right)
    {
        // The text file name comes from the state, so state 34 reads the file "134".
        show(state, new HelpTextPanel(0, 0, GameConfig.plainSmallFont, owner, background, title,
                LocaleStrings.resolvePath(Integer.toString(100 + state))), left, right);
    }

    // Shows a table: best times (20), race times (21), points (22) or standings (23)
    private void showTable(int state)
    {
        screenState = state;
        // A table gets only Continue on the right soft key and has no Back.
        show(state, new SlotSelectScreen(GameConfig.boldSmallFont, null, background), null, GameConfig.cmdContinue);
    }

    // Shows Help (28) or About (27)
    private void showText(int state, int title)
    {
        screenState = state;
        // Help, for example, is state 28 with title string 10 and reads the file "128".
        show(state, new ScrollTextScreen(LocaleStrings.getString(title), LocaleStrings.resolvePath(Integer.toString(100 + state)),
                GameConfig.plainSmallFont, background), null, GameConfig.cmdContinue);
    }

    // Main menu and its items

    public final void showMainMenu()
    {
        // Resetting savedScreen means no paused race is remembered once the main menu shows.
        savedScreen = -9090;
        show(STATE_MENU, new MainMenu2(GameConfig.boldSmallFont, null, background), null, GameConfig.cmdSelect);
    }

    public final void showClassSelect()
    {
        ModeSelectScreen menu = new ModeSelectScreen(GameConfig.boldSmallFont, null, background);
        // showGearboxMenu later passes this menu as the owner of the pre-race menu.
        raceOwner = menu;
        showMenu(menu);
    }

    public final void showStageSelect()
    {
        showMenu(new ResumeMenuScreen(GameConfig.boldSmallFont, null, background));
    }

    public final void showChampionshipMenu()
    {
        OptionMenu menu = new OptionMenu(GameConfig.boldSmallFont, null, background);
        // As in showClassSelect, the championship menu becomes the owner of the pre-race menu.
        raceOwner = menu;
        showMenu(menu);
    }

    public final void showOptions()
    {
        showMenu(new OptionsScreen(GameConfig.boldSmallFont, null, background));
    }

    public final void showBestTimes()
    {
        showTable(20);
    }

    public final void showAbout()
    {
        showText(27, 18);
    }

    public final void showHelp()
    {
        showText(28, 10);
    }

    public final void showExitPanel()
    {
        showPanel(30, LocaleStrings.getString(11), null, GameConfig.cmdBack, GameConfig.cmdYes);
    }

    // Options

    public final void showControls()
    {
        // This uses state 6, not 7, because in state 7 handleKeys hands the raw key code to
        // bindKey instead of a game action.
        show(6, new KeyConfigScreen(GameConfig.boldSmallFont, null, background), GameConfig.cmdBack, GameConfig.cmdSelect);
    }

    public final void showSoundSwitch()
    {
        showMenu(new MusicToggleMenu(GameConfig.boldSmallFont, null, background));
    }

    public final void showMusicSwitch()
    {
        showMenu(new SoundToggleScreen(GameConfig.boldSmallFont, null, background));
    }

    public final void showVibrationSwitch()
    {
        showMenu(new SoundToggleMenu(GameConfig.boldSmallFont, null, background));
    }

    // Pause menu

    public final void showPauseMenu()
    {
        showMenu(new ExitMenu(GameConfig.boldSmallFont, null, background));
    }

    public final void returnToPauseMenu()
    {
        showPauseMenu();
    }

    public final void restoreSavedScreen()
    {
        // The saved race state comes back with no screen object and only the quit key, so
        // renderFrame draws the race again.
        show(savedScreen, null, GameConfig.cmdQuit, null);
    }

    // Practice and championship panels

    public final void showLockedPanel(Object owner)
    {
        showPanel(31, LocaleStrings.getString(51), owner, GameConfig.cmdBack, null);
    }

    public final void showNewChampionshipPanel(Object owner)
    {
        showPanel(32, LocaleStrings.getString(86), owner, GameConfig.cmdBack, GameConfig.cmdContinue);
    }

    public final void showNamePrompt()
    {
        showPanel(38, LocaleStrings.getString(86), null, null, GameConfig.cmdContinue);
    }

    public final void showNameEntry(HelpTextPanel panel)
    {
        // The form replaces the canvas as the current displayable until it hands control back.
        display.setCurrent(new NameEntryForm(panel));
    }

    public final void showClassTwoPanel()
    {
        showPanel(39, LocaleStrings.getString(7), null, null, GameConfig.cmdContinue);
    }

    public final void showChampionshipStartPanel()
    {
        showPanel(42, LocaleStrings.getString(7), null, null, GameConfig.cmdContinue);
    }

    public final void continueChampionship()
    {
        HighScores.openMode();
    }

    // The briefing of a championship stage, or the instructions before a practice race
    public final void showInstructions()
    {
        // A time trial skips the stage briefing and goes straight to the race prompt.
        if (GameConfig.timeTrial)
        {
            showRacePrompt();
            return;
        }
        // The briefing title joins strings state + 20 and state + 1000, so stage 2 uses strings 22
        // and 1002.
        GameConfig.selectedTrack = GameConfig.state;
        showPanel(34, LocaleStrings.getString(GameConfig.state + 20) + " " + LocaleStrings.getString(GameConfig.state + 1000),
                null, GameConfig.cmdBack, GameConfig.cmdContinue);
    }

    public final void showRacePrompt()
    {
        showPanel(43, LocaleStrings.getString(14), null, null, GameConfig.cmdContinue);
    }

    public final void showGearboxMenu()
    {
        showMenu(new MainMenu(GameConfig.boldSmallFont, raceOwner, background));
    }

    public final void showRetryPrompt()
    {
        // A retry goes back through the same briefing or prompt as a first start.
        showInstructions();
    }

    public final void showResultsScreen()
    {
        showTable(21);
    }

    public final void returnToResultsScreen()
    {
        showResultsScreen();
    }

    public final void showRacePoints()
    {
        showTable(22);
    }

    public final void showStandings()
    {
        showTable(23);
    }

    // Shows the won-championship panel (62 or 63)
    public final void showChampionshipWon(int state)
    {
        // In state 62 or 63, any command in commandAction returns to the main menu.
        showPanel(state, LocaleStrings.getString(7), null, null, GameConfig.cmdContinue);
    }

    // Commands and keys

    public final void commandAction(Command c, Displayable d)
    {
        // The quit check comes first: in a race it saves the state and pauses, and in any other
        // state the quit command does nothing here.
        if (c == GameConfig.cmdQuit)
        {
            if (screenState >= STATE_LOADING && screenState < STATE_FINISHED)
            {
                savedScreen = screenState;
                showPauseMenu();
            }
        }
        else if (screenState == STATE_FINISHED)
        {
            // Any command on the finished screen, Continue included, moves on to afterRace.
            afterRace();
        }
        else if (screenState == 62 || screenState == 63)
        {
            showMainMenu();
        }
        else if (screen instanceof MenuScreen)
        {
            ((MenuScreen) screen).handleCommand(c, this);
        }
        else if (screen instanceof HelpTextPanel)
        {
            ((HelpTextPanel) screen).handleCommand(c, this);
        }
        else if (screen instanceof ScrollTextScreen)
        {
            ((ScrollTextScreen) screen).onCommand(c, this);
        }
    }

    // Passes one game action per key press to the current screen
    private void handleKeys()
    {
        // A key that arrives with no screen, or before the canvas re-arms menuReady, is dropped.
        if (!keyPending || !menuReady || screen == null)
            return;
        menuReady = false;
        if (screenState == 7)
        {
            ((KeyConfigScreen) screen).bindKey(lastKeyCode, this);
            return;
        }
        // Screens other than key configuration get the portable game action, not the raw key code.
        int action = gameCanvas.getGameAction(lastKeyCode);
        if (screen instanceof MenuScreen)
            ((MenuScreen) screen).handleKey(action, this);
        else if (screen instanceof ScrollTextScreen)
            ((ScrollTextScreen) screen).scroll(action);
    }

    public final void renderFrame(Graphics g)
    {
        Object current = screen;
        // The fill covers a fixed 240 by 320 area; during a race with no screen it is skipped,
        // because the 3D render covers the view.
        if (screenDirty || current != null || screenState == STATE_LOADING)
        {
            g.setColor(0x00102040);
            g.fillRect(0, 0, 240, 320);
            screenDirty = false;
        }
        if (current instanceof MenuScreen)
        {
            MenuScreen menu = (MenuScreen) current;
            menu.paintText(g);
            menu.paintItems(g);
            if (menu instanceof ModeSelectScreen)
                ((ModeSelectScreen) menu).paintBlinkHint(g);
            else if (menu instanceof ResumeMenuScreen)
                ((ResumeMenuScreen) menu).paintBlinkHint(g);
        }
        else if (current instanceof HelpTextPanel)
        {
            ((HelpTextPanel) current).paint(g);
        }
        else if (current instanceof ScrollTextScreen)
        {
            ((ScrollTextScreen) current).paintHeader(g);
            ((ScrollTextScreen) current).paintText(g);
        }
        else if (screenState == STATE_LOADING)
        {
            if (drawBackground)
                g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setFont(GameConfig.boldLargeFont);
            g.setColor(0x00ffffff);
            // x 120 and y 160 put the loading text at the center of the 240 by 320 area.
            g.drawString(LocaleStrings.getString(56), 120, 160, Graphics.TOP | Graphics.HCENTER);
        }
        else if (race != null && (screenState == STATE_RACE || screenState == STATE_FINISHED))
        {
            renderRace(g, race);
        }
    }

    // The race view and its HUD
    private void renderRace(Graphics g, RaceScene rs)
    {
        Graphics3D g3d = Graphics3D.getInstance();
        // The target is released in finally, so an exception in render does not leave the Graphics
        // bound.
        g3d.bindTarget(g);
        try
        {
            g3d.render(GameConfig.world);
        }
        finally
        {
            g3d.releaseTarget();
        }
        g.setFont(GameConfig.boldMonoSmallFont);
        g.setColor(0x00ffffff);
        // Only the first 8 characters are drawn; 90000 ms shows as "01:30:00" and 1000 ms as
        // "00:01:00".
        g.drawChars(GameUtil.formatTime(raceElapsed), 0, 8, 4, 4, Graphics.TOP | Graphics.LEFT);
        g.drawString(rs.getDisplaySpeed() + " km/h", 236, 4, Graphics.TOP | Graphics.RIGHT);
        g.drawString(Integer.toString(rs.speedLevel), 236, 20, Graphics.TOP | Graphics.RIGHT);
        int corner = rs.getCornerCode();
        // Code 8 shows string 57, codes 0 to 7 show their pace note, and any other code shows
        // nothing.
        if (corner == 8)
            g.drawString(LocaleStrings.getString(57), 120, 40, Graphics.TOP | Graphics.HCENTER);
        else if (corner >= 0 && corner < paceNotes.length)
            g.drawString(paceNotes[corner], 120, 40, Graphics.TOP | Graphics.HCENTER);
        // The split shows for 2 seconds after a checkpoint, and only for the first three, because
        // checkpoint can count past the length of lapTimes.
        if (raceElapsed < splitShownUntil && checkpoint > 0 && checkpoint <= lapTimes.length)
        {
            // The split is the player's time minus the reference: 61000 against 60000 gives 1000,
            // drawn as "+" with the formatted 1000, and a split of zero is drawn with "-".
            int split = lapTimes[checkpoint - 1] - TrackStage.checkTimes[checkpoint - 1];
            String sign = split > 0 ? "+" : "-";
            g.drawString(sign + new String(GameUtil.formatTime(split > 0 ? split : -split)), 120, 60, Graphics.TOP | Graphics.HCENTER);
        }
    }

    // The race

    // Runs on the race thread: loads the stage, then runs the race until it
    // finishes or the world is dropped, with the automatic gearbox or not.
    public final void runRace(boolean automatic)
    {
        // A time trial takes its class from GameConfig.state; a championship race uses the
        // championship class.
        int carClass = GameConfig.timeTrial ? GameConfig.state : GameConfig.championshipClass;
        if (!stageReady)
        {
            TrackStage.init();
            stageReady = true;
        }
        TrackStage.loadRaceStage(GameConfig.selectedTrack, carClass);
        TrackStage.loadTimes(carClass);
        race = new RaceScene();
        // At 40 ms per frame this gives 0.04 s per frame and 25 frames per second.
        GameConfig.frameSeconds = FRAME_TIME / 1000.0f;
        GameConfig.framesPerSecond = 1000.0f / FRAME_TIME;
        race.turnScale = 1;
        if (automatic)
        {
            race.setDifficulty(false);
            race.enableAuto();
        }
        TrackStage.showCar();
        // Clock, checkpoints, gear and splits start fresh for each race.
        raceElapsed = 0;
        checkpoint = 0;
        gear = 0;
        lapTimes = new int[3];
        drawBackground = false;

        // If loading is still on screen, the race state takes over. If the player paused during
        // loading, the saved state becomes the race, so resuming shows it. Otherwise the player
        // has left, and a null world ends the loop before it starts.
        if (screenState == STATE_LOADING)
            show(STATE_RACE, null, GameConfig.cmdQuit, null);
        else if (savedScreen == STATE_LOADING)
            savedScreen = STATE_RACE;
        else
            GameConfig.world = null;

        // The clock adds real elapsed time rather than a fixed 40 ms per frame, and only in state
        // 46, so time spent in the pause menu, which is state 1, is not counted.
        long last = System.currentTimeMillis();
        while (GameConfig.world != null && screenState != STATE_FINISHED)
        {
            long now = System.currentTimeMillis();
            if (screenState == STATE_RACE)
            {
                raceElapsed += (int) (now - last);
                raceFrame(race);
            }
            // last moves on even while paused, so resuming does not add the paused time to the
            // clock.
            last = now;
            try
            {
                Thread.sleep(FRAME_TIME);
            }
            catch (InterruptedException e)
            {
                // An interrupt ends the loop and the method at once.
                return;
            }
        }
        raceThread = null;
    }

    // One race frame: the keys drive the car, then the scene moves on
    private void raceFrame(RaceScene rs)
    {
        if (leftKeyHeld || leftActionHeld)
            rs.steer(1);
        if (rightKeyHeld || rightActionHeld)
            rs.steer(-1);
        // A shift needs the gear latch, which shiftGear clears, so holding the key changes only
        // one gear until the canvas re-arms it.
        if ((upKeyHeld || upActionHeld) && gearChangeReady)
            shiftGear(rs, 1);
        if ((downKeyHeld || downActionHeld) && gearChangeReady)
            shiftGear(rs, -1);
        if (lookLeftKeyHeld)
            rs.lookLeft();
        if (lookRightKeyHeld)
            rs.lookRight();
        if (brakeKeyHeld || fireActionHeld)
            rs.applyBrake();
        rs.update();
        if (rs.hasPassedCheckpoint())
        {
            // Only the first three checkpoint times are stored, but the count and the split timer
            // go on for later ones.
            if (checkpoint < lapTimes.length)
                lapTimes[checkpoint] = raceElapsed;
            checkpoint++;
            splitShownUntil = raceElapsed + 2000;
            sound.playSfx(2);
        }
        if (rs.isFinished())
            endRace();
    }

    // Moves the gear one level up or down; levels go from stop to top speed
    private void shiftGear(RaceScene rs, int step)
    {
        // Seven levels, index 0 for stop to 6 for top speed; shifting up at 6 stays at 6 and
        // shifting down at 0 stays at 0.
        float[] speeds = { rs.speedStop, rs.speedFirst, rs.speedSecond, rs.speedThird, rs.speedFourth, rs.speedFifth, rs.speedTop };
        gearChangeReady = false;
        gear += step;
        if (gear < 0)
            gear = 0;
        else if (gear >= speeds.length)
            gear = speeds.length - 1;
        rs.setTargetSpeed(speeds[gear]);
    }

    // Stops the clock and shows the result with a Continue key
    private void endRace()
    {
        sound.playSfx(3);
        // State 50 ends runRace's loop and freezes the clock, and Continue is the only soft key.
        show(STATE_FINISHED, null, null, GameConfig.cmdContinue);
    }

    // After a race: the championship standings, or the best time of the stage
    void afterRace()
    {
        // Dropping the world and the scene ends any race loop that is still running and stops the
        // race from being drawn.
        GameConfig.world = null;
        race = null;
        // A championship result applies only outside a time trial and while a championship mode is
        // set.
        if (!GameConfig.timeTrial && HighScores.gameMode != 0)
        {
            // A time slower than the qualifying time shows panel 36 and leaves the mode unchanged;
            // 100001 against 100000 fails, 99999 passes.
            if (raceElapsed > TrackStage.qualifyTime)
            {
                showPanel(36, LocaleStrings.getString(113), null, GameConfig.cmdBack, GameConfig.cmdContinue);
                return;
            }
            HighScores.shuffleRanking(TrackStage.qualifyTime, raceElapsed);
            HighScores.setGameMode(HighScores.gameMode + 1);
            // Each accepted race moves the mode up by one; the third win from mode 10 makes it 13
            // and picks panel 37 instead of 35.
            int state = HighScores.gameMode == 13 || HighScores.gameMode == 25 ? 37 : 35;
            showPanel(state, LocaleStrings.getString(113), null, GameConfig.cmdBack, GameConfig.cmdContinue);
            return;
        }
        // A stored best of 0 counts as no time yet, so the first finish, or any faster one, opens
        // name entry; a slower one returns to the main menu.
        int best = BestTimesStore.loadSlot(GameConfig.selectedTrack);
        if (best == 0 || raceElapsed < best)
            display.setCurrent(new NameEntryForm(null));
        else
            showMainMenu();
    }

    public final int getRaceElapsed()
    {
        return raceElapsed;
    }

    public final int[] getLapTimes()
    {
        return lapTimes;
    }
}
