package app.ui;

import javax.microedition.lcdui.Graphics;

/**
 * This class represents a vertical or horizontal line to seperate different
 * parts of a view
 */
public class Divider extends UiComponent {

	/** This variable determines whether the line is vertical or horizontal */
	private int orientation;

	/** Stroke Style for the line */
	private int strokeStyle;

	@Override
	public void setTheme(ThemeLoader theme) {
		// With no "LINE" color in the theme, the current foreground is kept.
		Integer color = theme.getColor("LINE");
		if (color != null) {
			setForeground(color.intValue());
		}

	}

	/**
	 * Creates a new line on an specific orientation
	 * 
	 * @param orientation
	 *            The orientation of the line (1 for vertical)
	 * @param strokeStyle
	 *            This value determines the stroke style of the line
	 */
	public Divider(int orientation, int strokeStyle) {
		setFocusable(false);
		this.orientation = orientation;
		this.strokeStyle = strokeStyle;
		// The theme is applied after the fields are set.
		applyTheme();
	}

	/**
	 * Creates a new solid line on an specific orientation
	 * 
	 * @param orientation
	 *            The orientation of the line (1 for vertical)
	 */
	public Divider(int orientation) {
		this(orientation, Graphics.SOLID);
	}

	/**
	 * Change the orientation of the line
	 * 
	 * @param orientation
	 *            The orientation of the line (1 for vertical)
	 */
	@Override
	public void setOrientation(int orientation) {
		if (this.orientation != orientation) {
			this.orientation = orientation;
			repaint();
		}
	}

	/**
	 * Returns the orientation of the line.
	 * 
	 * @return int The orientation of the line (1 for vertical)
	 */
	@Override
	public int getOrientation() {
		return orientation;
	}

	/**
	 * Paints the line in the middle of the component
	 * 
	 * @param g
	 *            The graphic device
	 */
	@Override
	protected void paint(Graphics g) {
		// The previous color is restored after drawing so later painting is not affected.
		int current = g.getColor();
		Rectangle inbound = getInnerBounds();

		g.setColor(getForeground());
		g.setStrokeStyle(strokeStyle);
		// Only 1 means vertical; every other value draws a horizontal line.
		if (orientation == 1) {
			// x is half the inner width, counted from the component edge. Example: an inner width
			// of 10 gives x = 5.
			g
					.drawLine(inbound.getWidth() / 2, inbound.getY(),
							inbound.getWidth() / 2, inbound.getY()
									+ inbound.getHeight());
		}
		else {
			g.drawLine(inbound.getX(), getHeight() / 2, inbound.getX()
					+ inbound.getWidth(), getHeight() / 2);
		}
		g.setColor(current);
	}

	@Override
	public int getPreferredHeight(int width) {
		// Both preferred dimensions are a fixed 3 px.
		return 3;
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension(3, 3);
	}
}
