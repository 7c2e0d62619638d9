/*
 * Paints a border skin from thirteen optional images: a background chosen by fillType, then the
 * four edges tiled between their corners, then the four corners, then up to four ornaments
 * centered on the edges. Slot 0 is the top edge, 1 the right, 2 the bottom and 3 the left edge.
 * Slots 4 to 7 are the corners clockwise from top-left, 8 to 11 the top, right, bottom and left
 * ornaments, and 12 the center image. A null slot is skipped, and its size counts as zero wherever
 * other pieces are placed.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class NinePatchBorder
        extends AbstractSkin {

    /**
     * Always the exact 13-slot array given to the constructor; any entry may be null.
     */
    private Image[] pieces;
    /**
     * Background mode read in paint: 0 fills only the area inside the edges, 1 fills the whole
     * box, 2 fills the box and centers slot 12, 3 paints nothing, 4 tiles slot 12. Any other value
     * also paints no background.
     */
    private int fillType;

    /**
     * Throws IllegalArgumentException for a null array or any length but 13. The array reference
     * is kept as given. The fill color is stored through setColor and read back with getColor in
     * paint.
     */
    public NinePatchBorder(Insets insets, Image[] images, int fillColor, int fillType) {
        super(insets);
        if (images == null || images.length != 13) {
            throw new IllegalArgumentException();
        }
        pieces = images;
        this.fillType = fillType;
        setColor(fillColor);
    }

    @Override
    public void paint(Graphics g, final int x, final int y, final int w, final int h) {
        // Edge thickness comes from the edge images themselves: widths for the left and right
        // edges, heights for the top and bottom edges.
        int left = pieces[3] == null ? 0 : pieces[3].getWidth();
        int top = pieces[0] == null ? 0 : pieces[0].getHeight();
        int right = pieces[1] == null ? 0 : pieces[1].getWidth();
        int bottom = pieces[2] == null ? 0 : pieces[2].getHeight();
        // Only fill mode 0 uses these. For example, w=100 with 8-pixel left and right edges gives
        // centerWidth 84.
        int centerWidth = w - left - right;
        int centerHeight = h - top - bottom;
        int i;
        int j;
        if (fillType == 2) {
            if (pieces.length > 12) {
                if (pieces[12] != null) {
                    // The color is painted only when its top (alpha) byte is nonzero, so a color
                    // such as 0x00FFFFFF draws nothing. The same check guards modes 0 and 1.
                    if ((getColor() & 0xFF000000) != 0) {
                        g.setColor(getColor());
                        g.fillRect(x, y, w, h);
                    }
                    g.drawImage(pieces[12], x + (w >> 1), y + (h >> 1), Graphics.VCENTER | Graphics.HCENTER);
                }
            }
        } else if (fillType == 3) {
        } else if (fillType == 4) {
            if (pieces.length > 12) {
                if (pieces[12] != null) {
                    int imageW = pieces[12].getWidth();
                    int imageH = pieces[12].getHeight();
                    // Tiles start at the top-left corner, and the last row and column may run past
                    // w and h. For example, w=50 with a 16-pixel image draws at offsets 0, 16, 32
                    // and 48.
                    for (i = 0; i < w; i += imageW) {
                        for (j = 0; j < h; j += imageH) {
                            g.drawImage(pieces[12], x + i, y + j, 0);
                        }
                    }
                }
            }
        } else if (fillType == 0) {
            if ((getColor() & 0xFF000000) != 0) {
                g.setColor(getColor());
                g.fillRect(x + left, y + top, centerWidth, centerHeight);
            }
        } else if (fillType == 1) {
            if ((getColor() & 0xFF000000) != 0) {
                g.setColor(getColor());
                g.fillRect(x, y, w, h);
            }
        }
        // Each edge is tiled from the end of one corner toward the start of the next. For example,
        // w=50 with 8-pixel corners and a 10-pixel top edge draws tiles at 8, 18, 28 and 38. The
        // last tile spills to 48 and is covered when the corners are painted after all edges.
        if (pieces[0] != null) {
            int start = x + (pieces[4] == null ? 0 : pieces[4].getWidth());
            int end = x + w - (pieces[5] == null ? 0 : pieces[5].getWidth());
            int width = pieces[0].getWidth();
            for (i = start; i < end; i += width) {
                g.drawImage(pieces[0], i, y, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (pieces[2] != null) {
            int start = x + (pieces[7] == null ? 0 : pieces[7].getWidth());
            int end = x + w - (pieces[6] == null ? 0 : pieces[6].getWidth());
            int width = pieces[2].getWidth();
            for (i = start; i < end; i += width) {
                // Bottom and right pieces are anchored at y+h and x+w with BOTTOM or RIGHT, so
                // they end exactly at the box's far side.
                g.drawImage(pieces[2], i, y + h, Graphics.BOTTOM | Graphics.LEFT);
            }
        }
        if (pieces[3] != null) {
            int start = y + (pieces[4] == null ? 0 : pieces[4].getHeight());
            int end = y + h - (pieces[7] == null ? 0 : pieces[7].getHeight());
            int height = pieces[3].getHeight();
            for (i = start; i < end; i += height) {
                g.drawImage(pieces[3], x, i, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (pieces[1] != null) {
            int start = y + (pieces[5] == null ? 0 : pieces[5].getHeight());
            int end = y + h - (pieces[6] == null ? 0 : pieces[6].getHeight());
            int height = pieces[1].getHeight();
            for (i = start; i < end; i += height) {
                g.drawImage(pieces[1], x + w, i, Graphics.TOP | Graphics.RIGHT);
            }
        }
        // Corners are drawn after every edge so they cover any edge tile that overran its span.
        if (pieces[4] != null) {
            g.drawImage(pieces[4], x, y, Graphics.LEFT | Graphics.TOP);
        }
        if (pieces[5] != null) {
            g.drawImage(pieces[5], x + w, y, Graphics.TOP | Graphics.RIGHT);
        }
        if (pieces[6] != null) {
            g.drawImage(pieces[6], x + w, y + h, Graphics.BOTTOM | Graphics.RIGHT);
        }
        if (pieces[7] != null) {
            g.drawImage(pieces[7], x, y + h, Graphics.BOTTOM | Graphics.LEFT);
        }
        // The top ornament is centered on the top edge and drawn only when w exceeds its width
        // plus both top corner widths. For example, a 20-pixel ornament with 8-pixel corners needs
        // w of at least 37.
        if (pieces[8] != null) {
            int requireWidth = pieces[8].getWidth();
            requireWidth += pieces[4] == null ? 0 : pieces[4].getWidth();
            requireWidth += pieces[5] == null ? 0 : pieces[5].getWidth();
            if (w > requireWidth) {
                g.drawImage(pieces[8], (w - pieces[8].getWidth()) / 2 + x, y, 0);
            }
        }
        // The right ornament follows the same rule vertically, using the heights of the two
        // right-hand corners, and sits flush with the right side.
        if (pieces[9] != null) {
            int requireHeight = pieces[9].getHeight();
            requireHeight += pieces[5] == null ? 0 : pieces[5].getHeight();
            requireHeight += pieces[6] == null ? 0 : pieces[6].getHeight();

            if (h > requireHeight) {
                g.drawImage(pieces[9], x + w - pieces[9].getWidth(), (h - pieces[9].getHeight()) / 2 + y, 0);
            }
        }
        if (pieces[10] != null) {
            int requireWidth = pieces[10].getWidth();
            requireWidth += pieces[6] == null ? 0 : pieces[6].getWidth();
            requireWidth += pieces[7] == null ? 0 : pieces[7].getWidth();
            if (w > requireWidth) {
                // The bottom ornament sits flush with the bottom and checks w against the two
                // bottom corner widths.
                g.drawImage(pieces[10], (w - pieces[10].getWidth()) / 2 + x, y + h - pieces[10].getHeight(), 0);
            }
        }
        if (pieces[11] != null) {
            int requireHeight = pieces[11].getHeight();
            requireHeight += pieces[7] == null ? 0 : pieces[7].getHeight();
            requireHeight += pieces[4] == null ? 0 : pieces[4].getHeight();

            if (h > requireHeight) {
                g.drawImage(pieces[11], x, (h - pieces[11].getHeight()) / 2 + y, 0);
            }
        }
    }
}
