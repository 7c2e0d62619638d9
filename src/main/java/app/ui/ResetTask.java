/*
 * Clears the field's multi-tap key state and stops its repeat timer.
 */
package app.ui;

class ResetTask implements Runnable {
	private final InputField field;
	ResetTask(InputField field) {
		this.field = field;
	}
	@Override
	public void run() {
		field.lastKeyCode = 0;
		field.keyRepeatIndex = 0;
		field.keyRepeatTimer.setRunning(false);
	}
}
