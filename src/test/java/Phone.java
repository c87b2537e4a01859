import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.microemu.app.Headless;

// Starts SiemensRallylet in MicroEmulator's headless phone as its launcher
// does, and hands it key presses and soft keys through the game's canvas.
final class Phone
{
    static SiemensRallylet start() throws InterruptedException
    {
        Headless.main(new String[] { "--appclassloader", "system", "SiemensRallylet", "--propertiesjad", "target/SiemensRally.jad" });
        for (int i = 0; i < 200 && (GameConfig.game == null || GameConfig.display.getCurrent() != GameConfig.canvas); i++)
            Thread.sleep(50);
        return GameConfig.game;
    }

    // The MIDlet destroyed and started again on the same phone and record stores
    static SiemensRallylet restart()
    {
        GameConfig.game.destroyApp(true);
        SiemensRallylet game = new SiemensRallylet();
        game.startApp();
        return game;
    }

    static void key(int keyCode)
    {
        GameCanvas canvas = (GameCanvas) GameConfig.canvas;
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    static void press(int gameAction)
    {
        key(GameConfig.canvas.getKeyCode(gameAction));
    }

    static void fire()
    {
        press(Canvas.FIRE);
    }

    static void leftSoftKey()
    {
        key(-6);
    }

    static void rightSoftKey()
    {
        key(-7);
    }

    static Command command(Command c)
    {
        GameConfig.game.commandAction(c, GameConfig.canvas);
        return c;
    }
}
