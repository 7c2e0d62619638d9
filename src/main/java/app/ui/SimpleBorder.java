package app.ui;

import javax.microedition.lcdui.Graphics;

/**
 * A one pixel line around an optional fill.
 */
public class SimpleBorder extends AbstractSkin {

	private int borderColor;

	public SimpleBorder(int color, int fillColor) {
		super(new Insets(1, 1, 1, 1));
		this.borderColor = color;
		setColor(fillColor);
	}

	public void paint(Graphics g, int x, int y, int w, int h) {
		int oldColor = g.getColor();
		if ((getColor() & 0xff000000) != 0) {
			g.setColor(getColor());
			g.fillRect(x, y, w, h);
		}
		if ((borderColor & 0xff000000) != 0) {
			g.setColor(borderColor);
			g.drawRect(x, y, w - 1, h - 1);
		}
		g.setColor(oldColor);
	}
}
