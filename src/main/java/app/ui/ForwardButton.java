/*
 * Check-box button that draws a triangle outline over its normal content, pointing right in
 * left-to-right layouts and left in right-to-left ones.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

class ForwardButton extends CheckBox {
	
	private final Navigator navigator;

	ForwardButton(Navigator navigator) {
		this.navigator = navigator;
	}
	
	@Override
	public void paintContent(Graphics g) {
		super.paintContent(g);
		if (!isRightToLeft()) {
			// The triangle fits a centered square half the component's height; e.g. height 20 and
			// width 60 give size 10 at x 25, y 5.
			int size = getHeight()>>1;
			int x = (getWidth()-size)>>1;
			int y = (getHeight()-size)>>1;
			g.setColor(getForeground());
			g.drawLine(x,y, x,y + size);
			g.drawLine(x,y + size, x + size, y + (size>>1));
			g.drawLine(x + size, y + (size>>1), x, y);
		}
		else {
			int size = getHeight()>>1;
			int x = (getWidth()-size)>>1;
			int y = (getHeight()-size)>>1;
			g.setColor(getForeground());
			// Mirrored: the vertical edge is on the right and the tip at the left middle.
			g.drawLine(x + size, y, x + size, y + size);
			g.drawLine(x+size, y + size, x, y + (size>>1));
			g.drawLine(x, y + (size>>1), x + size, y);
		}
	}
}
