package app.ui;

import javax.microedition.lcdui.Graphics;

public abstract class TextRenderer {
    public abstract int getHeight();

    public abstract int stringWidth(String text);

    public abstract int widthOf(String text, int length, boolean rightAligned);

    public abstract void drawText(Graphics g, String text, Holder[] holders, int caretIndex, int x, int y, boolean showCaret, int anchor, boolean rightAligned);

    public void drawText(Graphics g, String text, int x, int y, boolean rightAligned) {
        drawText(g, text, null, -1, x, y, false, Graphics.TOP | Graphics.LEFT, rightAligned);
    }

    public void drawText(Graphics g, String text, int x, int y, boolean rightAligned, int anchor) {
        drawText(g, text, null, -1, x, y, false, anchor, rightAligned);
    }

    public String[] wrapText(String text, int maxWidth, boolean rightAligned, int[] startOffset, boolean wrapOnSpace) {
        return wrapText(text, maxWidth, rightAligned, startOffset, wrapOnSpace, true);
    }

    public String[] wrapText(String text, int maxWidth, boolean rightAligned, int[] startOffset, boolean wrapOnSpace, boolean trimLeadingNewLine) {
        return TextUtils.wrapText(text, this, maxWidth, startOffset, trimLeadingNewLine);
    }

    public int offsetAt(String text, int caretX, boolean rightAligned) {
        int i = 1;
        int to = text.length();
        while (true) {
            if (i >= to) {
                return to;
            }
            if (caretX < widthOf(text, i, rightAligned)) {
                return i - 1;
            }
            i++;
        }
    }
}
