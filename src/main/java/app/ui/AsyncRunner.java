package app.ui;

class AsyncRunner extends Thread {
	private final EmailTransferScreen screen;

	AsyncRunner(EmailTransferScreen screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		screen.sendEmail();
	}
}
