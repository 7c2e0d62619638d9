/*
 * Rounded-rectangle skin whose insets are radius plus space on every side, filling and outlining a
 * round rectangle drawn space pixels inside the given area.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

public class RoundBorder extends AbstractSkin {

	private int borderColor;
	private int radius;
	private int space;

	public RoundBorder(int color, int fillcolor, int radius, int space) {
		super(new Insets(radius+space, radius+space, radius+space, radius+space));
		this.borderColor = color;
		setColor(fillcolor);
		this.radius = radius;
		this.space = space;
	}
	
	@Override
	public void paint(Graphics g, int x, int y, int w, int h) {
		int oldColor = g.getColor();
		int cs = radius*2;
		// A color whose alpha byte is zero is skipped, so a transparent fill or border paints
		// nothing; the corner arc diameter is twice the radius.
		if ((getColor() & 0xff000000)!=0) {
			g.setColor(getColor());
			g.fillRoundRect(x + space, y + space, w-1-(space<<1), h-1-(space<<1), cs, cs);
		}
		if ((borderColor & 0xff000000)!=0) {
			g.setColor(borderColor);
			g.drawRoundRect(x + space, y + space, w-1-(space<<1), h-1-(space<<1), cs, cs);
		}
		// Puts back the caller's color.
		g.setColor(oldColor);
	}
}
