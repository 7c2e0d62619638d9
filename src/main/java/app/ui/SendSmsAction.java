/*
 * On action, builds one nested command from the form's escaped message text and number and runs it
 * through the application: a c:thread command wrapping c:sendsms, with bundle keys for the wait
 * text and for the failure and permission messages.
 */
package app.ui;

import belvovik.AmuzeshAshpaziV1;

class SendSmsAction implements ActionHandler {
	private final SmsSendForm form;

	SendSmsAction(SmsSendForm form) {
		this.form = form;
	}

	@Override
	public void onAction(Event event) {
		StringBuffer command = new StringBuffer();
		command.append("c:thread:{");
		command.append("c:sendsms:").append(AmuzeshAshpaziV1.instance.escape(form.textField.getText())).append(":").
			append(AmuzeshAshpaziV1.instance.escape(form.numberField.getText())).append(":0:{c:bundle:pleasewait}...:{c:back}:{" +
				"c:message1:{c:bundle:transfer.fail}:3}:{" +
				"c:message1:{c:bundle:transfer.permission}:3}");
		command.append("}");
		try {
			AmuzeshAshpaziV1.instance.runAction(command.toString());
		} catch (Exception e) {
			Log.error("SendSmsAction", "sendsms", e);
		}
	}
}
