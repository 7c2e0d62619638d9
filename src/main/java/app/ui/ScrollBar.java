/*
 * Draws a non-focusable scroll thumb. Its length and offset are the visible amount and scroll
 * value, scaled from the range 0..maximum onto the bar's height when orientation is 1, or onto its
 * width otherwise. setScroll stores the three values and repaints. The thumb uses the theme's
 * SCROLL skin when one exists, and otherwise a rectangle filled in the foreground color.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

public class ScrollBar extends UiComponent {

    private Skin thumbSkin;

    private int orientation;

    private int scrollValue;

    private int visibleAmount;

    private int thickness;

    /**
     * Starts at 1 so that painting before setScroll does not divide by zero; a maximum of 0 passed
     * to setScroll would make paintContent throw ArithmeticException.
     */
    private int maximum = 1;

    public ScrollBar(int orientation) {
        super();
        setFocusable(false);
        setOrientation(orientation);
        applyTheme();
    }

    @Override
    public void setTheme(ThemeLoader theme) {
        thumbSkin = theme.getBorder("SCROLL", true);
        Integer scrollThickness = theme.getSize("SCROLL-THICKNESS");
        // Defaults to 3 pixels; the same value is used as both preferred width and preferred
        // height.
        thickness = scrollThickness == null ? 3 : scrollThickness.intValue();
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(thickness, thickness);
    }

    @Override
    protected void paintContent(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        g.setColor(getForeground());

        // orientation 1: vertical
        if (orientation == 1) {
            // Example: visible 10, value 20, maximum 100, height 200 give a 20-pixel thumb
            // starting at y 40. Multiplying before dividing keeps integer precision.
            int slider = visibleAmount * height / maximum;
            int slidery = scrollValue * height / maximum;
            if (thumbSkin == null) {
                g.fillRect(0, slidery, width, slider);
            } else {
                thumbSkin.paint(g, 0, slidery, width, slider);
            }
        } else {
            int slider = visibleAmount * width / maximum;
            int sliderx = scrollValue * width / maximum;
            if (thumbSkin == null) {
                g.fillRect(sliderx, 0, slider, height);
            } else {
                thumbSkin.paint(g, sliderx, 0, slider, height);
            }
        }

    }

    @Override
    public void setOrientation(int orientation) {
        if (this.orientation != orientation) {
            this.orientation = orientation;
            invalidate();
        }
    }

    @Override
    public int getOrientation() {
        return orientation;
    }

    public void setScroll(int value, int visible, int maximum) {
        scrollValue = value;
        visibleAmount = visible;
        this.maximum = maximum;
        repaint();
    }

}
