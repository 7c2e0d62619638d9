/*
 * Opens the combo box's popup list, but only when it has at least one item.
 */
package app.ui;

class ShowListListener implements ActionHandler {
	private final ComboBox owner;
	ShowListListener(ComboBox owner) {
		this.owner = owner;
	}
	@Override
	public void onAction(Event actionEvent) {
		if (owner.items != null && owner.items.length > 0) {
			new ComboBox.Popup(owner).show(owner);
		}
	}
}
