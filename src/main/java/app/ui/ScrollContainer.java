/*
 * Stacks visible children vertically at full inner width and shifts them by scrollOffset to
 * scroll. Drags and up/down keys only add to scrollDelta. update() then eases that delta into
 * scrollOffset step by step, re-places children with layoutChildren, and springs the content back
 * when it is pulled past the top or bottom. updateScrollBar sizes the overlay bar from the
 * children's span and stamps lastScrollTime, so update can hide the bar after three seconds.
 */
package app.ui;

import app.ui.AppCanvas.PointerOwner;
import javax.microedition.lcdui.Canvas;

/**
 * A component that automatically scrolls its child components. Child
 * components must be instances of {@link app.ui.UiComponent}, and will be layed out
 * vertically one after another.
 * 
 */
public class ScrollContainer extends UiComponent {

	private UiComponent pointerChild = null;
	private int scrollOffset;
	/**
	 * Multiplier for key scrolling when there is no focus target: reset to 1 on a type 1 key
	 * event, grown by one per type 3 event up to 5.
	 */
	private int keyStep = 0;
	private int scrollDelta;
	private int lastPointerY;
	private long lastScrollTime;
	private ScrollBar scrollBar = new ScrollBar(1);
	
	public ScrollContainer() {
		addOverlay(scrollBar);
	}

	@Override
	public void onEvent(int event, Object data) {
		// Each visible child gets its preferred height for the inner width and is sized and placed
		// below the previous one, shifted by scrollOffset.
		if (event == 13 || event == 14 || event == 8) {
			Rectangle inbounds = getInnerBounds();
			int x = inbounds.getX();
			int y = inbounds.getY();
			int w = inbounds.getWidth();
			int h = inbounds.getHeight();
			if (w <= 0 || h <= 0) {
				return; // don't try to lay out in an empty area
			}
			int shiftH =0;
			for (int i = 0; i < getChildCount(); ++i) {
				UiComponent child = getChild(i);
				if (!child.isVisible()) {
					continue;
				}
				
				int childH = child.getPreferredHeight(w);
				child.setBounds(x, y + scrollOffset + shiftH, w, childH);
				shiftH +=childH;
			}
			
			int scrollWidth = scrollBar.getPreferredSize().getWidth();
			// at the end of the line: painting mirrors it to the left in right-to-left pages
			scrollBar.setBounds(w - scrollWidth + x, y, scrollWidth, h);
		}
	}
	
	@Override
	public void handlePointer(int type, int x, int y, int count) {
		if (4 == type) {
			lastPointerY = y;
		} else if (7 == type) {
			// Movement within the touch slop leaves lastPointerY unchanged, so small moves add up
			// until they exceed it.
			if (Math.abs(y - lastPointerY) > getTouchSlop()) {
				scrollDelta += y - lastPointerY;
				lastPointerY = y;
				updateScrollBar();
			}
		}
	}
	
	private void updateScrollBar() {
		UiComponent first = firstVisibleChild();
		UiComponent last = lastVisibleChild();
		if (first != null && last != null) {
			// Both y values already include scrollOffset, so the difference is the content height
			// at any scroll position.
			int linesH = (last.getY() + last.getHeight()) - first.getY();
			if (linesH > getHeight()) {
				scrollBar.setScroll(-scrollOffset,getHeight(), linesH);
				lastScrollTime = System.currentTimeMillis();
				scrollBar.setVisible(true);
			} else {
				scrollBar.setVisible(false);
			}
		}
	}
	
	private void layoutChildren() {
		Rectangle rect = getInnerBounds();
		int h = 0;
		for (int i = 0; i < getChildCount(); i++) {
			UiComponent child = getChild(i);
			if (!child.isVisible()) {
				continue;
			}
			int childH = child.getPreferredHeight(rect.getWidth());
			child.setLocation(rect.getX(), rect.getY() + scrollOffset + h);
			h += childH;
		}
	}

	@Override
	public void dispatchPointerEvent(int type, int x, int y, long time, PointerOwner owner) {
		super.dispatchPointerEvent(type, x, y, time, owner);
		// When the pointer goes down on a child rather than on the container, that child is
		// remembered and the container is set on the owner. Later events of other types are
		// forwarded to that child.
		if (type == 4) {
			if (equals(owner.target)) {
				pointerChild = null;
			} else {
				pointerChild = owner.target;
				lastPointerY = owner.y;
				updateScrollBar();
				owner.setOwner(this, owner.x, owner.y);
			}
		} else if (pointerChild != null) {
			pointerChild.dispatchPointerEvent(type, x, y, time, owner);
		}
	}

