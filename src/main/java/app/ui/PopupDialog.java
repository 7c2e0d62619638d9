/*
 * Centered popup holding one content panel: a widget, usually wrapped text, plus optional accept
 * and cancel buttons, or a timed message with no buttons that hides itself. Each set method
 * removes the previous panel before adding the new one. For timed popups the shown event (9) arms
 * an expiry time, and every update hides the dialog once that time has passed. Event 8 centers the
 * panel at its preferred size, and pressing a button fires the button's text as this dialog's
 * event.
 */
package app.ui;

import javax.microedition.lcdui.Canvas;

public class PopupDialog extends WidgetBase {
	
	private PopupContent content;
	/**
	 * Display time in ms for timed content; zero or less means event 9 arms no expiry.
	 */
	private int displayMillis;
	/**
	 * Absolute time in ms after which update hides the dialog; 0 means no expiry is pending.
	 */
	private long expireTime;
	/**
	 * Read in setTheme, so a change takes effect only the next time the theme is applied.
	 */
	public String backgroundStyle = "POPUP-BACKGROUND";
	
	public PopupDialog(String text, int millis) {
		setTextTimed(text, millis);
		applyTheme();
	}

	public PopupDialog(String text, String acceptLabel, String cancelLabel) {
		setContentWithButtons(text, acceptLabel, cancelLabel);
		applyTheme();
	}
	
	public PopupDialog(String text) {
		// Text with no buttons and no display time: a popup that does not expire on its own.
		this(text, null, null);
	}
	
	
	final public void setContentWithButtons(String text, String acceptLabel, String cancelLabel) {
		setWidgetWithButtons(new PopupText(this, text), acceptLabel, cancelLabel);
	}

	final public void setWidgetWithButtons(UiComponent widget, String acceptLabel, String cancelLabel) {
		if (content!=null)
			removeChild(content);
		content = new PopupContent(widget, acceptLabel, cancelLabel);
		addChild(content);
		invalidate();
	}
	
	public void setTextTimed(String text, int millis) {
		setWidgetTimed(new PopupText(this, text), millis);
	}
	
	public void setWidgetTimed(UiComponent widget, int millis) {
		if (content!=null)
			removeChild(content);
		content = new PopupContent(widget, null, null);
		addChild(content);
		this.displayMillis = millis;
		if (millis > 0 && getParent() != null)
			// shown already: its shown event, which arms the time, has passed
			expireTime = System.currentTimeMillis() + millis;
		invalidate();
	}
	
	@Override
	public void update() {
		super.update();
		// The expiry is cleared before hiding, so one arming hides the dialog only once.
		if (expireTime>0 && expireTime<System.currentTimeMillis()) {
			expireTime = 0;
			setVisible(false);
		}
	}
	
	@Override
	public void onChildFocus(UiComponent child, int x, int y) {
		super.onChildFocus(child, x, y);
		// Focus goes to the widget if it can take it, otherwise to the accept button, otherwise to
		// the panel itself.
		if (content.widget.isFocusable())
			content.widget.requestFocus();
		else
			if (content.acceptButton!=null)
				content.acceptButton.requestFocus();
			else
				content.requestFocus();
	}
	
	@Override
	protected boolean canTakeFocus() {
		return true;
	}
	
	@Override
	public void onEvent(int eventType, Object source) {
		super.onEvent(eventType, source);
		if (eventType==11) {
			if (content.acceptButton!=null)
				content.acceptButton.requestFocus();
		}
		else
			if (eventType==8) {
				// Layout waits until the dialog has a size; e.g. a 240x320 dialog with a 180x100
				// panel places it at 30,110.
				if (getWidth()>0 && getHeight()>0) {
					Dimension size = content.getPreferredSize();
					content.setBounds((getWidth()-size.getWidth())>>1, (getHeight()-size.getHeight())>>1, 
						size.getWidth(), size.getHeight());
				}
			}
		else
			if (eventType==9) {
				if (displayMillis>0) {
					if (displayMillis>0)
						expireTime = System.currentTimeMillis() + displayMillis;
					else
						expireTime = -1;
				}
			}
	}
	
	@Override
	public void setTheme(ThemeLoader theme) {
		setBorder(theme.getBorder(backgroundStyle, true));
	}
	
	/**
	 * Inner panel that lays out the widget above a bottom row of buttons and passes button presses
	 * on to the dialog.
	 */
	private class PopupContent extends UiComponent implements ActionHandler {
		
		private UiComponent widget;
		private CheckBox acceptButton;
		private CheckBox cancelButton;

