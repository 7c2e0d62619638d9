/*
 * Runnable that advances the animated icon's frame only while the icon is shown.
 */
package app.ui;

class RepaintTask implements Runnable {

	private final AnimatedIcon icon;

	RepaintTask(AnimatedIcon icon) {
		this.icon = icon;
	}

	@Override
	public void run() {
		if (icon.isShown())
			icon.advanceIcon();
	}
}