	@Override
	public void dispatchKeyEvent(int type, int keyCode, int gameAction, boolean hasKey) {
		boolean hooked = false;
		switch(type) {
		// No break here: a type 1 event resets keyStep, and then both types run the same
		// navigation.
		case 1:
			keyStep = 1;
		case 3:
			UiComponent focused = getFocusedChild();
			boolean up = false;
			boolean down = false;
			switch(gameAction) {
			case Canvas.UP:
				if (focused != null) {
					// The focused child gets the key first; focus moves or the view scrolls only
					// if it does not consume the key.
					if (!focused.handleKey(keyCode, gameAction)) {
						up = true;
					}
				} else {
					up = true;
				}
				break;
			case Canvas.DOWN:
				if (focused != null) {
					if (!focused.handleKey(keyCode, gameAction)) {
						down = true;
					}
				} else {
					down = true;
				}
				break;
			}
			
			if (up) {
				UiComponent child = findPreviousFocusable();
				// With no earlier focusable child, the view scrolls by keyStep font lines: a 12 px
				// font with keyStep 3 adds 36.
				if (child == null) { 
					scrollDelta += getFont().getHeight() * keyStep;
				} else {
					if (child.getY() < 0) {
						scrollDelta -= child.getY();
					}
					child.requestFocus();
				}
				hooked = true;
			} else if (down) {
				UiComponent child = findNextFocusable();
				if (child == null) {
					scrollDelta -= getFont().getHeight() * keyStep;
				} else {
					if ((child.getY() + child.getHeight()) > (getHeight()) ) {
						scrollDelta -= (child.getY() + child.getHeight()) - getHeight();
					}
					child.requestFocus();
				}
				hooked = true;
			}
			if (type == 3) {
				keyStep = Math.min(5,keyStep + 1);
			}
			
		}
		
		if (!hooked) {
			super.dispatchKeyEvent(type, keyCode, gameAction, hasKey);
		}
	}
	
	private UiComponent findNextFocusable() {
		UiComponent currentFocus = getFocusedChild();
		int indexOfFocus = -1;
		// The search starts after the focused child only while it is shown and its top is above
		// the container height; otherwise it starts from the first child.
		if (currentFocus != null && currentFocus.isShown() && currentFocus.getY() < getHeight()) {
			indexOfFocus = indexOfChild(currentFocus);
		}
		int size = getChildCount();
		for (int i = indexOfFocus + 1; i < size; i++) {
			UiComponent c = getChild(i);
			if (c.isFocusable() && c.isShown()) {
				return c;
			}
		}
		return null;
	}
	
	private UiComponent findPreviousFocusable() {
		UiComponent currentFocus = getFocusedChild();
		int indexOfFocus = -1;
		// If the focused child is hidden or lies wholly above the view, the loop starts below 0
		// and finds nothing, so the up key scrolls instead.
		if (currentFocus != null && currentFocus.isShown() && (currentFocus.getY() + currentFocus.getHeight()) > 0) {
			indexOfFocus = indexOfChild(currentFocus);
		}
		for (int i = indexOfFocus - 1; i >= 0; --i) {
			UiComponent c = getChild(i);
			if (c.isFocusable() && c.isShown()) {
				return c;
			}
		}
		return null;
	}

	@Override
	public void update() {
		super.update();
		if (getChildCount() > 0) {
			if (scrollBar.isVisible() && System.currentTimeMillis() - lastScrollTime > 3000L) {
				scrollBar.setVisible(false);
			}
			if (scrollDelta != 0) {
				suspendRepaint();
				// Each step consumes half the pending delta, at least 3 px down or 1 px up. A
				// delta of 10 moves 5, then 3, then 3, leaving -1, which the next step clears.
				if (scrollDelta > 0) {
					int i = Math.max(3, scrollDelta >> 1);
					scrollDelta -= i;
					scrollOffset += i;
					layoutChildren();
				} else {
					int i =  Math.max(1, (-scrollDelta) >> 1);
					scrollDelta += i;
					scrollOffset -= i;
					layoutChildren();
				}
				updateScrollBar();
				resumeRepaint();
			} else if (scrollOffset > 0) {
				suspendRepaint();
				int i = Math.max(1, scrollOffset >> 1);
				scrollOffset -= i;
				layoutChildren();
				updateScrollBar();
				resumeRepaint();
			} else if (scrollOffset < 0) {
				suspendRepaint();
				UiComponent lastWidget = lastVisibleChild();
				int linesH = (lastWidget.getY() + lastWidget.getHeight()) - firstVisibleChild().getY();
				int dif = linesH + scrollOffset;
				
				// Content shorter than the view drifts back toward offset 0. Otherwise, once the
				// bottom of the content has risen above the view's bottom, half the gap (at least
				// 1 px) is restored each step.
				if (linesH < getHeight()) {
					int i = -(scrollOffset / 2);
					scrollOffset += i;
					layoutChildren();
					updateScrollBar();
				} else if (dif < getHeight() ) {
					int i = Math.max(1, (getHeight() - dif) >> 1 );
					scrollOffset += i;
					layoutChildren();
					updateScrollBar();
				}
				resumeRepaint();
			}
			
		}
	}
	
	private UiComponent firstVisibleChild() {
		for (int i = 0; i < getChildCount(); ++i) {
			if (!getChild(i).isVisible()) continue;
			return getChild(i);
		}
		return null;
	}
	
	private UiComponent lastVisibleChild() {
		for (int i = getChildCount() - 1; i >= 0; --i) {
			if (!getChild(i).isVisible()) continue;
			return getChild(i);
		}
		return null;
	}

}
