/*
 * Moves through a BookPages' pages numbered 1 to pages.length by reading and writing its
 * currentPage field directly. Going forward wraps from the last page to 1 and going back wraps
 * from 1 to the last page. The label shows "current/total", written in Persian digits when the
 * pager is right to left.
 */
package app.ui;

class PageNavigator implements PageCursor {
        private final BookPages pager;

        PageNavigator(BookPages pager) {
            this.pager = pager;
        }

        @Override
        public boolean isEnabled() {
            // True on every page except the last.
            return pager.currentPage < pager.pages.length;
        }

        @Override
        public boolean isSelectable() {
            return pager.currentPage > 1;
        }

        @Override
        public UiComponent getPrimaryWidget() {
            // Pre-increments, then wraps: with 5 pages and page 5 current, 6 is over the limit so
            // the page becomes 1.
            pager.currentPage = ++pager.currentPage > pager.pages.length ? 1 : pager.currentPage;
            return pager.getPage(pager.currentPage);
        }

        @Override
        public UiComponent getSecondaryWidget() {
            // Pre-decrements, then wraps: from page 1 the value 0 is below 1, so with 5 pages it
            // becomes 5.
            pager.currentPage = --pager.currentPage < 1 ? pager.pages.length
                    : pager.currentPage;
            return pager.getPage(pager.currentPage);
        }

        @Override
        public String getLabel() {
            return pager.isRightToLeft()
                    ? TextUtils.toLocalDigits(pager.currentPage, "fa") + "/"
                    + TextUtils.toLocalDigits(pager.pages.length, "fa")
                    : pager.currentPage + "/" + pager.pages.length;
        }
    }
