package app.ui;

/**
 * The phone keypad characters of one language: for each key the characters
 * that repeated presses cycle through.
 */
public class KeyboardLayout {

	private final String language;

	/** key character ("0".."9", "*", "#") to the characters it cycles */
	private final PropertyStore keyChars;

	public KeyboardLayout(String language, PropertyStore keyToChars) {
		this.language = language;
		this.keyChars = keyToChars;
	}

	public String getLanguage() {
		return language;
	}

	/**
	 * Returns the characters cycled by the key. Characters the filter rejects are
	 * removed. A key without characters gives itself, and a control or negative
	 * key code (an edit key) gives itself unfiltered.
	 */
	public char[] getKeyChars(int keyCode, CharFilter filter) {
		String chars = keyCode < 0 ? null : keyChars.getProperty(String.valueOf((char) keyCode));
		if (chars == null) {
			if (keyCode < ' ') {
				return new char[] { (char) keyCode };
			}
			chars = String.valueOf((char) keyCode);
		}
		StringBuffer kept = new StringBuffer();
		for (int i = 0; i < chars.length(); i++) {
			char c = chars.charAt(i);
			if (filter == null || filter.accepts(c)) {
				kept.append(c);
			}
		}
		char[] result = new char[kept.length()];
		kept.getChars(0, result.length, result, 0);
		return result;
	}
}
