package app.ui;

/**
 * An option of a ComboBox: the text shown and the value it stands for.
 */
public class ComboItem {
	public final String text;
	public final String value;

	public ComboItem(String text, String value) {
		this.text = text;
		this.value = value == null ? text : value;
	}

	public String toString() {
		return text;
	}
}
