/*
 * Form for writing an SMS: a number field limited by PhoneNumberFilter, a multiline text field
 * with the application's keyboard layouts, and send controls. In toolkit or touch mode it builds
 * one styled toolkit send button and the two fields fill the form; otherwise send and back buttons
 * are stacked at the top. Up and down keys move focus unless the focused child uses them, and
 * event 8 stacks the children top to bottom with the text field taking the remaining height.
 */
package app.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import belvovik.AmuzeshAshpaziV1;

class SmsSendForm extends UiComponent {

	private TextLabel sendButton;
	private TextLabel backButton;
	/**
	 * Non-null only in toolkit or touch mode; onEvent uses this to choose between the two layouts.
	 */
	CheckBox toolkitSend;
	/**
	 * Read by SendSmsAction when the message is sent, like textField.
	 */
	InputField numberField;
	InputField textField;
	
	public SmsSendForm(String number, String text) {
		ActionHandler sendAction = new SendSmsAction(this);
		if (PlatformLoader.getPlatform().isToolkitMode() || PlatformLoader.getPlatform().isTouchMode()) {
			toolkitSend = new CheckBox();
			toolkitSend.buttonStyle = "TOOLKIT-SEND";
			toolkitSend.buttonSelectStyle = "TOOLKIT-SEND:SELECT";
			toolkitSend.buttonClickStyle = "TOOLKIT-SEND:CLICK";
			toolkitSend.applyTheme();
			toolkitSend.addListener(sendAction);
		}
		else {
			sendButton = createButton(LanguageProperties.getInstance().translate("send"), "sms");
			addChild(sendButton);
			sendButton.addListener(sendAction);
			backButton = createButton(LanguageProperties.getInstance().translate("back"), "cancel");
			addChild(backButton);
			backButton.addListener(new CloseAction(this));
		}
		numberField = new InputField(number);
		addChild(numberField);
		numberField.setFilter(new PhoneNumberFilter(this));
		numberField.setOrientation(0);
		textField = new InputField(text);
		addChild(textField);
		KeyboardLayout[] layouts = AmuzeshAshpaziV1.instance.getLayouts();
		// A null layout array leaves the text field without added layouts.
		for (int i=0; layouts != null && i<layouts.length; i++)
			textField.addLayout(layouts[i]);
		textField.setMultiline(true);
	}
	
	/**
	 * Builds a left-aligned label button; a non-null style key takes the icon, background color
	 * and orientation from the theme, each only when the theme defines it, and becomes the label's
	 * link label.
	 */
	static TextLabel createButton(String text, String style) { 
		TextLabel item = new TextLabel(text, Graphics.LEFT, false);
		if (style!=null) {
			ImageSlot icon = ThemeLoader.getInstance().getIcon(style);
			if (icon != null) {
				if (icon.image != null)
					item.setIconsWithIndex(icon.image, icon.index);
			}
			Integer backgroudColor = ThemeLoader.getInstance().getColor(style);
			if (backgroudColor!=null)
				item.setBackground(backgroudColor.intValue());
			Integer direction = ThemeLoader.getInstance().getExtra(style);
			if (direction!=null)
				item.setOrientation(direction.intValue());
			item.linkLabel = style;
			item.applyTheme();
		}
		return item;
	}
	
	@Override
	public void dispatchKeyEvent(int eventType, int keyCode, int gameAction, boolean thruEvent) {
		// Only key event 1 with a negative key code is intercepted; the focused child gets the
		// first chance at UP or DOWN, and only when it declines does focus move, without passing
		// the key on.
		if (eventType==1 && keyCode<0) {
			UiComponent focused = getFocusedChild();
			if (gameAction==Canvas.UP) {
				if (focused==null || !focused.handleKey(keyCode, gameAction)) {
					focusPrevious();
					return;
				}
			}
			else if (gameAction==Canvas.DOWN && (focused==null || !focused.handleKey(keyCode, gameAction))) {
				focusNext();
				return;
			}
		}
		super.dispatchKeyEvent(eventType, keyCode, gameAction, thruEvent);
	}
	
	@Override
	public void onEvent(int eventType, Object source) {
		if (eventType==8) {
			Rectangle ib = getInnerBounds();
			int x = ib.getX();
			int y = ib.getY();
			int w = ib.getWidth();
			int h = ib.getHeight();
			if (toolkitSend!=null) {
				// Toolkit layout: the number field at its preferred height and the text field
				// below it taking the rest.
				int h1 = numberField.getPreferredHeight(w);
				numberField.setBounds(x, y, w, h1);
				textField.setBounds(x, y + h1, w, h - h1);
			}
			else {
				// Stacked at preferred heights; e.g. inner height 200 with rows of 20, 20 and 24
				// leaves 136 for the text field.
				int h1 = sendButton.getPreferredHeight(w);
				int h2 = backButton.getPreferredHeight(w);
				int h3 = numberField.getPreferredHeight(w);
				sendButton.setBounds(x, y, w, h1);
				backButton.setBounds(x, y + h1, w, h2);
				numberField.setBounds(x, y+h1+h2, w, h3);
				textField.setBounds(x, y + h1 + h2 + h3, w, h - h1 - h2 - h3);
			}
		}
	}

}
