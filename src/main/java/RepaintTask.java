/*
 * Timer task that asks the midlet's game canvas to repaint, continuing the paint loop.
 */
import java.util.TimerTask;

final class RepaintTask extends TimerTask
{
    private final SiemensRallylet game;

    public final void run() {
        SiemensRallylet.getGameCanvas(this.game).repaint();
    }

    RepaintTask(final SiemensRallylet game) {
        this.game = game;
    }
}
