/*
 * Action handler that, whatever the event, tells the application instance to go back one screen.
 */
package app.ui;

import belvovik.AmuzeshAshpaziV1;

class CloseAction implements ActionHandler {
	private final SmsSendForm form;

	CloseAction(SmsSendForm form) {
		this.form = form;
	}

	@Override
	public void onAction(Event event) {
		AmuzeshAshpaziV1.instance.goBack();
	}
}