		public PopupContent(UiComponent widget, String acceptLabel, String cancelLabel) {
			this.widget = widget;
			addChild(widget);
			if (acceptLabel!=null) {
				acceptButton = new CheckBox(acceptLabel);
				addChild(acceptButton);
				acceptButton.addListener(this);
				acceptButton.setFocusable(true);
			}
			if (cancelLabel!=null) {
				cancelButton = new CheckBox(cancelLabel);
				addChild(cancelButton);
				cancelButton.addListener(this);
				cancelButton.setFocusable(true);
			}
			applyTheme();
		}
		
		@Override
		public Dimension getPreferredSize() {
			// Width is three quarters of the dialog width minus the horizontal insets; e.g. dialog
			// 240 with 4-pixel insets on each side gives w = 180 - 8 = 172.
			int h = getBorderInsets().top + getBorderInsets().bottom;
			int w = PopupDialog.this.getWidth()*3/4 - getBorderInsets().left - getBorderInsets().right;
			if (acceptButton!=null)
				h += acceptButton.getPreferredSize().getHeight();
			int widgetH = widget.getPreferredHeight(w);
			// A widget reporting 10 pixels or less makes the height equal to w, replacing the
			// insets and button height added so far.
			if (widgetH>10)
				h += widgetH;
			else
				h = w;
			// the widget is wrapped at w: the content is w wide inside its border
			return new Dimension(w + getBorderInsets().left + getBorderInsets().right, h);
		}
		
		@Override
		public void onEvent(int eventType, Object source) {
			if (eventType==8) {
				if (getWidth()>0 && getHeight()>0) {
					Rectangle ib = getInnerBounds();
					// With a cancel button, accept takes the left half and cancel the right half
					// of the bottom row, both at the cancel button's preferred height.
					if (cancelButton!=null) {
						int height = cancelButton.getPreferredSize().getHeight();
						widget.setBounds(ib.getX(), ib.getY(), ib.getWidth(), ib.getHeight()-height);
						acceptButton.setBounds(ib.getX(), ib.getY() + ib.getHeight()-height, ib.getWidth()>>1, height);
						cancelButton.setBounds(ib.getX() + (ib.getWidth()>>1), ib.getY() + ib.getHeight()-height, ib.getWidth()>>1, height);
					}
					else if (acceptButton!=null) {					
						Dimension size = acceptButton.getPreferredSize();
						widget.setBounds(ib.getX(), ib.getY(), ib.getWidth(), ib.getHeight()-size.getHeight());
						// A lone accept button is at least half the panel's outer width and
						// centered; e.g. inner width 172, panel width 180 and preferred width 60
						// give w 90 at offset 41.
						int w = Math.max(size.getWidth(), getWidth()>>1);
						acceptButton.setBounds(ib.getX() + ((ib.getWidth()-w)>>1), ib.getY() + ib.getHeight()-
								size.getHeight(), w, size.getHeight());
					}
					else
						widget.setBounds(ib.getX(), ib.getY(), ib.getWidth(), ib.getHeight());
				}
			}
		}
		
		@Override
		public void setTheme(ThemeLoader theme) {
			setBorder(theme.getBorder("POPUP", true));
		}
		
		@Override
		public void onAction(Event event) {
			// The clicked button's text becomes the dialog's event, so listeners tell accept from
			// cancel by label.
			PopupDialog.this.fireEvent(((CheckBox)event.getSource()).getText());
		}
		
		@Override
		public void onKeyEvent(int eventType, int keyCode, int gameAction, boolean thruEvent) {
			// On key event 1 the widget gets the key first; an unhandled LEFT or RIGHT moves focus
			// between children, mirrored in right-to-left layouts.
			if (eventType==1 && (widget==null || !widget.handleKey(keyCode, gameAction))) {
				if (gameAction==Canvas.LEFT)
					if (isRightToLeft())
						focusNext();
					else
						focusPrevious();
				else if (gameAction==Canvas.RIGHT)
					if (isRightToLeft())
						focusPrevious();
					else
						focusNext();
			}
		}
		
	} // end of class PopupContent
	
	/**
	 * Non-focusable text view whose lines are wrapped again each time its preferred height is
	 * asked.
	 */
	static class PopupText extends ScrollingTextView {

		private final PopupDialog dialog;
		private String[] lines;
		private String text;

		public PopupText(PopupDialog dialog, String text) {
			super(new String[0], false);
			this.dialog = dialog;
			lines = new String[0];
			this.text = text;
			setFocusable(false);
		}

		@Override
		public int getPreferredHeight(int width) {
			// Lines are rebuilt at the width layout asks for, and wrapText must return at least
			// one line for the last-line append; e.g. 3 lines at a 14-pixel font give 42.
			lines = getFont().wrapText(text, width, isRightToLeft(), null, true);
			lines[lines.length-1] = lines[lines.length-1] + "\n";
			setLines(lines);
			return lines.length*getFont().getHeight();
		}
	}
	
	
}
