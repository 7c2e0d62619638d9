package app.ui;

import java.util.Vector;

/**
 * Keeps at most one of its radio check boxes checked.
 */
public class ButtonGroup implements PropertyChangeListener {

	private Vector buttons = new Vector();

	public ButtonGroup() {
	}

	public void add(CheckBox b) {
		buttons.addElement(b);
		b.addListener(this);
	}

	public void onResult(Object source, String property) {
		if ("State".equals(property) && ((CheckBox) source).isChecked()) {
			for (int i = 0; i < buttons.size(); i++) {
				CheckBox b = (CheckBox) buttons.elementAt(i);
				if (b != source) {
					b.setChecked(false);
				}
			}
		}
	}
}
