package app.ui;

class BlinkTask implements Runnable {
	private final InputField form;
	BlinkTask(InputField form) {
		this.form = form;
	}
	@Override
	public void run() {
		if ((form.editable | form.caretVisible)) {
			form.caretVisible = !form.caretVisible;
			form.refresh();
		}
	}
}
