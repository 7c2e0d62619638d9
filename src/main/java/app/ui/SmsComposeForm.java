/*
 * Builds a form that asks for a phone number: a translated label, an input field, and send and
 * back items. Both item actions receive this form, and the send action also gets the message text.
 */
package app.ui;

public class SmsComposeForm extends TransferFlow {
	InputField numberField;
	public SmsComposeForm(String text) {
		super(false,true);
		addText(LanguageProperties.getInstance().translate("number") + ":");
		numberField = new InputField();
		this.getContent().addChild(numberField);
		TextLabel send = addItem(
				LanguageProperties.getInstance().translate("send"), "sms");
		send.addListener(new SmsComposeSendAction(this, text));
		TextLabel back = addItem(
				LanguageProperties.getInstance().translate("back"), "back");
		back.addListener(new SmsComposeBackAction(this));
	}

}
