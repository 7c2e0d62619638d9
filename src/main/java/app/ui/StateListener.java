package app.ui;

/**
 * Forwards "State" changes of a check box to the language bar.
 */
class StateListener implements PropertyChangeListener {

	/** The bar that the listener is bound to it */
	private final LanguageBar owner;

	/**
	 * @param owner
	 */
	StateListener(LanguageBar owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(Object caller, String code) {
		// Only "State" changes are forwarded; the caller must be a CheckBox, and its text is
		// passed on.
		if ("State".equals(code)) {
			owner.updateState(( (CheckBox) caller).getText());
		}
	}
}
