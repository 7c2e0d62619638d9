/*
 * Paintable wrapper around an optional image; with no image it draws nothing and reports a zero
 * size.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageIcon implements Paintable {

	private Image image;
	
	public ImageIcon() {
		
	}
	
	public ImageIcon(Image image) {
		this.image = image;
	}

	public void drawAt(Graphics g, int x, int y, int anchor) {
		if (image!=null)
			g.drawImage(image, x, y, anchor);
	}
	
	@Override
	public void draw(Graphics g, int x, int y) {
		// MIDP Graphics treats anchor 0 as TOP|LEFT, so the image's top-left corner lands at x, y.
		drawAt(g, x, y, 0);
	}
	
	@Override
	public Dimension getSize() {
		return image==null? new Dimension(0, 0) : new Dimension(image.getWidth(), image.getHeight());
	}
	
	@Override
	public int getWidth() {
		return image==null? 0 : image.getWidth();
	}
	
	@Override
	public int getHeight() {
		return image==null? 0 : image.getHeight();
	}
}
