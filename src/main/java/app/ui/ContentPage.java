package app.ui;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import belvovik.AmuzeshAshpaziV1;

/**
 * This class represents a page with its content and a bar of buttons (back,
 * keyboard and extra buttons) at the bottom.<br>
 */
public class ContentPage extends UiComponent {
	/** Determines whether the component has been enabled or disabled. */
	private boolean enabled = true;

	/** Content to be displayed */
	private UiComponent content;

	/** Global button for back */
	private CheckBox backButton;

	/** Whether the on-screen keyboard is enabled */
	private boolean keyboardEnabled = false;

	/**
	 * Fills the bar width left between the left-aligned buttons and the back button.
	 */
	private UiComponent fillWidget;

	/**
	 * When false and no keyboard is shown, no bar height is reserved below the content.
	 */
	private boolean spaceButtons;

	/**
	 * When true, the back button joins extraButtons and all buttons are packed from the right
	 * edge.
	 */
	private boolean buttonOnLeft;

	/**
	 * Set once a drag has triggered back, so one drag yields at most one back.
	 */
	private boolean swipeHandled = false;

	private int dragStartX;

	/**
	 * Child that received the pointer press; later pointer events are forwarded to it.
	 */
	private UiComponent pointerTarget = null;
	
	/**
	 * Created lazily and may stay null when no button was added.
	 */
	private Vector extraButtons;

	/**
	 * Non-null only while the keyboard panel is shown.
	 */
	private LanguageBar keyboardPanel = null;

	/**
	 * Adds a content page as single panel
	 * 
	 * @param content
	 * @param showCloseButton
	 * @param spaceButtons
	 * @param buttonOnLeft
	 */
	public ContentPage(UiComponent content, boolean showCloseButton,
			boolean spaceButtons, boolean buttonOnLeft) {
		this(content, showCloseButton, spaceButtons, buttonOnLeft, false);
	}

	/**
	 * Adds a content page as single panel
	 * 
	 * @param content
	 * @param showCloseButton
	 * @param spaceButtons
	 * @param buttonOnLeft
	 * @param enableOnscreenKeyboard
	 */
	public ContentPage(UiComponent content, boolean showCloseButton,
			boolean spaceButtons, boolean buttonOnLeft,
			boolean enableOnscreenKeyboard) {
		super();
		this.content = content;
		addChild(content);

		// A back button is created only when the page view already holds a page.
		if (showCloseButton && AmuzeshAshpaziV1.instance.getPageView().size() > 0) {
			Skin style = getTheme().getBorder("TOOLKIT-BACK", false);
			// A themed back button gets empty text; the layout code relabels only buttons with
			// text.
			backButton = new CheckBox(style == null ? getBackLabel() : "");

			if (style != null) {
				backButton.buttonStyle = "TOOLKIT-BACK";
				backButton.buttonClickStyle = "TOOLKIT-BACK:CLICK";
				backButton.applyTheme();
			}
			backButton.addListener(new ApplicationActionListener(this));
			addChild(backButton);
		}

		if (enableOnscreenKeyboard) {
			enableKeyboard();
		}
		// Stays true only if enableKeyboard() succeeded on a platform that supports a keyboard.
		keyboardEnabled = enableOnscreenKeyboard && keyboardEnabled;

		this.spaceButtons = spaceButtons;
		this.buttonOnLeft = buttonOnLeft;
		// The back button is added after any keyboard button, so in the right-packed layout it
		// sits to the keyboard button's left.
		if (buttonOnLeft && backButton != null) {
			if (extraButtons == null) {
				extraButtons = new Vector();
			}
			extraButtons.addElement(backButton);
		}
	}

	public void setSpaceButtons(boolean space) {
		this.spaceButtons = space;
	}

	/* Keyboard related stuff */

	/**
	 * Shows the on-screen keyboard panel.
	 */
	public void showKeyboardPanel() {
		// keyboardEnabled can only be true after enableKeyboard() added a button, so extraButtons
		// is non-null below.
		if (keyboardEnabled && keyboardPanel == null) {
			keyboardPanel = new LanguageBar();
			keyboardPanel.setVisible(true);

			WindowCloseListener listener = new WindowCloseListener(this);
			keyboardPanel.addListener(listener);

			// hide back button to let the keyboard to stick to the bottom for
			// short view port better display.
			addChild(keyboardPanel);
			if (backButton != null) {
				backButton.setVisible(false);
			}
			Enumeration e = extraButtons.elements();
			while (e.hasMoreElements()) {
				( (UiComponent) e.nextElement()).setVisible(false);
			}
			invalidate();
		}
	}

