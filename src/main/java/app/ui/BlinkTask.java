/*
 * Flips the field's caret visibility and refreshes it, hiding a shown caret even when the field is
 * not editable.
 */
package app.ui;

class BlinkTask implements Runnable {
	private final InputField field;
	BlinkTask(InputField field) {
		this.field = field;
	}
	@Override
	public void run() {
		if ((field.editable | field.caretVisible)) {
			field.caretVisible = !field.caretVisible;
			field.refresh();
		}
	}
}
