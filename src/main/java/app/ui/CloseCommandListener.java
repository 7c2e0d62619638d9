/*
 * Closes the popup dialog that raised the action; the event source must be a PopupDialog or the
 * cast fails.
 */
package app.ui;

import ir.belvovik.toolkit.ExtraCommand2;

public class CloseCommandListener implements ActionHandler {
	private final ExtraCommand2 command;
	public CloseCommandListener(ExtraCommand2 command) {
		this.command = command;
	}
	@Override
	public void onAction(Event actionEvent) {
		((PopupDialog)actionEvent.getSource()).close();
	}
}
