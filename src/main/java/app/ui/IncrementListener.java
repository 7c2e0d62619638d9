/*
 * Steps the navigation bar's page field up by one, reading unparsable text as 0 and never going
 * above endIndex.
 */
package app.ui;

class IncrementListener implements ActionHandler {

	private final NavigationBar owner;

	IncrementListener(NavigationBar owner) {
		this.owner = owner;
	}

	@Override
	public void onAction(Event evt) {
		int page = 0;
		try {
			page = Integer.parseInt(owner.field.getText());
		} catch (Throwable e) {

		}
		page = page + 1;

		page = Math.min(page, owner.endIndex);

		owner.field.setText(Integer.toString(page));
	}

}
