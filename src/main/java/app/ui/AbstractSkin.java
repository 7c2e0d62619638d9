package app.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Abstract class for containing border specific elements.
 */
public abstract class AbstractSkin implements Skin {

    // The color
    private int color;

    // The predefined insets
    private Insets insets;

    /**
     * Create a border with the specified values.
     *
     * @param insets the border insets
     * @throws IllegalArgumentException if the specified insets is null
     */
    public AbstractSkin(Insets insets) {
		if (insets == null) {
			throw new IllegalArgumentException();
		}
		this.insets = insets;
	}
    /**
     * {@inheritDoc}
     */
    @Override
    public void paint(Graphics g, int x, int y, int width, int height) {
		// Do nothing
	}
    /**
     * Set the color to the graphics surface when painting.
     *
     * @param color the color
     */
    public void setColor(int color) {
		this.color = color;
	}
    /**
     * Get the color which can be set by user.
     *
     * @return Return the color
     */
    public int getColor() {
		return color;
	}
    /**
     * {@inheritDoc}
     */
    @Override
    public Insets getInsets() {
		return insets;
	}
    /**
     * {@inheritDoc}
     */
    @Override
    public Rectangle inset(Rectangle r) {
		return new Rectangle(insets.left, insets.top,
			r.getWidth() - insets.right - insets.left,
			r.getHeight() - insets.top - insets.bottom);
	}
}
