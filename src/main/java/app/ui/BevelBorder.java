package app.ui;

import javax.microedition.lcdui.Graphics;

/**
 * A two pixel raised (type 0) or lowered (type 1) border around an optional fill.
 */
public class BevelBorder extends AbstractSkin {

	private int type;
	private int highlightOuter;
	private int highlightInner;
	private int shadowOuter;
	private int shadowInner;

	public BevelBorder(int type, int highlightOuter, int highlightInner, int shadowOuter, int shadowInner, int fillColor) {
		super(new Insets(2, 2, 2, 2));
		this.type = type;
		this.highlightOuter = highlightOuter;
		this.highlightInner = highlightInner;
		this.shadowOuter = shadowOuter;
		this.shadowInner = shadowInner;
		setColor(fillColor);
	}

	public void paint(Graphics g, int x, int y, int w, int h) {
		int oldColor = g.getColor();
		if ((getColor() & 0xff000000) != 0) {
			g.setColor(getColor());
			g.fillRect(x + 2, y + 2, w - 4, h - 4);
		}
		boolean raised = type == 0;
		int topOuter = raised ? highlightOuter : shadowOuter;
		int topInner = raised ? highlightInner : shadowInner;
		int bottomOuter = raised ? shadowOuter : highlightOuter;
		int bottomInner = raised ? shadowInner : highlightInner;
		int r = x + w - 1;
		int b = y + h - 1;
		if ((topOuter & 0xff000000) != 0) {
			g.setColor(topOuter);
			g.drawLine(x, y, r - 1, y);
			g.drawLine(x, y, x, b - 1);
		}
		if ((topInner & 0xff000000) != 0) {
			g.setColor(topInner);
			g.drawLine(x + 1, y + 1, r - 2, y + 1);
			g.drawLine(x + 1, y + 1, x + 1, b - 2);
		}
		if ((bottomOuter & 0xff000000) != 0) {
			g.setColor(bottomOuter);
			g.drawLine(x, b, r, b);
			g.drawLine(r, y, r, b);
		}
		if ((bottomInner & 0xff000000) != 0) {
			g.setColor(bottomInner);
			g.drawLine(x + 1, b - 1, r - 1, b - 1);
			g.drawLine(r - 1, y + 1, r - 1, b - 1);
		}
		g.setColor(oldColor);
	}
}
