package app.ui;

/**
 * This class closes the language bar
 */
class PanelCloseListener implements ActionHandler {
	/** The bar that the listener is bound to it */
	private final LanguageBar panel;

	/**
	 * @param panel
	 */
	PanelCloseListener(LanguageBar panel) {
		this.panel = panel;

	}

	@Override
	public void onAction(Event ev) {
		// Any action on the bound control closes the bar, whatever the event.
		panel.close();
	}
}
