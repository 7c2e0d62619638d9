package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The canvas the application shows. It holds one root component whose children
 * are the panels, routes key and pointer input into that tree and repaints the
 * areas the components mark dirty on a frame tick.
 */
public class AppCanvas extends Canvas {

	/** the root component; panels are its children, index 0 is the bottom one */
	private final Painter painter;

	/** the component owning the current pointer gesture */
	private final PointerOwner owner = new PointerOwner();

	private final Vector inputListeners = new Vector();

	private final PeriodicTimer ticker;

	/** screen position of the last pointer press */
	private int pressX;
	private int pressY;

	public AppCanvas() {
		setFullScreenMode(true);
		painter = new Painter(this);
		painter.setBounds(0, 0, getWidth(), getHeight());
		ticker = new PeriodicTimer(new CanvasTickTask(painter, this), 0, 50);
	}

	@Override
	protected void paint(Graphics g) {
		painter.paint(g);
	}

	@Override
	public void sizeChanged(int w, int h) {
		painter.setBounds(0, 0, w, h);
		repaint();
	}

	@Override
	protected void showNotify() {
		painter.setBounds(0, 0, getWidth(), getHeight());
		ticker.setRunning(true);
		repaint();
	}

	@Override
	protected void hideNotify() {
		// setCurrent of the canvas already shown sends hideNotify after showNotify
		if (!isShown()) {
			ticker.setRunning(false);
		}
	}

	/*
	 * keys
	 */

	@Override
	protected void keyPressed(int keyCode) {
		handleKeyState(1, PlatformLoader.getPlatform().getKeyCode(keyCode), false);
	}

	@Override
	protected void keyReleased(int keyCode) {
		handleKeyState(2, PlatformLoader.getPlatform().getKeyCode(keyCode), false);
	}

	@Override
	protected void keyRepeated(int keyCode) {
		handleKeyState(3, PlatformLoader.getPlatform().getKeyCode(keyCode), false);
	}

	/**
	 * Delivers a key event: first to the input listeners, then down the component tree.
	 *
	 * @param type 1 pressed, 2 released, 3 repeated
	 * @param keyCode the key code, or the character for keys of the on-screen keyboard
	 * @param virtual true when the key comes from the on-screen keyboard
	 * @return true if an input listener consumed the key
	 */
	public boolean handleKeyState(int type, int keyCode, boolean virtual) {
		for (int i = 0; i < inputListeners.size(); i++) {
			if (((CanvasInputListener) inputListeners.elementAt(i)).handleKeyState(type, keyCode, virtual)) {
				return true;
			}
		}
		int gameAction;
		try {
			gameAction = virtual ? KeyMapper.getGameAction(keyCode) : getGameAction(keyCode);
		} catch (IllegalArgumentException ex) {
			gameAction = 0;
		}
		painter.dispatchKeyEvent(type, keyCode, gameAction, virtual);
		return false;
	}

	/*
	 * pointer
	 */

	@Override
	protected void pointerPressed(int x, int y) {
		long time = System.currentTimeMillis();
		if (offerPointer(4, x, y, time)) {
			return;
		}
		owner.target = null;
		pressX = x;
		pressY = y;
		painter.dispatchPointerEvent(4, x, y, time, owner);
	}

	@Override
	protected void pointerDragged(int x, int y) {
		forwardPointer(7, x, y);
	}

	@Override
	protected void pointerReleased(int x, int y) {
		forwardPointer(5, x, y);
	}

	/** sends a drag or release to the owner of the gesture, in the frame of its press point */
	private void forwardPointer(int type, int x, int y) {
		long time = System.currentTimeMillis();
		if (offerPointer(type, x, y, time)) {
			return;
		}
		UiComponent target = owner.target;
		if (target != null) {
			target.dispatchPointerEvent(type, owner.x + (x - pressX), owner.y + (y - pressY), time, owner);
		}
	}

	private boolean offerPointer(int type, int x, int y, long time) {
		for (int i = 0; i < inputListeners.size(); i++) {
			if (((CanvasInputListener) inputListeners.elementAt(i)).handleInput(type, x, y, time, owner)) {
				return true;
			}
		}
		return false;
	}

	public void addInputListener(CanvasInputListener listener) {
		inputListeners.addElement(listener);
	}

	public void removeInputListener(CanvasInputListener listener) {
		inputListeners.removeElement(listener);
	}

	/*
	 * panels
	 */

	/** puts the component on top of the panels */
	public void show(UiComponent c) {
		painter.addChild(c);
		repaint();
	}

	/** inserts a panel at the given z-order, 0 being the bottom */
	public void addPanel(UiComponent c, int index) {
		painter.addChild(c, index);
	}

	public boolean removeChild(UiComponent c) {
		boolean removed = painter.removeChild(c);
		repaint();
		return removed;
	}

	/*
	 * display properties
	 */

	/** @param orientation 0 left to right, 1 right to left */
	public void setOrientation(int orientation) {
		painter.setOrientation(orientation);
		painter.invalidate(true);
		repaint();
	}

	public boolean isRightToLeft() {
		return painter.isRightToLeft();
	}

	public void setFont(TextRenderer font) {
		painter.setFont(font);
	}

	public boolean isTouch() {
		return hasPointerEvents();
	}

	public void repaintAll() {
		repaint();
	}

	public void flushRepaints() {
		serviceRepaints();
	}

	/**
	 * The component that owns a pointer gesture, and its local press point.
	 */
	public static class PointerOwner {
		public UiComponent target;
		public int x;
		public int y;

		public void setOwner(UiComponent c, int x, int y) {
			this.target = c;
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * The root component. It has no parent, so it collects the repaint requests
	 * of its descendants into {@link #dirty}, which the frame tick repaints.
	 */
	static class Painter extends UiComponent {
		final AppCanvas canvas;
		Rectangle dirty;

		Painter(AppCanvas canvas) {
			this.canvas = canvas;
			setBackground(0xffffffff);
		}

		@Override
		public void repaint(int x, int y, int w, int h) {
			Rectangle area = new Rectangle(x, y, w, h);
			Rectangle pending = dirty;
			if (pending != null) {
				area.union(pending);
			}
			dirty = area;
		}
	}
}
