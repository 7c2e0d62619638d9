package app.ui;

/**
 * Removes every character that is not a Latin letter or digit.
 */
public class NonAlphanumericFilter implements CharFilter {

	public NonAlphanumericFilter(Object owner) {
	}

	@Override
	public boolean accepts(int c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
	}
}
