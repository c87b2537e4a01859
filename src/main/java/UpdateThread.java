/**
 * Starts a maximum-priority thread on construction that runs GameConfig.game.runRace with the
 * automatic flag.
 */
public final class UpdateThread implements Runnable {
	private Thread thread;
	private boolean automatic;

	UpdateThread(boolean automatic) {
		this.automatic = automatic;
		this.thread = new Thread(this);
		this.thread.setPriority(10);
		this.thread.start();
	}

	public final void run() {
		GameConfig.game.runRace(this.automatic);
	}
}
