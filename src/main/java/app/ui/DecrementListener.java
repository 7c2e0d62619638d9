/*
 * Steps the navigation bar's page field down by one, reading unparsable text as 0 and never going
 * below startIndex.
 */
package app.ui;

class DecrementListener implements ActionHandler {

	private final NavigationBar owner;

	DecrementListener(NavigationBar owner) {
		this.owner = owner;
	}

	@Override
	public void onAction(Event evt) {
		int page = 0;
		try {
			page = Integer.parseInt(owner.field.getText());
		} catch (Throwable e) {

		}
		page = page - 1;
		page = Math.max(page, owner.startIndex);

		owner.field.setText(Integer.toString(page));
	}

}
