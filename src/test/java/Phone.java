import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.microemu.app.Headless;

// Starts SiemensRallylet in MicroEmulator's headless phone as its launcher
// does, and hands it key presses and soft keys through the game's canvas.
final class Phone
{
    static SiemensRallylet start() throws InterruptedException
    {
        // The system class loader lets the test read the same static GameConfig as the MIDlet.
        Headless.main(new String[] { "--appclassloader", "system", "SiemensRallylet", "--propertiesjad", "target/SiemensRally.jad" });
        // Waits at most 200 × 50 ms = 10 s for the canvas to be shown; the game may still be null
        // after that.
        for (int i = 0; i < 200 && (GameConfig.game == null || GameConfig.display.getCurrent() != GameConfig.canvas); i++)
            Thread.sleep(50);
        return GameConfig.game;
    }

    // The MIDlet destroyed and started again on the same phone and record stores
    static SiemensRallylet restart()
    {
        // The record stores survive, so a new instance reads back what the old one saved.
        GameConfig.game.destroyApp(true);
        SiemensRallylet game = new SiemensRallylet();
        game.startApp();
        return game;
    }

    // Runs the action on the phone's event thread, as key events and paints run, and waits for it
    static void onEventThread(final Runnable action)
    {
        final CountDownLatch done = new CountDownLatch(1);
        // callSerially queues the action behind any pending key events and paints.
        GameConfig.display.callSerially(new Runnable()
        {
            public void run()
            {
                try
                {
                    action.run();
                }
                finally
                {
                    // Counted down in finally, so an action that throws does not hold the wait for
                    // the full timeout.
                    done.countDown();
                }
            }
        });
        try
        {
            // Fails the test if the action has not finished within 5 s.
            assertTrue("event thread", done.await(5, TimeUnit.SECONDS));
        }
        catch (InterruptedException e)
        {
            throw new IllegalStateException(e);
        }
    }

    // What the display shows once a change of the current displayable has been made
    static Object shown(Class type) throws InterruptedException
    {
        // Polls for at most 100 × 20 ms = 2 s, then returns whatever is current, so callers must
        // check the type.
        for (int i = 0; i < 100 && !type.isInstance(GameConfig.display.getCurrent()); i++)
            Thread.sleep(20);
        return GameConfig.display.getCurrent();
    }

    // A private field of a screen, to read what it shows
    static Object field(Object screen, String name) throws Exception
    {
        // Finds only fields declared in the screen's own class, not inherited ones.
        java.lang.reflect.Field field = screen.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(screen);
    }

    static void key(final int keyCode)
    {
        onEventThread(new Runnable()
        {
            public void run()
            {
                GameCanvas canvas = (GameCanvas) GameConfig.canvas;
                // Press and release are both sent, as for one real key stroke.
                canvas.keyPressed(keyCode);
                canvas.keyReleased(keyCode);
            }
        });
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

    static void command(final Command c)
    {
        onEventThread(new Runnable()
        {
            public void run()
            {
                GameConfig.game.commandAction(c, GameConfig.canvas);
            }
        });
    }
}
