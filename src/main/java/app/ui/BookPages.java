package app.ui;

import javax.microedition.lcdui.Graphics;

/**
 * A text shown in pages that fit the component's height. The pages are
 * flipped with a {@link PageNavigator}; with a sticky header the first line
 * (the title) is repeated at the top of every page.
 */
public class BookPages extends PageView {

	private final String text;
	private final boolean stickyHeader;

	/** the displayed page, 1-based */
	int currentPage = 1;

	/** the character offset where each page starts */
	int[] pages = new int[] { 0 };

	/** the wrapped lines and the character offset of each */
	private String[] lines = new String[0];
	private int[] lineStarts = new int[0];

	/** lines per page, without the repeated header */
	private int pageLines = 1;

	private int highlightStart = -1;
	private int highlightLength;

	public BookPages(String text, boolean stickyHeader) {
		super(null, true, true, Graphics.HCENTER | Graphics.VCENTER);
		this.text = text;
		this.stickyHeader = stickyHeader;
		setCursor(new PageNavigator(this));
	}

	public BookPages(String text) {
		this(text, false);
	}

	public String getText() {
		return text;
	}

	public String getPageText() {
		int end = currentPage < pages.length ? pages[currentPage] : text.length();
		return text.substring(pages[currentPage - 1], end);
	}

	/** @return 1 when the whole text fits in one page, 2 when it is paged */
	public int getMode() {
		return pages.length > 1 ? 2 : 1;
	}

	/** shows the page holding the character */
	public void goTo(int charIndex) {
		currentPage = pageOf(charIndex);
		show(getPage(currentPage));
	}

	/** highlights a range of the text on its page */
	public void highlight(int charIndex, int length) {
		highlightStart = charIndex;
		highlightLength = length;
		show(getPage(currentPage));
	}

	private int pageOf(int charIndex) {
		int page = 1;
		for (int i = 1; i < pages.length; i++) {
			if (pages[i] <= charIndex) {
				page = i + 1;
			}
		}
		return page;
	}

	/** builds the view of page n (1-based) */
	UiComponent getPage(int n) {
		int first = firstLineOf(n);
		int last = Math.min(lines.length, n < pages.length ? firstLineOf(n + 1) : lines.length);
		boolean header = stickyHeader && n > 1 && lines.length > 0;
		String[] pageText = new String[(header ? 1 : 0) + Math.max(0, last - first)];
		int k = 0;
		if (header) {
			pageText[k++] = lines[0];
		}
		for (int i = first; i < last; i++) {
			pageText[k++] = lines[i];
		}
		ScrollingTextView view = new ScrollingTextView(pageText, false);
		if (highlightStart > -1 && highlightStart >= pages[n - 1]
				&& (n >= pages.length || highlightStart < pages[n])) {
			// the view counts the characters of its lines only: the breaks dropped by wrapping are not in it
			int shift = header ? lines[0].length() : 0;
			int line = first;
			while (line + 1 < last && lineStarts[line + 1] <= highlightStart) {
				shift += lines[line].length();
				line++;
			}
			int pageStart = line < lineStarts.length ? lineStarts[line] : 0;
			view.setHighlight(highlightStart - pageStart + shift, highlightLength);
		}
		return view;
	}

	private int firstLineOf(int n) {
		if (n <= 1) {
			return 0;
		}
		// with a sticky header every page after the first has one line less for the text
		int perPage = stickyHeader ? Math.max(1, pageLines - 1) : pageLines;
		return pageLines + (n - 2) * perPage;
	}

	private void paginate() {
		Rectangle inner = getInnerBounds();
		int width = inner.getWidth();
		int height = inner.getHeight();
		if (width <= 0 || height <= 0) {
			return;
		}
		int offset = pages[Math.min(currentPage, pages.length) - 1];
		TextRenderer font = getFont();
		int fontHeight = Math.max(1, font.getHeight());
		lines = font.wrapText(text, width, isRightToLeft(), null, true);
		lineStarts = new int[lines.length];
		int pos = 0;
		for (int i = 0; i < lines.length; i++) {
			int found = text.indexOf(lines[i], pos);
			lineStarts[i] = found >= 0 ? found : pos;
			pos = lineStarts[i] + lines[i].length();
		}
		if (lines.length * fontHeight <= height) {
			pageLines = Math.max(1, lines.length);
			pages = new int[] { 0 };
		} else {
			// room for the page bar
			pageLines = Math.max(1, (height - fontHeight - 4) / fontHeight);
			int count = 1;
			while (firstLineOf(count + 1) < lines.length) {
				count++;
			}
			pages = new int[count];
			for (int i = 0; i < count; i++) {
				int line = firstLineOf(i + 1);
				pages[i] = i > 0 && line < lineStarts.length ? lineStarts[line] : 0;
			}
		}
		currentPage = pageOf(offset);
		show(getPage(currentPage));
	}

	@Override
	public void onEvent(int eventType, Object arg) {
		if (eventType == 8) {
			paginate();
		}
		super.onEvent(eventType, arg);
	}

	@Override
	public int getPreferredHeight(int width) {
		Insets insets = getBorderInsets();
		String[] wrapped = getFont().wrapText(text, width - insets.left - insets.right, isRightToLeft(), null, true);
		return wrapped.length * getFont().getHeight() + insets.top + insets.bottom;
	}
}
