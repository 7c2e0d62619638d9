package app.ui;

import javax.microedition.lcdui.Graphics;

/**
 * A border painted around a component, with the margins it takes.
 */
public interface Skin {
	/** paints the border and its fill into the given box */
	void paint(Graphics g, int x, int y, int width, int height);

	/** the margins of the border */
	Insets getInsets();

	/** the area inside the border */
	Rectangle inset(Rectangle r);
}
