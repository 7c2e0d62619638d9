package app.ui;

class ResetTask implements Runnable {
	private final InputField form;
	ResetTask(InputField form) {
		this.form = form;
	}
	@Override
	public void run() {
		form.lastKeyCode = 0;
		form.keyRepeatIndex = 0;
		form.keyRepeatTimer.setRunning(false);
	}
}
