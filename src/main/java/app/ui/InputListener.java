package app.ui;

/**
 * Moves the index list to the word typed into its input field.
 */
class InputListener implements PropertyChangeListener {

	private final IndexList owner;

	InputListener(IndexList owner) {
		this.owner = owner;
	}

	public void onResult(Object source, String property) {
		if ("Text".equals(property) && owner.model != null) {
			owner.model.seekWord(owner.inputField.getText());
			owner.refreshItems(false);
		}
	}
}
