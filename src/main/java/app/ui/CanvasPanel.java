/*
 * Base panel tied to a non-null AppCanvas that never takes focus, drops its border whenever a
 * theme is applied, and asks for the canvas's full width at the height it prefers for that width.
 */
package app.ui;

public abstract class CanvasPanel extends WidgetBase {
	
	private AppCanvas canvas;
	public CanvasPanel (AppCanvas canvas) {
		if (canvas == null) {
			throw new IllegalArgumentException ("null");
		}
		this.canvas = canvas;
		setFocusable(false);
	}
	
	@Override
	public void setTheme (ThemeLoader theme) {
		super.setTheme (theme);
		setBorder (Padding.ZERO);
	}
	
	public AppCanvas getCanvas() {
		return canvas;
	}
	
	@Override
	public Dimension getPreferredSize() {
		return new Dimension (canvas.getWidth(), getPreferredHeight(canvas.getWidth()));
	}

}
