package app.ui;

/**
 * Base of the windows shown above the pages: popups, dialogs and panels.
 */
public class WidgetBase extends UiComponent {

	public WidgetBase() {
	}

	/** shows this window over the whole of the given host, as its top child */
	public void showOn(UiComponent host) {
		setVisible(false);
		host.addChild(this);
		setBounds(0, 0, host.getWidth(), host.getHeight());
		setVisible(true);
		requestFocus();
		onChildFocus(null, 0, 0);
	}

	/** shows this window over the top-most ancestor of the given component */
	public void show(UiComponent owner) {
		UiComponent host = owner;
		while (host.getParent() != null) {
			host = host.getParent();
		}
		showOn(host);
	}

	/** hides this window and removes it from its host */
	public void close() {
		setVisible(false);
		if (getParent() != null) {
			getParent().removeChild(this);
		}
	}

	/** chooses the initial focus when the window is shown */
	public void onChildFocus(UiComponent child, int x, int y) {
	}

	/** gives the focus back to the window below when this one is hidden */
	public void onEvent(int eventType, Object arg) {
		super.onEvent(eventType, arg);
		UiComponent host = getParent();
		if (eventType == 10 && !isVisible() && host != null) {
			for (int i = host.getChildCount() - 1; i >= 0; i--) {
				UiComponent below = host.getChild(i);
				if (below != this && below.isVisible()) {
					below.requestFocus();
					break;
				}
			}
		}
	}
}
