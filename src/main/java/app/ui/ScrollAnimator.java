/*
 * Scrolls a MarqueeLabel's text left by step every delay milliseconds for as long as its scrolling
 * flag is set, repainting only while the label is visible.
 */
package app.ui;

class ScrollAnimator implements Runnable {

    private final MarqueeLabel scroller;

    private final int step, delay;

    ScrollAnimator(MarqueeLabel scroller, int step, int delay) {
        this.scroller = scroller;
        this.step = step;
        this.delay = delay;
    }

    @Override
    public void run() {
        while (scroller.scrolling) {
            if (scroller.isVisible()) {
                // A text of width 50 keeps moving until its offset reaches -50, then restarts at
                // the inner bounds' width.
                if (scroller.scrollOffset + scroller.textWidth > 0) {
                    scroller.scrollOffset -= step;
                } else {
                    scroller.scrollOffset = scroller
                            .getInnerBounds().getWidth();
                }
                scroller.repaint();
            }

            try {
                Thread.sleep(delay);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
