package app.ui;

/**
 * Removes every character that is not a digit. Unless only Latin digits are
 * allowed, Persian and Arabic-Indic digits are kept too.
 */
public class DigitFilter implements CharFilter {

	private final boolean latinOnly;

	public DigitFilter() {
		this(true);
	}

	public DigitFilter(boolean latinOnly) {
		this.latinOnly = latinOnly;
	}

	@Override
	public boolean accepts(int c) {
		if (c >= '0' && c <= '9') {
			return true;
		}
		if (!latinOnly && ((c >= 0x06F0 && c <= 0x06F9) || (c >= 0x0660 && c <= 0x0669))) {
			return true;
		}
		return false;
	}
}
