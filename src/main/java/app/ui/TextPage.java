/*
 * Shows a text in a BookPages view inside a content page, with a send button and, unless the
 * font_button property is exactly "false", a font button. Keys 3 and 9 act like these buttons.
 * After the first sizing event with a nonzero size, the view jumps to the start index and can
 * highlight a word there. Sending opens a menu to pick the current page or the whole text. It then
 * shows a parsed HTML page with an SMS link, present only if a transfersms parser exists, and a
 * back link.
 */
package app.ui;

import ir.belvovik.toolkit.parser.HtmlParser;

import belvovik.AmuzeshAshpaziV1;

public class TextPage extends ContentPage {
	private int index;
	private String highlightWord;
	private CheckBox sendButton;
	private CheckBox fontButton;
	public TextPage(String text, boolean stickyHeader, int index,
			String highLightWord) {
		super(new BookPages(text, stickyHeader), true, true, false);
		this.index = index;
		this.highlightWord = highLightWord;
		sendButton = new CheckBox("3");
		sendButton.addListener(new TransferMenuAction(TextPage.this));
		addButton(sendButton);
		sendButton.buttonStyle = "TOOLKIT-SEND";
		sendButton.buttonClickStyle = "TOOLKIT-SEND:CLICK";
		sendButton.applyTheme();
		// A missing property still shows the font button; only the exact string "false" hides it.
		if(!"false".equals(LanguageProperties.getInstance().getProperty(
				"font_button"))){
			fontButton = new CheckBox("9");
			fontButton.buttonStyle = "TOOLKIT-FONT";
			fontButton.buttonClickStyle = "TOOLKIT-FONT:CLICK";
			fontButton.applyTheme();
			fontButton.addListener(new FontToggleAction(TextPage.this));
			addButton(fontButton);
		}
	}
	@Override
	public void onKeyEvent(int eventType, int keyCode, int gameAction,
			boolean virtual) {
		super.onKeyEvent(eventType, keyCode, gameAction, virtual);
		if (eventType == 1) {
			// Key codes are compared with the characters '3' and '9', matching the button labels.
			if (keyCode == '3') {
				openTransferMenu();
			} else if (keyCode == '9' && fontButton != null) {
				fontButton.fireEvent();
			}
		}
	}
	@Override
	public boolean canSwipeBack() {
		BookPages textView = (BookPages) getContent();
		// Swiping back is allowed only while the book view is in mode 1.
		return textView.getMode() == 1;
	}
	@Override
	public void onEvent(int eventType, Object arg) {
		super.onEvent(eventType, arg);
		// Jumps to the start index once the component has a size
		if (eventType == 8) {
			if (getWidth() > 0 && getHeight() > 0 && index > -1) {
				((BookPages) getContent()).goTo(index);
				if (highlightWord != null) {
					((BookPages) getContent()).highlight(index, highlightWord
							.length());
				}
				// Resetting to -1 stops later events of the same type from jumping back to the
				// start index.
				index = -1;
			}
		}
	}
	public void openTransferMenu() {
		LanguageProperties lang = LanguageProperties.getInstance();
		TransferFlow flow = new TransferFlow();
		TransferListener handler = new TransferListener();
		flow.getContent().addChild(
				new MarqueeLabel(lang.translate("transfer") + ":"));
		TextLabel page = flow.addItem(lang.translate("transfer.text.page"),
				"text");
		page.setUserData("page");
		page.addListener(handler);
		// The whole-text option is offered only for texts shorter than 200 characters.
		if (((BookPages) getContent()).getText().length() < 200) {
			TextLabel total = flow.addItem(lang
					.translate("transfer.text.total"), "text");
			total.setUserData("total");
			total.addListener(handler);
		}
		TextLabel back = flow.addItem(lang.translate("back"), "back");
		back.setUserData("back");
		back.addListener(handler);
		AmuzeshAshpaziV1.instance.getPageView().show(flow);
	}
	public String getTransferText(Object type) {
		BookPages textView = (BookPages) getContent();
		// Any type other than "total", including "page", returns the text of the current page
		// only.
		return "total".equals(type) ? textView.getText() : textView
				.getPageText();
	}
	private class TransferListener implements ActionHandler {
		@Override
		public void onAction(Event actionEvent) {
			LanguageProperties lang = LanguageProperties.getInstance();
			UiComponent w = (UiComponent) actionEvent.getSource();
			Object o = w.getUserData();
			// The user data set in openTransferMenu tells the back, page and total items apart.
			if ("back".equals(o)) {
				AmuzeshAshpaziV1.instance.executeCommand("back");
			} else {
				String text = getTransferText(o);
				StringBuffer html = new StringBuffer();
				html.append("<html><body>");
				if (AmuzeshAshpaziV1.instance.getParsers().containsKey(
						"transfersms")) {
					// The chosen text is escaped before it is placed in the link's href, so it can
					// travel inside the link.
					html
							.append("<a class='sms' href='w:transfersms::")
							.append(AmuzeshAshpaziV1.instance.escape(text))
							.append("'>")
							.append(lang.translate("transfer.sms"))
							.append("</a>");
				}
				html
						.append(
								"<a class='back' href='c:back'>")
						.append(
								LanguageProperties.getInstance().translate(
										"back")).append("</a>");
				html.append("</body></html>");
				HtmlParser parser = new HtmlParser();
				AmuzeshAshpaziV1.instance.getPageView().show(
						parser.parseReader(new LineReader(new StringSource(html.toString())), new Object[0]));
			}
		}
	}
}
