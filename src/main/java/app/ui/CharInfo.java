package app.ui;

/**
 * A structure for a character and it's corresponding style mapping
 */
class CharInfo {
	/**
	 * the related character for this char information
	 */
	public char glyph;

	/**
	 * the character mapping for this char infomration
	 */
	public CharMapping style;

	/**
	 * x-position of caret for this character
	 */
	public int x;

	/**
	 * y-position of caret for this character
	 */
	public int y;

	/**
	 * width of caret at this position
	 */
	public int width;

	/**
	 * height of caret at this position
	 */
	public int height;
}
