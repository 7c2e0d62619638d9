package app.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Something that has a size and can be painted to Graphics
 */
public interface Paintable {

    /**
     * Callers may use this or the separate getWidth and getHeight accessors.
     */
    Dimension getSize();

    /**
     * Will be called for draw on specific Graphics
     */
    void draw(Graphics g, int x, int y);

    /**
     *
     * @return Height of painted.
     */
    int getHeight();

    /**
     *
     * @return Width of painted.
     */
    int getWidth();
}
