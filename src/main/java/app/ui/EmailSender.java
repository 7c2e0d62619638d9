/*
 * Thread that runs the screen's sendEmail call off the calling thread.
 */
package app.ui;

class EmailSender extends Thread {
	private final EmailTransferScreen screen;

	EmailSender(EmailTransferScreen screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		screen.sendEmail();
	}
}
