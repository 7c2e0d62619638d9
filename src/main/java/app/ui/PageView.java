package app.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A page container: it shows one page at a time and moves through the pages
 * with a {@link PageCursor} cursor (primary = next page, secondary = previous page,
 * enabled = a next page exists, selectable = a previous page exists, label = bar text).
 * Optionally it shows a bar with the arrows and the label, and flips pages with
 * the LEFT/RIGHT keys, swipes and taps on the bar.
 */
public class PageView extends UiComponent {

	private PageCursor cursor;

	/** the displayed page, the only child */
	private UiComponent current;

	private final boolean showBar;
	private final boolean flipKeys;
	private final int labelAnchor;

	/** bar state, rebuilt by reloadItems */
	private boolean hasNext;
	private boolean hasPrevious;
	private String label;

	private UiComponent pointerChild;
	private int swipeStartX;
	private boolean swipeHandled;

	public PageView(UiComponent first, boolean navigable) {
		this(first, navigable, navigable, Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * @param first the page shown first, or null
	 * @param showBar show the previous/next bar
	 * @param flipKeys LEFT/RIGHT keys and horizontal swipes flip the pages
	 * @param labelAnchor anchor of the label in the bar
	 */
	public PageView(UiComponent first, boolean showBar, boolean flipKeys, int labelAnchor) {
		this.showBar = showBar;
		this.flipKeys = flipKeys;
		this.labelAnchor = labelAnchor;
		if (first != null) {
			display(first);
		}
	}

	public void setCursor(PageCursor cursor) {
		this.cursor = cursor;
		reloadItems();
	}

	/** makes the page the displayed one */
	public void add(UiComponent page) {
		display(page);
		reloadItems();
	}

	public void show(UiComponent page) {
		add(page);
	}

	/** goes back to the previous page, if there is one */
	public void popOne() {
		if (cursor != null && cursor.isSelectable()) {
			display(cursor.getSecondaryWidget());
			reloadItems();
		}
	}

	/** goes on to the next page, if there is one */
	void nextPage() {
		if (cursor != null && cursor.isEnabled()) {
			display(cursor.getPrimaryWidget());
			reloadItems();
		}
	}

	public UiComponent getCurrentComponent() {
		return current;
	}

	/** lets the parent lay this container out again, then lays out, focuses and repaints the displayed page */
	public void refresh() {
		if (getParent() != null) {
			getParent().invalidate();
		}
		layoutPage();
		if (current != null) {
			current.requestFocus();
		}
		repaint();
	}

	/** rebuilds the bar from the cursor */
	protected void reloadItems() {
		hasNext = cursor != null && cursor.isEnabled();
		hasPrevious = cursor != null && cursor.isSelectable();
		label = cursor == null ? null : cursor.getLabel();
		layoutPage();
		repaint();
	}

	/** removes the displayed page and clears the bar */
	protected void resetItems() {
		if (current != null) {
			removeChild(current);
			current = null;
		}
		hasNext = false;
		hasPrevious = false;
		label = null;
		repaint();
	}

	private void display(UiComponent page) {
		if (page == null) {
			return;
		}
		if (current != null && current != page) {
			removeChild(current);
		}
		current = page;
		// a page laid out before and coming back missed the invalidations (a font change) made while it was out of the tree
		boolean comingBack = page.getWidth() > 0;
		addChild(page);
		if (comingBack) {
			page.invalidate(true);
		}
		layoutPage();
		// a part laid out again while a sibling has the focus leaves the focus there
		UiComponent owner = getParent();
		if (owner == null || owner.getFocusedChild() == null || owner.getFocusedChild() == this) {
			page.requestFocus();
		}
		repaint();
	}

	private boolean isBarShown() {
		return showBar && (hasNext || hasPrevious);
	}

	private int getBarHeight() {
		return isBarShown() ? getFont().getHeight() + 4 : 0;
	}

	private void layoutPage() {
		if (current != null) {
			Rectangle inner = getInnerBounds();
			current.setBounds(inner.getX(), inner.getY(), inner.getWidth(), Math.max(0, inner.getHeight() - getBarHeight()));
		}
	}

	@Override
	public void onEvent(int eventType, Object arg) {
		if (eventType == 8) {
			layoutPage();
		}
	}

	@Override
	protected void paintContent(Graphics g) {
		if (!isBarShown()) {
			return;
		}
		Rectangle inner = getInnerBounds();
		int h = getBarHeight();
		int y = inner.getY() + inner.getHeight() - h;
		int x = inner.getX();
		int w = inner.getWidth();
		TextRenderer font = getFont();
		g.drawLine(x, y, x + w, y);
		int cy = y + h / 2;
		// the arrow at the right points forward in left-to-right pages, backward otherwise
		boolean rtl = isRightToLeft();
		boolean leftArrow = rtl ? hasNext : hasPrevious;
		boolean rightArrow = rtl ? hasPrevious : hasNext;
		if (leftArrow) {
			font.drawText(g, "<", x + 2, cy - font.getHeight() / 2, false, Graphics.TOP | Graphics.LEFT);
		}
		if (rightArrow) {
			font.drawText(g, ">", x + w - 2 - font.stringWidth(">"), cy - font.getHeight() / 2, false, Graphics.TOP | Graphics.LEFT);
		}
		if (label != null) {
			int lw = font.stringWidth(label);
			int lx = (labelAnchor & Graphics.HCENTER) != 0 ? x + (w - lw) / 2
					: ((labelAnchor & Graphics.RIGHT) != 0) != rtl ? x + w - lw : x;
			int ly = (labelAnchor & Graphics.VCENTER) != 0 ? cy - font.getHeight() / 2 : y + 2;
			font.drawText(g, label, lx, ly, false, Graphics.TOP | Graphics.LEFT);
		}
	}

	@Override
	public void dispatchKeyEvent(int eventType, int keyCode, int gameAction, boolean virtual) {
		if (flipKeys && eventType == 1 && (gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT)
				&& (current == null || !current.handleKey(keyCode, gameAction))) {
			flip((gameAction == Canvas.RIGHT) != isRightToLeft());
			return;
		}
		super.dispatchKeyEvent(eventType, keyCode, gameAction, virtual);
	}

	private void flip(boolean forward) {
		if (forward) {
			nextPage();
		} else {
			popOne();
		}
	}

	@Override
	public void dispatchPointerEvent(int type, int x, int y, long time, AppCanvas.PointerOwner owner) {
		super.dispatchPointerEvent(type, x, y, time, owner);
		if (!flipKeys) {
			return;
		}
		if (type == 4) {
			if (equals(owner.target)) {
				pointerChild = null;
			} else {
				// take the gesture for swipes, passing it on to the page
				pointerChild = owner.target;
				swipeStartX = owner.x;
				swipeHandled = false;
				owner.setOwner(this, owner.x, owner.y);
			}
		} else if (pointerChild != null) {
			UiComponent child = pointerChild;
			child.dispatchPointerEvent(type, x, y, time, owner);
			if (type == 7 && !swipeHandled && Math.abs(x - swipeStartX) > getWidth() / 4) {
				swipeHandled = true;
				// a swipe toward the start of the line goes forward
				flip((x < swipeStartX) != isRightToLeft());
			}
		}
	}

	@Override
	public void handlePointer(int eventType, int x, int y, int clickCount) {
		if (eventType == 6 && pointerChild == null && isBarShown()
				&& y >= getInnerBounds().getY() + getInnerBounds().getHeight() - getBarHeight()) {
			boolean leftHalf = x < getWidth() / 2;
			flip(leftHalf == isRightToLeft());
		}
	}
}
