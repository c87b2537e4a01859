import java.util.TimerTask;

/*
 * Timer task that sets the application's quitting flag.
 */
final class StartTask extends TimerTask
{
	public final void run()
	{
		// Runs on the Timer thread, not the UI thread.
		SiemensRallylet.setQuitting(true);
	}
	
}
