/*
 * Mutable integer rectangle with a position and a size that can grow to cover another rectangle
 * and test points or rectangles for containment; equals and hashCode compare all four fields.
 */
package app.ui;

/**
 * Class represents rectangle.
 */
public class Rectangle {
	/**
	 * Shared instance, and union changes its receiver, so union is not to be called on this one.
	 */
	public static final Rectangle EMPTY = new Rectangle(0, 0, 0, 0);
	
	private int x;
	private int y;
	private int width;
	private int height;
	
	/**
	 * @param w width
	 * @param h height
	 */
	public Rectangle(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		width = w;
		height = h;
	}
	
	/**
	 * Grows this rectangle in place to the bounding box of both; e.g. (0,0,10,10) with (5,5,10,10)
	 * becomes (0,0,15,15).
	 */
	public void union(Rectangle r) {
		// Both ends are taken before x and y are overwritten, since the new width and height are
		// measured from the new origin.
		int endx = Math.max(x + width, r.x + r.width);
		int endy = Math.max(y + height, r.y + r.height);
		x = Math.min(x, r.x);
		y = Math.min(y, r.y);
		width = endx - x;
		height = endy - y;
	}
	
	public int getX() {
		return x;
	}
	public int getY() {
		return y;
	}
	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}
	/**
	 * The left and top edges are inclusive, the right and bottom edges exclusive.
	 */
	public boolean containsPoint(int xx, int yy) {
		return xx>=x && xx<x+width && yy>=y && yy<y+height;
	}
	/**
	 * Treats rect as local coordinates and checks it against this rectangle's size only; this
	 * rectangle's own x and y are ignored.
	 */
	public boolean containsRect(Rectangle rect) {
		return rect.x>=0 && rect.y>=0 && rect.x+rect.width<=this.width && rect.y+rect.height<=this.height;
	}
	public boolean containsLocal(int xx, int yy) {
		return xx>=0 && xx<width && yy>=0 && yy<height;
	}
	@Override
	public String toString() {
		return "Rectangle[" + x + "," + y + "," + width + "," + height + "]"; 
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Rectangle) {
			Rectangle rect = (Rectangle) obj;
			return (x == rect.x && y == rect.y && width == rect.width && height == rect.height);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		int hc = 7;
		hc = 59*hc + x;
		hc = 59*hc + y;
		hc = 59*hc + width;
		hc = 59*hc + height;
		return hc;
	}
}
