/*
 * Shows either one fixed icon or a sequence of frames, centred in the inner area. setIcons stores
 * the frames. With at least two frames and a positive interval, it also starts a periodic timer
 * with a repaint task. advanceIcon moves the shared index to the next non-null frame, wrapping
 * around. setIcon returns to a single icon and stops the timer.
 */
package app.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class AnimatedIcon extends UiComponent {
    private Paintable[] icons;
    private Paintable icon;
    private int frameInterval;
    private PeriodicTimer timer;

    public AnimatedIcon(Paintable icon) {
        setFocusable(false);
        setIcon(icon);
    }

    public AnimatedIcon(Paintable[] icons, int frameInterval) {
        setFocusable(false);
        setIcons(icons, frameInterval);
    }

    public AnimatedIcon() {
        this((Paintable)null);
    }

    /**
     * Clears the frames and stops and drops the timer; unlike setIcons it neither repaints nor
     * fires a property change.
     */
    public void setIcon(Paintable icon) {
        this.icon = icon;
        this.icons = null;
        this.index = -1;
        if (this.timer != null) {
            this.timer.stop();
            this.timer = null;
        }
    }

    public void setIcons(Paintable[] icons, int frameInterval) {
        if (icons == null) {
            throw new IllegalArgumentException("null");
        }
        this.icons = icons;
        this.frameInterval = frameInterval;
        this.icon = null;
        this.index = -1;
        if (icons != null && icons.length > 1 && frameInterval > 0) {
            if (this.timer == null) {
                // The timer is created once and reused; its period is clamped to at least 100, so
                // an interval of 40 ticks every 100.
                this.timer = new PeriodicTimer(new RepaintTask(this), 0, Math.max(frameInterval, 100), true);
            }

            this.timer.start();
        } else if (this.timer != null) {
            this.timer.stop();
            this.timer = null;
        }

        // With index at -1 this picks the first non-null frame; if every frame is null, icon stays
        // null and nothing is drawn.
        this.advanceIcon();
        this.firePropertyChange("Icons");
        this.repaint();
    }

    private int index = -1;

    /**
     * Looks forward from index+1, then wraps from 0 up to index. For frames [A, null, B] at index
     * 2, the first loop finds nothing and the second picks A. If no other frame is non-null,
     * nothing changes and no repaint happens.
     */
    final void advanceIcon() {
        if (this.icons != null) {
            int i;
            for (i = this.index + 1; i < this.icons.length; ++i) {
                if (this.icons[i] != null) {
                    this.icon = this.icons[i];
                    this.index = i;
                    this.repaint();
                    return;
                }
            }

            for (i = 0; i < this.index; ++i) {
                if (this.icons[i] != null) {
                    this.icon = this.icons[i];
                    this.index = i;
                    this.repaint();
                    return;
                }
            }

        }
    }

    public void paintContent(Graphics g) {
        if (this.icon != null) {
            Rectangle inbound = this.getInnerBounds();
            // Halves the spare space: inner width 50 and icon width 20 give offset 15. An icon
            // larger than the area gets a negative offset and overflows evenly on both sides.
            this.icon.draw(g, inbound.getX() + ((inbound.getWidth() - this.icon.getWidth()) >> 1), inbound.getY() + ((inbound.getHeight() - this.icon.getHeight()) >> 1));
        }

    }

    /**
     * Width and height are each the largest over all non-null frames, so the size stays fixed
     * while frames cycle.
     */
    public Dimension getPreferredSize() {
        int w = 0;
        int h = 0;
        if (this.icons != null) {
            for (int i = 0; i < this.icons.length; ++i) {
                if (this.icons[i] != null) {
                    Dimension iconSize = this.icons[i].getSize();
                    w = Math.max(w, iconSize.getWidth());
                    h = Math.max(h, iconSize.getHeight());
                }
            }
        } else if (this.icon != null) {
            Dimension iconSize = this.icon.getSize();
            w = Math.max(w, iconSize.getWidth());
            h = Math.max(h, iconSize.getHeight());
        }

        w += this.getBorderInsets().left + this.getBorderInsets().right;
        h += this.getBorderInsets().top + this.getBorderInsets().bottom;
        return new Dimension(w, h);
    }

    public int getPreferredHeight(int width) {
        return this.getPreferredSize().getHeight();
    }

    public void handlePointer(int eventType, int x, int y, int clickCount) {
        // The constructors make the icon unfocusable, so this does nothing until a caller enables
        // focus.
        if (this.isFocusable()) {
            switch (eventType) {
                case 6:
                    this.fireEvent();
                default:
            }
        }
    }

    public void onKeyEvent(int eventType, int keyCode, int gameAction, boolean virtual) {
        if (this.isFocusable()) {
            switch (eventType) {
                case 1:
                    switch (gameAction) {
                        case Canvas.FIRE:
                            this.fireEvent();
                        default:
                    }
                default:
            }
        }
    }
}
