/*
 * Draws an array of text lines and can highlight a character range within the combined text. Key
 * and drag input add to scrollTarget as a pending distance. Each update() call moves part of that
 * distance into scrollOffset so the movement eases, and pulls the offset back when the text is
 * dragged past its top or bottom. The scroll bar is placed on resize events and hidden 3000 ms
 * after the last scroll input.
 */
package app.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ScrollingTextView extends UiComponent {
	private boolean scrollable = false;
	
	private int highlightStart = -1;
	
	private int highlightLength = -1;
	
	private int highlightColor = 0;
	
	private ScrollBar scrollBar = new ScrollBar(1);

	/**
	 * Zero or negative while the view is scrolled into the text; a positive value means the text
	 * is pulled below the top edge.
	 */
	private int scrollOffset;
	
	private int scrollTarget;

	private long lastTouchTime;

	private int lastTouchY;

	private String[] lines;

	/**
	 * Character offset of each line within the lines joined together, so a highlight index into
	 * the whole text can be mapped onto each line.
	 */
	private int[] lineStarts;

	public ScrollingTextView(String[] lines, boolean scrollable) {
		addChild(scrollBar);
		setLines(lines);
		this.scrollable = scrollable;
		setFocusable(true);
		applyTheme();
	}
	@Override
	public void setTheme(ThemeLoader theme) {
		Integer color = theme.getColor("HIGHLIGHT");
		if (color != null) {
			highlightColor = color.intValue();
		}
	}

	@Override
	protected void paintContent(Graphics g) {
		Rectangle inner = getInnerBounds();

		int width = inner.getWidth();

		int fontHeight = getFont().getHeight();
		
		int startLine = Math.max(-scrollOffset / fontHeight, 0);

		int endLine = Math.min(inner.getHeight() / fontHeight + 1 + startLine,
				lines.length);

		for (int i = startLine; i < endLine; i++) {
			String line = lines[i];
			Holder[] styles = null;
			// A highlight is drawn only when one is set and the theme color has a nonzero top
			// byte.
			if(highlightStart > -1 && (highlightColor & 0xff000000) != 0){
				// Example: a highlight at 12 with length 5, on a 4-character line starting at 10,
				// gives start 2 and end min(7, 4) = 4, so characters 2 and 3 are styled and the
				// rest falls on the next line.
				int start = Math.max(highlightStart - lineStarts[i], 0);
				int end = Math.min(highlightStart - lineStarts[i] + highlightLength , line.length());
				if(start < end){
					styles = new Holder[line.length()];
					Holder style = new Holder();
					style.flags = highlightColor;
					for(int j= start; j< end;j++){
						styles[j] = style;
					}
				}
			}
			// Each line's y position is its row times the font height plus the scroll offset; in
			// right-to-left mode the x anchor is the right edge.
			getFont().drawText(g, line, styles, width,
					isRightToLeft() ? width : 0, 
					fontHeight * i + scrollOffset, true, 0, isRightToLeft());
		}
	}

	@Override
	public void onKeyEvent(int eventType, int keyCode, int gameAction,
			boolean virtual) {
		if (scrollable
				&& (1 == eventType || 3 == eventType)) {
			// UP raises scrollTarget, which moves the text down to show earlier lines; DOWN does
			// the reverse.
			if (gameAction == Canvas.UP) {
				scrollDown();
			} else if (gameAction == Canvas.DOWN) {
				scrollUp();
			}
			updateScrollBar();
		}
	}

	/**
	 * Rebuilds lineStarts as running sums of the line lengths, so every element must be non-null.
	 */
	public void setLines(String[] lines) {
		this.lines = lines;
		int len = 0;
		this.lineStarts = new int[lines.length];
		for(int i =0 ; i< lines.length; i++){
			this.lineStarts[i] = len;
			len += lines[i].length();
		}
	}

	public void scrollDown() {
		if (scrollable) {
			scrollTarget += getFont().getHeight();
		}
		showScrollBar();
	}

	public void scrollUp() {
		if (scrollable) {
			scrollTarget -= getFont().getHeight();
		}
		showScrollBar();
	}

	public void scrollToLine(int line) {
		// Sets a pending distance, not a position: update() adds it to the current offset.
		scrollTarget = -getFont().getHeight() * line;
	}

	@Override
	public void handlePointer(int eventType, int x, int y,
			int clickCount) {
		if (scrollable) {
			if (4 == eventType) {
				lastTouchY = y;
				updateScrollBar();
			} else if (7 == eventType
					&& Math.abs(y - lastTouchY) > getTouchSlop()) {
				scrollTarget += y - lastTouchY;
				lastTouchY = y;
				updateScrollBar();
			}
			showScrollBar();
		}
	}

	public void showScrollBar() {
		scrollBar.setVisible(scrollable);
		lastTouchTime = System.currentTimeMillis();
	}

	public void hideScrollBar() {
		scrollBar.setVisible(false);
	}

	private void updateScrollBar() {
		int linesH = lines.length * getFont().getHeight();
		// Content height is at least 1, so an empty line array never gives the scroll bar a zero
		// extent.
		scrollBar.setScroll(-scrollOffset, getHeight(), Math.max(linesH, 1));
	}

	@Override
	public void onEvent(int eventType, Object arg) {
		if (8 == eventType) {
			int scrollw = scrollBar.getPreferredSize().getWidth();
			int linesH = lines.length * getFont().getHeight();
			// The bar is shown along the right edge only when the text is taller than the view.
			if (linesH > getHeight()) {
				scrollBar.setBounds(getWidth() - scrollw, 0, scrollw,
						getHeight());
				showScrollBar();
			} else {
				hideScrollBar();
			}
		}
	}

	@Override
	public void update() {
		super.update();
		if (scrollable) {
			if (lastTouchTime != 0
					&& System.currentTimeMillis() - lastTouchTime > 3000) {
				hideScrollBar();
			}
			if (scrollTarget != 0) {
				suspendRepaint();
				if (scrollTarget > 0) {
					// Positive targets move at least 3 px per update. Example: 20 becomes 10, then
					// 5, then 2, then -1, and the negative branch then takes it to 0.
					int i = Math.max(3, scrollTarget >> 1);
					scrollTarget -= i;
					scrollOffset += i;
					repaint();
				} else {
					int i = Math.max(1, -scrollTarget >> 1);
					scrollTarget += i;
					scrollOffset -= i;
					repaint();
				}
				updateScrollBar();
				resumeRepaint();
			} else if (scrollOffset > 0) {
				suspendRepaint();
				int i = Math.max(1, scrollOffset >> 1);
				scrollOffset -= i;
				repaint();
				updateScrollBar();
				resumeRepaint();
			} else if (scrollOffset < 0) {
				suspendRepaint();
				int linesH = lines.length * getFont().getHeight();
				int dif = linesH + scrollOffset;
				// When all the text fits, a negative offset is halved back toward zero, for
				// example -8, -4, -2.
				if (linesH < getHeight()) {
					int i = -(scrollOffset / 2);
					scrollOffset += i;
					repaint();
					updateScrollBar();
				} else if (dif < getHeight()) {
					int i = Math.max(1, (getHeight() - dif) >> 1);
					scrollOffset += i;
					repaint();
					updateScrollBar();
				}
				resumeRepaint();
			}
		}
	}
	/**
	 * The index counts characters across all lines joined together, matching lineStarts.
	 */
	public void setHighlight(int index,int length) {
		this.highlightStart = index;
		this.highlightLength = length;
		repaint();
	}
}
