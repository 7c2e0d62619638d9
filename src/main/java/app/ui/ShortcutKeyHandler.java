package app.ui;

import java.util.Hashtable;

/**
 * A scrolling content that follows a link when its shortcut key is pressed.
 */
class ShortcutKeyHandler extends ScrollContainer {

	/** key character (as a String) to the link component; may be null */
	private final Hashtable shortcuts;

	ShortcutKeyHandler(Hashtable shortcuts) {
		this.shortcuts = shortcuts;
	}

	@Override
	public void dispatchKeyEvent(int type, int keyCode, int gameAction, boolean virtual) {
		if (type == 1 && shortcuts != null) {
			UiComponent focused = getFocusedChild();
			if (focused == null || !focused.handleKey(keyCode, gameAction)) {
				Object link = shortcuts.get(String.valueOf((char) keyCode));
				if (link instanceof UiComponent) {
					((UiComponent) link).requestFocus();
					((UiComponent) link).fireEvent();
					return;
				}
			}
		}
		super.dispatchKeyEvent(type, keyCode, gameAction, virtual);
	}
}
