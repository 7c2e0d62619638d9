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
	public CharMapping mapping;

	/**
	 * x-position of the glyph in the font image
	 */
	public int x;

	/**
	 * y-position of the glyph in the font image
	 */
	public int y;

	/**
	 * width the character takes in a line
	 */
	public int width;

	/**
	 * width of the glyph in the font image
	 */
	public int imageWidth;
}
