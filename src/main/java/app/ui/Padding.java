/*
 * A skin made only of insets; the shared ZERO instance and the one-argument constructor give equal
 * spacing on every side.
 */
package app.ui;

public class Padding extends AbstractSkin {
	public static final Padding ZERO = new Padding(0);

	public Padding(int space) {
		this(space, space, space, space);
	}

	public Padding(int top, int left, int bottom, int right) {
		super(new Insets(top, left, bottom, right));
	}

	public Padding(Insets insets) {
		super(insets);
	}
}
