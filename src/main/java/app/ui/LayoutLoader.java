package app.ui;

/**
 * Loads the keypad layouts. Each language has a file in the layouts directory
 * (for example /layouts/fa) with one line a key: {@code 2=abc2}. A language
 * without a file takes the directory's "default" file, or else a Latin keypad.
 */
public class LayoutLoader {

	private static final String[] LATIN = { "0", " 0", "1", ".,?!'\"1-()@/:_", "2", "abc2", "3", "def3",
			"4", "ghi4", "5", "jkl5", "6", "mno6", "7", "pqrs7", "8", "tuv8", "9", "wxyz9", "*", "*", "#", "#" };

	public static KeyboardLayout[] loadLayouts(UrlResource dir, String[] languages) {
		KeyboardLayout[] layouts = new KeyboardLayout[languages.length];
		for (int i = 0; i < languages.length; i++) {
			PropertyStore keys = load(new UrlResource(dir, languages[i]));
			if (keys == null) {
				keys = load(new UrlResource(dir, "default"));
			}
			if (keys == null) {
				keys = new PropertyStore();
				for (int j = 0; j < LATIN.length; j += 2) {
					keys.setProperty(LATIN[j], LATIN[j + 1]);
				}
			}
			layouts[i] = new KeyboardLayout(languages[i], keys);
		}
		return layouts;
	}

	private static PropertyStore load(UrlResource url) {
		try {
			PropertyStore keys = new PropertyStore();
			keys.loadFromUrl(url);
			return keys;
		} catch (Exception ex) {
			System.out.println("Layout not found: " + url);
			return null;
		}
	}
}
