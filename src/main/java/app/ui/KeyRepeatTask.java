/*
 * Timer tick for a held key button: a single-key button refires event type 3, otherwise its last
 * key is resent.
 */
package app.ui;

import java.util.TimerTask;

class KeyRepeatTask extends TimerTask {

	private final KeyButton runner;

	KeyRepeatTask(KeyButton runner) {
		this.runner = runner;
	}

	@Override
	public void run() {
		if (runner.keys.length == 1) {
			runner.fireKeyEvent(3, runner.keys[0]);
		} else {
			//tick and fire the last one
			runner.sendKey(runner.keys[runner.keys.length - 1]);
		}
	}
}
