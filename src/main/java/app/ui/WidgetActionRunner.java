package app.ui;

import belvovik.AmuzeshAshpaziV1;

/**
 * Runs the action kept as user data of the link, button, check box or combo box that was used.
 * One instance serves all the widgets of a page.
 */
public class WidgetActionRunner implements ActionHandler, PropertyChangeListener {

	public WidgetActionRunner() {
	}

	public void onAction(Event e) {
		UiComponent src = (UiComponent) e.getSource();
		// a click on a combo box only opens its list
		if (!(src instanceof ComboBox)) {
			run(src);
		}
	}

	public void onResult(Object source, String property) {
		if ("Value".equals(property) && source instanceof ComboBox) {
			run((UiComponent) source);
		} else if ("State".equals(property) && source instanceof CheckBox) {
			CheckBox box = (CheckBox) source;
			int mode = box.getCheckedMode();
			if (mode == 1 || (mode != 0 && box.isChecked())) {
				run(box);
			}
		}
	}

	private void run(UiComponent src) {
		Object action = src.getUserData();
		if (action != null) {
			try {
				AmuzeshAshpaziV1.instance.runAction(action.toString());
			} catch (WrappedException ex) {
				Log.error("WidgetActionRunner", null, ex);
			}
		}
	}
}
