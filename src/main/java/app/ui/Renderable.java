/*
 * Something that can draw itself at a position or by alignment and report its pixel size.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

public interface Renderable {

    public void draw(Graphics g, int x, int y, int width);

    public void drawAligned(Graphics g, int hAlign, int vAlign, int cx, int cy);

    public int getWidth();

    public int getHeight();
}
