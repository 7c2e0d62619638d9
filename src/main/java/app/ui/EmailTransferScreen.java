package app.ui;

import javax.microedition.lcdui.Canvas;

import belvovik.AmuzeshAshpaziV1;

/**
 * Form to send a text by e-mail: an address field, the body and send / back
 * buttons. The mail is handed to the handset's mail client.
 */
public class EmailTransferScreen extends UiComponent {

	private TextLabel sendButton;
	private TextLabel backButton;
	InputField addressField;
	InputField bodyField;

	public EmailTransferScreen(LabelProvider transferable, boolean forcehtml) {
		String body = forcehtml ? transferable.toLabel(null) : null;
		if (body == null) {
			body = transferable.toValue(null);
		}
		String address = transferable.getLabel();
		LanguageProperties lang = LanguageProperties.getInstance();
		sendButton = SmsSendForm.createButton(lang.translate("send"), "email");
		addChild(sendButton);
		sendButton.addListener(new SendAction(this));
		backButton = SmsSendForm.createButton(lang.translate("back"), "cancel");
		addChild(backButton);
		backButton.addListener(new BackAction());
		addressField = new InputField(address == null ? "" : address);
		addChild(addressField);
		addressField.setOrientation(0);
		bodyField = new InputField(body == null ? "" : body);
		addChild(bodyField);
		KeyboardLayout[] layouts = AmuzeshAshpaziV1.instance.getLayouts();
		for (int i = 0; layouts != null && i < layouts.length; i++)
			bodyField.addLayout(layouts[i]);
		bodyField.setMultiline(true);
	}

	/**
	 * Hands the mail to the handset's mail client (runs on its own thread) and
	 * tells the user whether that worked.
	 */
	void sendEmail() {
		boolean sent;
		try {
			String body = TextUtils.replace(TextUtils.urlEncode(bodyField.getText()), "+", "%20");
			AmuzeshAshpaziV1.instance.platformRequest("mailto:" + addressField.getText() + "?body=" + body);
			sent = true;
		} catch (Exception ex) {
			Log.error("EmailTransferScreen", "sendEmail", ex);
			sent = false;
		}
		try {
			AmuzeshAshpaziV1.instance.runAction("c:message1:{c:bundle:"
					+ (sent ? "transfer.sent" : "transfer.fail") + "}:3");
		} catch (Exception ex) {
		}
	}

	@Override
	public void dispatchKeyEvent(int eventType, int keyCode, int gameAction, boolean thruEvent) {
		if (eventType == 1 && keyCode < 0) {
			UiComponent focused = getFocusedChild();
			if (gameAction == Canvas.UP) {
				if (focused == null || !focused.handleKey(keyCode, gameAction)) {
					focusPrevious();
					return;
				}
			} else if (gameAction == Canvas.DOWN && (focused == null || !focused.handleKey(keyCode, gameAction))) {
				focusNext();
				return;
			}
		}
		super.dispatchKeyEvent(eventType, keyCode, gameAction, thruEvent);
	}

	@Override
	public void onEvent(int eventType, Object source) {
		if (eventType == 8) {
			Rectangle ib = getInnerBounds();
			int x = ib.getX();
			int y = ib.getY();
			int w = ib.getWidth();
			int h = ib.getHeight();
			int h1 = sendButton.getPreferredHeight(w);
			int h2 = backButton.getPreferredHeight(w);
			int h3 = addressField.getPreferredHeight(w);
			sendButton.setBounds(x, y, w, h1);
			backButton.setBounds(x, y + h1, w, h2);
			addressField.setBounds(x, y + h1 + h2, w, h3);
			bodyField.setBounds(x, y + h1 + h2 + h3, w, h - h1 - h2 - h3);
		}
	}

	private static class SendAction implements ActionHandler {
		private final EmailTransferScreen screen;

		SendAction(EmailTransferScreen screen) {
			this.screen = screen;
		}

		public void onAction(Event event) {
			new EmailSender(screen).start();
		}
	}

	private static class BackAction implements ActionHandler {
		public void onAction(Event event) {
			AmuzeshAshpaziV1.instance.goBack();
		}
	}
}
