public final class UpdateThread implements Runnable {
	private Thread thread;
	private boolean flag;

	UpdateThread(boolean flag) {
		this.flag = flag;
		this.thread = null;
		this.thread = new Thread(this);
		this.thread.setPriority(10);
		this.thread.start();
	}

	public final void run() {
		GameConfig.game.update(this.flag);
	}
}
