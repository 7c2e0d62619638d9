package app.ui;

/**
 * Removes the listed characters.
 */
public class ExcludeCharFilter implements CharFilter {

	private final String chars;

	public ExcludeCharFilter(Object owner, String chars) {
		this.chars = chars;
	}

	@Override
	public boolean accepts(int c) {
		return chars.indexOf(c) < 0;
	}
}
