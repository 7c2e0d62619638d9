/*
 * Fixed label entry: getLabel returns the title, toValue returns the stored value whatever is
 * passed, and toLabel returns null.
 */
package app.ui;

class LabelPair implements LabelProvider {
	private final String title;
	private final String value;

	LabelPair(String title, String value) {
		this.title = title;
		this.value = value;
	}
	@Override
	public String getLabel() {
		return title;
	}
	@Override
	public String toLabel(Object value) {
		return null;
	}
	@Override
	public String toValue(Object label) {
		return this.value;
	}
}