	/**
	 * Close the custom keyboard panel
	 */
	public void hideKeyboardPanel() {
		if (keyboardPanel != null) {
			removeChild(keyboardPanel);
			keyboardPanel = null;
			if (backButton != null) {
				backButton.setVisible(true);
			}
			Enumeration e = extraButtons.elements();
			while (e.hasMoreElements()) {
				( (UiComponent) e.nextElement()).setVisible(true);
			}
			invalidate();
		}
	}

	/**
	 * Adds an on-screen keyboard button.
	 * 
	 * @return true, the device support on-screen keyboard. false, otherwise.
	 */
	public boolean enableKeyboard() {
		// Also returns false when the keyboard was already enabled.
		boolean success = true;
		if (!keyboardEnabled
				&& PlatformLoader.getPlatform().supportsKeyboard()) {
			keyboardEnabled = true;

			CheckBox keyButton = new CheckBox();
			keyButton.addListener(new ShowKeyboardListener(this));
			addButton(keyButton);

			// The style names must be set before applyTheme() for them to take effect.
			keyButton.buttonStyle = "TOOLKIT-KEYBOARD";
			keyButton.buttonSelectStyle = "TOOLKIT-KEYBOARD:SELECT";
			keyButton.buttonClickStyle = "TOOLKIT-KEYBOARD:CLICK";
			keyButton.applyTheme();
		}
		else {
			success = false;
		}
		return success;
	}

	public LanguageBar getKeyboardPanel() {
		return this.keyboardPanel;
	}

	/**
	 * @param button
	 */
	public void addButton(UiComponent button) {
		if (extraButtons == null) {
			extraButtons = new Vector();
		}
		extraButtons.addElement(button);
		addChild(button);
	}

	/**
	 * @return UiComponent
	 */
	public UiComponent getContent() {
		return this.content;
	}

	/**
	 * Returns the caption of {@link #backButton}. This caption is only
	 * meaningful if back button has no pictorial representation defined in
	 * the theme.
	 * 
	 * @return '>' or "0>" for right-to-left pages, '<' or "<0" otherwise.
	 */
	public String getBackLabel() {
		// The "0" in the key-pad labels matches KEY_NUM0, which goes back in dispatchKeyEvent.
		return PlatformLoader.getPlatform().isTouchDevice() ? AmuzeshAshpaziV1.instance.getPageView()
				.isRightToLeft() ? ">" : "<"
				: AmuzeshAshpaziV1.instance.getPageView().isRightToLeft() ? "0>"
						: "<0";
	}

	/**
	 * Implements the event handler mechanism
	 */
	@Override
	public void onEvent(int eventType, Object params) {
		if (eventType == 8) {
			int selfHeight;

			// calc the desired height based on the font
			int rightSpace = getFont().getHeight();
			// Bar height is 1.5 times the font height, capped at a fifth of the width and at 50.
			// Example: font 20 on width 240 gives min(30, 48, 50) = 30.
			rightSpace = (int) (rightSpace * 1.5);
			rightSpace = Math.min(rightSpace, getWidth() / 5);
			rightSpace = Math.min(rightSpace, 50); // max at 50px

			if (keyboardPanel != null && keyboardPanel.getParent() != null) {
				// calc needed space and let the page be laid-out above that
				int w = getWidth();
				int h = keyboardPanel.getPreferredHeight(w);

				// if keyboard suggests a height bigger than 50% sacrifice
				// extras
				if (h > (getHeight() >> 1)) {
					// Example: with height 320 and a preferred 200 (over 160), the panel gets 192.
					h = (getHeight() * 3) / 5;
				}

				selfHeight = getHeight() - h;

				// position the keyboard panel right near the bottom of the
				// screen
				int x = (getWidth() - w) >> 1;
				keyboardPanel.setBounds(x, getHeight() - h, w, h);
			}
			else {
				// no extra panel, layout the page above the buttons
				selfHeight = getHeight() - (spaceButtons ? rightSpace : 0);
			}

			// content occupies the area above the bottom bar
			content.setBounds(0, 0, getWidth(), selfHeight);

			if (backButton != null && backButton.getText().length() > 0) {
				// update the label for back button according to LTR/RTL
				backButton.setText(getBackLabel());
			}
			// Buttons are placed right to left at preferred width. Example: widths 40 and 30 on
			// width 240 go at x 200 and 170.
			if (buttonOnLeft) {
				if (extraButtons != null) {
					int pos = 0;
					for (int i = 0; i < extraButtons.size(); i++) {
						UiComponent button = (UiComponent) extraButtons
								.elementAt(i);
						Dimension d = button.getPreferredSize();
						pos += d.getWidth();
						button.setBounds(getWidth() - pos,
								getHeight() - rightSpace, d.getWidth(),
								rightSpace);
					}
				}
			}
			else {
				int w = 0;
				int x = 0;
				int width = getWidth();
				if (backButton != null) {
					// right-align back button!
					backButton.setBounds(getWidth() - rightSpace, getHeight()
							- rightSpace, rightSpace, rightSpace);
					width -= rightSpace;
				}
				if (extraButtons != null) {
					// left-alignment for rest of the buttons.
					for (int i = 0; i < extraButtons.size(); i++) {
						UiComponent button = (UiComponent) extraButtons
								.elementAt(i);
						Dimension d = button.getPreferredSize();
						// Each left-aligned button is at least as wide as the bar is high.
						int bWidth = Math.max(d.getWidth(), rightSpace);
						button.setBounds(x, getHeight() - rightSpace, bWidth,
								rightSpace);
						x += bWidth;
					}
					w += x;
					width -= x;
				}
				if (fillWidget != null) {
					// fill rest of the bar with the side-window
					fillWidget.setBounds(w, getHeight() - rightSpace, width,
							rightSpace);
				}
			}
		}
		else if (eventType == 11) {
			// pass focus to the content when actually this component gains
			// focus
			getContent().requestFocus();
		}
	}

