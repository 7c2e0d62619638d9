/*
 * Holds four edge offsets, top, left, bottom and right, set either from separate values or from an
 * array in that same order.
 */
package app.ui;

public class Insets {

	public int					top, left, bottom, right;

	public Insets(int top, int left, int bottom, int right) {
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
	}

	/**
	 * The array needs at least four entries; a shorter one throws ArrayIndexOutOfBoundsException,
	 * and any entries after the fourth are ignored.
	 */
	public Insets(int[] points) {
		top = points[0];
		left = points[1];
		bottom = points[2];
		right = points[3];
	}

	@Override
	public String toString() {
		StringBuffer b = new StringBuffer("[");
		b.append(top).append(",").append(left).append(",").append(bottom)
				.append(",").append(right).append(",").append("]");
		return b.toString();
	}
}