	/**
	 * Monitors key events and fires back actions for them
	 * 
	 * @param eventType
	 * @param keyCode
	 */
	@Override
	public void dispatchKeyEvent(int eventType, int keyCode, int gameAction,
			boolean virtual) {
		boolean consumed = false;
		UiComponent focused = content.getFocusedChild();
		// The focused child gets the key first; 0 goes back only if the child did not handle it.
		if (focused == null || !focused.handleKey(keyCode, gameAction)) {
			// check for back-able actions
			if (eventType == 1) {
				if (keyCode == Canvas.KEY_NUM0) {
					AmuzeshAshpaziV1.instance.goBack();
					consumed = true;
				}
			}
		}
		if (eventType == 1) {
			switch (keyCode) {
				// This key goes back even when the focused child handled it.
				case -11:
					AmuzeshAshpaziV1.instance.goBack();
					break;
			}
		}
		if (eventType == 1
				&& PlatformLoader.getPlatform().isTouchDevice()) {
			// On touch devices the two soft keys swap roles with text direction; the extra button
			// fires only when it is the only one.
			if (isRightToLeft()) {
				if (keyCode == -6) {
					AmuzeshAshpaziV1.instance.goBack();
				} else if (keyCode == -7) {
					// run the single extra button
					if (extraButtons != null && extraButtons.size() == 1) {
						UiComponent left = (UiComponent) extraButtons
								.elementAt(0);
						left.fireEvent();
					}
				}
			} else {
				if (keyCode == -7) {
					AmuzeshAshpaziV1.instance.goBack();
				} else if (keyCode == -6) {
					// run the single extra button
					if (extraButtons != null && extraButtons.size() == 1) {
						UiComponent left = (UiComponent) extraButtons
								.elementAt(0);
						left.fireEvent();
					}
				}
			}
		}
		// Only the KEY_NUM0 back path marks the key as consumed.
		if (!consumed) {
			super.dispatchKeyEvent(eventType, keyCode, gameAction, virtual);
		}
	}

	@Override
	public void handlePointer(int type, int x, int y, int count) {
		switch (type) {

			case 7:
				if (canSwipeBack() && !swipeHandled) {
					// handle swipe to back
					int fromStart = x - dragStartX;
					int oriMul = AmuzeshAshpaziV1.instance.getCanvas().isRightToLeft() ? -1 : 1;
					// A drag counts as a swipe past a quarter of the width in the reading
					// direction. Example: width 240 needs over 60 px, measured leftward for
					// right-to-left.
					if (oriMul * fromStart > (getWidth() / 4)) {
						AmuzeshAshpaziV1.instance.executeCommand("back", null);
						swipeHandled = true;
						dragStartX = x;
					}
				}
				break;
		}
	}

	@Override
	public void dispatchPointerEvent(int type, int x, int y, long data,
			AppCanvas.PointerOwner owner) {
		// Children see the event first, so owner.target shows whether one of them took it.
		super.dispatchPointerEvent(type, x, y, data, owner);

		if (type == 4) {
			if (this.equals(owner.target)) {
				// event not handled from children
				pointerTarget = null;
			}
			else {
				pointerTarget = owner.target;
				dragStartX = owner.x;
				swipeHandled = false;
				// The page takes ownership of the pointer so it can detect swipes and forward the
				// remaining events to the child.
				owner.setOwner(this, owner.x, owner.y);
			}
		}
		else if (pointerTarget != null) {
			pointerTarget.dispatchPointerEvent(type, x, y, data, owner);
		}
	}

	/**
	 * Subclasses can override this to turn off swipe-to-back.
	 */
	public boolean canSwipeBack() {
		return true;
	}
}
