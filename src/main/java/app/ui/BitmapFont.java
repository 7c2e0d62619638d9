/*
 * Draws and measures text with a bitmap font whose glyphs are cut out of a single atlas image, and
 * whose character table and image come from load(), so load() must run before any other call.
 * Measuring, wrapping and drawing all start the same way: the characters go through
 * ArabicShaper.shape together with this font, which fills one CharInfo per character holding the
 * chosen form's advance width, atlas position and image width. stringWidth and widthOf add up
 * those advance widths. wrapText uses them to decide where lines break, and drawText and drawParts
 * copy each glyph's atlas region to the screen, moving along by its advance.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont extends TextRenderer {

    /**
     * Atlas holding every glyph; each glyph is copied from the CharInfo's x,y position, imageWidth
     * wide and one font height tall.
     */
    private Image image;
    /**
     * Line height in pixels, read by load() as a single unsigned byte, so it is 0 to 255; load()
     * requires the image height to be a whole multiple of it.
     */
    private int height;
    private int baseline;
    /**
     * Maps each Character to its CharMapping, which holds an isolated form and optional initial,
     * medial and final forms; load() fills it and a later duplicate character replaces an earlier
     * one.
     */
    protected Hashtable glyphs = new Hashtable();

    @Override
    public int getHeight() {
        return height;
    }

    /**
     * Shapes the text left to right with no styles and sums the advance widths, for example glyphs
     * of widths 5, 6 and 4 give 15; an empty string gives 0.
     */
    @Override
    public int stringWidth(String text) {
        char[] chars = text.toCharArray();
        CharInfo[] temp = new CharInfo[chars.length];
        ArabicShaper.shape(this, chars, temp, null, null, false, false);
        int totalw = 0;
        for (int i = 0; i < temp.length; i++) {
            totalw += temp[i].width;
        }
        return totalw;
    }

    /**
     * Returns the caret's pixel offset before character pos, starting from the plain sum of
     * advances up to the clamped position; empty text or pos 0 gives 1. When the character before
     * the caret has the direction bit in its mapping mode, the whole run of such characters is
     * measured from the far end. For example, with 10 pixels before a run of widths 3, 4 and 5 and
     * the caret after the 3, the offset goes 13, then 10, then 19.
     */
    @Override
    public int widthOf(String text, int pos, boolean rtl) {
        int totalw, mode = 1;

        if (text.length() == 0 || pos == 0) {
            return 1;
        }

        int min = Math.min(Math.max(0, pos), text.length());
        char[] chars = text.toCharArray();
        CharInfo[] parts = new CharInfo[chars.length];
        int i;
        ArabicShaper.shape(this, chars, parts, null, null, rtl, false);

        totalw = 0;
        for (i = 0; i < min; i++) {
            totalw += parts[i].width;
        }
        // Mode bit 1 marks the run characters when rtl is true and bit 2 when it is false; bit 8
        // characters may sit inside a run without ending it.
        if (!rtl) mode = 2;
        if ((parts[min - 1].mapping.mode & mode) > 0) {
            int storedW = 0;
            // Walks back from the caret and removes the run's widths. A bit 8 width is held in
            // storedW and only removed once another run character is found before it, so bit 8
            // characters at the run's edge stay counted.
            for (i = min - 1; i >= 0; i--) {
                if ((parts[i].mapping.mode & mode) > 0) {
                    totalw -= parts[i].width;
                    if (storedW > 0) {
                        totalw -= storedW;
                        storedW = 0;
                    }
                } else if ((parts[i].mapping.mode & 8) > 0) {
                    storedW += parts[i].width;
                } else {
                    break;
                }
            }
            // Walks forward from the caret and adds the remaining run widths, with the same
            // held-width rule for bit 8 characters, and stops at the first character that has
            // neither bit.
            for (i = min; i < parts.length - 1; i++) {
                if ((parts[i].mapping.mode & mode) > 0) {
                    totalw += parts[i].width;
                    if (storedW > 0) {
                        totalw += storedW;
                        storedW = 0;
                    }
                } else if ((parts[i].mapping.mode & 8) > 0) {
                    storedW += parts[i].width;
                } else {
                    return totalw;
                }
            }
        }
        return totalw;
    }

    /**
     * Breaks text into lines that fit within width, preferring the last space on the line and
     * otherwise breaking before the character that overflows. indent[k] gives the starting width
     * of line k. ignoreWhiteSpace counts each space as 2 pixels, and trimNewLine leaves the '\n'
     * out of the line it ends. The result always has at least one element.
     */
    @Override
    public String[] wrapText(String text, int width, boolean rtl, int[] indent, boolean ignoreWhiteSpace,
            boolean trimNewLine) {
        char[] chars = text.toCharArray();
        CharInfo[] parts = new CharInfo[chars.length];
        ArabicShaper.shape(this, chars, parts, null, null, rtl, false);

        Vector lines = new Vector();
        // The first line starts at indent[0], or 0 when no indent is given.
        int w = 0 + (indent != null && indent.length >= 1 ? indent[0] : 0);
        int lastProcess = 0; //start
        int lastSpace = -1;
        int i = 0;
        char c1 = 0;

        for (; i < parts.length; i++) {
            c1 = chars[i];
            int imageW = parts[i].width;
            if (ignoreWhiteSpace && c1 == ' ') {
                imageW = 2;
            }
            if (c1 == '\n') {
                // The line runs from lastProcess up to the newline, plus the newline itself when
                // trimNewLine is false.
                lines.addElement(new String(chars, lastProcess, (trimNewLine ? 0 : 1) + (i - lastProcess)));
                lastProcess = i + 1;
                // lines.size() is now the index of the next line, so it selects that line's
                // indent.
                if (indent != null && indent.length > lines.size()) {
                    w = indent[lines.size()];
                } else {
                    w = 0;
                }
                lastSpace = -1;
            } else if (w + imageW > width) {
                // Breaks at the last space: the line ends before it, i goes back to the space so
                // the loop continues after it, and the next line begins with that space. With
                // width 20 and five glyphs "ab cd" each 5 wide, the d overflows at 25, giving "ab"
                // and then " cd".
                if (lastSpace > -1) {
                    lines.addElement(new String(chars, lastProcess, lastSpace - lastProcess));
                    i = lastSpace;
                    imageW = ignoreWhiteSpace ? 2 : parts[i].width;
                } else {
                    // No space to break at, so the line ends before the overflowing character and
                    // that character starts the next line.
                    lines.addElement(new String(chars, lastProcess, i - lastProcess));
                }
                lastProcess = i;
                // The next line's width starts with the carried character plus that line's indent.
                w = imageW + (indent != null && indent.length > lines.size() ? indent[lines.size()] : 0);
                lastSpace = -1;
            } else {
                w += imageW;
            }
            if (c1 == ' ') {
                // A space at the very start of the current line is not a break point, since
                // breaking there would give an empty line.
                if (lastProcess != i) {
                    lastSpace = i;
                }
            }
        }
        // Emits the remaining text. A text ending in '\n' also adds an empty final line, because
        // lastProcess has already reached the end.
        if (w > 0 || c1 == '\n') {
            lines.addElement(new String(chars, lastProcess, i - lastProcess));
        }
        String[] result;
        if (lines.size() == 0) {
            result = new String[1];
            result[0] = "";
        } else {
            result = new String[lines.size()];
            if (lines.size() > 0) {
                for (int loop = 0; loop < lines.size(); loop++) {
                    result[loop] = (String) lines.elementAt(loop);
                }
            }
        }
        return result;
    }

    /**
     * Draws one line of text with its top edge at y. Left to right, x is where the first glyph
     * starts; in rtl mode, glyphs are laid leftwards from x. charStyles are per-character Holders
     * whose high flag bits ask for a background fill. When justified is set, spaces are widened so
     * the line fills width.
     */
    @Override
    public void drawText(Graphics g, String text, Holder[] charStyles, int width,
            int x, int y, boolean justified, int anchor, boolean rtl) {
        if (text.length() < 1) {
            return;
        }
        int startx, starty, textw, texth;
        startx = x;
        starty = y;
        texth = getHeight();
        // The text width is only measured when an anchor offset or rtl needs it; in rtl the
        // horizontal offset changes sign because glyphs extend left of the start.
        if (rtl || (anchor & (Graphics.RIGHT | Graphics.HCENTER | Graphics.BOTTOM | Graphics.VCENTER)) > 0) {
            textw = stringWidth(text);
            if ((anchor & Graphics.RIGHT) != 0) {
                startx += rtl ? textw : -textw;
            } else if ((anchor & Graphics.VCENTER) != 0) {
                startx += rtl ? textw / 2 : -textw / 2;
            }
            if ((anchor & Graphics.BOTTOM) != 0) {
                starty -= texth;
            } else if ((anchor & Graphics.HCENTER) != 0) {
                starty -= texth / 2;
            }
        }

        char[] textChars = text.toCharArray();
        if (justified) {
            char[] trimText = textChars;
            Holder[] trimStyles = null;
            int i;
            if (textChars.length > 0) {
                // Trims leading and trailing spaces, together with their styles, so that only
                // spaces inside the line are widened.
                int trimstart = 0;
                int trimend = textChars.length;
                for (i = 0; i < trimend; i++) {
                    if (textChars[i] != ' ') {
                        trimstart = i;
                        break;
                    }
                }
                for (i = trimend - 1; i >= 0; i--) {
                    if (textChars[i] != ' ') {
                        trimend = i + 1;
                        break;
                    }
                }
                trimText = new char[trimend - trimstart];
                System.arraycopy(textChars, trimstart, trimText, 0, trimText.length);
                if (charStyles != null) {
                    trimStyles = new Holder[trimend - trimstart];
                    System.arraycopy(charStyles, trimstart, trimStyles, 0, trimStyles.length);
                }
            }
            CharInfo[] parts = new CharInfo[trimText.length];
            Holder[] styles = null;
            if (trimStyles != null) {
                styles = new Holder[trimText.length];
            }

            ArabicShaper.shape(this, trimText, parts, trimStyles, styles, rtl, true);
            int w = 0;
            int spaceCharW = 0;
            int spaceNo = 0;
            // Adds up the non-space advances into w and counts the spaces, remembering one space's
            // width for the fit test.
            for (i = 0; i < parts.length; i++) {
                if (parts[i].glyph != ' ') {
                    w += parts[i].width;
                } else {
                    spaceNo++;
                    spaceCharW = parts[i].width;
                }
            }
            // A line that ends in '\n' and fits at natural spacing is drawn unstretched; every
            // other line is spread to the full width.
            if (parts[parts.length - 1].glyph == '\n' && spaceCharW * spaceNo + w <= width) {
                drawParts(g, parts, styles, startx, starty, rtl);
            } else {
                double spaceW;
                if (spaceNo == 0) {
                    spaceW = 0;
                } else {
                    // The division is done in int before widening, so width 100, w 83 and 4 spaces
                    // give 4 pixels per space, not 4.25.
                    spaceW = (width - w) / spaceNo;
                }
                double shifts = 0;
                // In rtl mode, shifts is decreased before each glyph so the glyph sits left of the
                // previous one; the left-to-right branch draws first and then advances.
                if (rtl) {
                    for (i = 0; i < parts.length; i++) {
                        CharInfo p = parts[i];
                        if (p.glyph != ' ') {
                            shifts -= p.width;
                        } else {
                            shifts -= spaceW;
                        }
                        if (p.glyph != ' ') {
                            // Flags with any bit above the low 24 request a background fill;
                            // setColor then uses the low 24 bits as the RGB color, and the fill is
                            // painted before the glyph.
                            if (styles != null && styles[i] != null && (styles[i].flags & ~0xffffff) != 0) {
                                g.setColor(styles[i].flags);
                                g.fillRect((int) (startx + shifts), starty, p.width, height);
                            }
                            g.drawRegion(image, p.x, p.y, p.imageWidth, height, 0, (int) (startx + shifts), starty, 0);
                        } else {
                            if (styles != null && styles[i] != null && (styles[i].flags & ~0xffffff) != 0) {
                                g.setColor(styles[i].flags);
                                g.fillRect((int) (startx + shifts), starty, (int) spaceW, height);
                            }
                        }
                    }
                } else {
                    for (i = 0; i < parts.length; i++) {
                        CharInfo p = parts[i];
                        if (p.glyph != ' ') {
                            if (styles != null && styles[i] != null && (styles[i].flags & ~0xffffff) != 0) {
                                g.setColor(styles[i].flags);
                                g.fillRect((int) (startx + shifts), starty, p.width, height);
                            }
                            g.drawRegion(image, p.x, p.y, p.imageWidth, height, 0, (int) (startx + shifts), starty, 0);
                            shifts += p.width;
                        } else {
                            if (styles != null && styles[i] != null && (styles[i].flags & ~0xffffff) != 0) {
                                g.setColor(styles[i].flags);
                                g.fillRect((int) (startx + shifts), starty, (int) spaceW, height);
                            }
                            shifts += spaceW;
                        }
                    }
                }
            }
        } else {
            // Unjustified text is shaped with its styles into a per-glyph style array and drawn in
            // a single pass.
            CharInfo[] parts = new CharInfo[textChars.length];
            Holder[] styles = null;
            if (charStyles != null) {
                styles = new Holder[charStyles.length];
            }
            ArabicShaper.shape(this, textChars, parts, charStyles, styles, rtl, true);
            drawParts(g, parts, styles, startx, starty, rtl);
        }
    }

    /**
     * Copies each shaped glyph from the atlas side by side, moving by its advance width, which can
     * differ from the copied imageWidth. A background is filled only for glyphs with positive
     * advance whose style has high flag bits. The caller's color is saved first and restored at
     * the end, because the style fills change it.
     */
    private void drawParts(Graphics g, CharInfo[] parts, Holder[] styles, int x, int y, boolean rtl) {
        int color = g.getColor();

        int shifts;
        if (rtl) {
            shifts = 0;
            for (int i = 0; i < parts.length; i++) {
                shifts -= parts[i].width;
                if (parts[i].width > 0 && styles != null && styles[i] != null
                        && (styles[i].flags & ~0xffffff) != 0) {
                    g.setColor(styles[i].flags);
                    g.fillRect(x + shifts, y, parts[i].imageWidth, height);
                }
                // Transform 0 copies the region unrotated, and anchor 0 places its top-left corner
                // at the target point.
                g.drawRegion(image, parts[i].x, parts[i].y, parts[i].imageWidth, height, 0, x + shifts, y, 0);
            }
        } else {
            shifts = 0;
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].width > 0 && styles != null && styles[i] != null
                        && (styles[i].flags & ~0xffffff) != 0) {
                    g.setColor(styles[i].flags);
                    g.fillRect(x + shifts, y, parts[i].imageWidth, height);
                }
                g.drawRegion(image, parts[i].x, parts[i].y, parts[i].imageWidth, height, 0, x + shifts, y, 0);
                shifts += parts[i].width;
            }
        }
        g.setColor(color);
    }

    /**
     * Reads the font format: an int version that must be 1, then height and baseline bytes.
     * Character records follow until a zero character: character, mode byte, then the isolated
     * form (glyph, x, y as chars, width and imageWidth as bytes) and three boolean-flagged
     * optional forms. The data ends with an int byte count and that many bytes of image data.
     */
    public void load(InputStream stream) throws IOException {
        if (stream == null) {
            throw new IllegalArgumentException("null");
        }
        DataInputStream in;

        in = new DataInputStream(stream);
        int version = in.readInt();
        if (version != 1) {
            throw new IllegalArgumentException("vesion of font are not supported");
        }
        // read() gives an unsigned byte from 0 to 255, or -1 at end of stream rather than an
        // exception.
        this.height = in.read();
        this.baseline = in.read();
        while (true) {
            CharMapping details = new CharMapping();
            details.character = in.readChar();
            if (details.character == 0) {
                break;
            }
            details.mode = in.read();

            details.isolatedForm = new CharInfo();
            details.isolatedForm.glyph = in.readChar();
            details.isolatedForm.x = in.readChar();
            details.isolatedForm.y = in.readChar();
            details.isolatedForm.width = in.read();
            details.isolatedForm.imageWidth = in.read();
            // Each form links back to its CharMapping, which is how widthOf reaches a shaped
            // glyph's mode bits.
            details.isolatedForm.mapping = details;

            if (in.readBoolean() == true) {
                details.initialForm = new CharInfo();
                details.initialForm.glyph = in.readChar();
                details.initialForm.x = in.readChar();
                details.initialForm.y = in.readChar();
                details.initialForm.width = in.read();
                details.initialForm.imageWidth = in.read();
                details.initialForm.mapping = details;
            }
            if (in.readBoolean() == true) {
                details.medialForm = new CharInfo();
                details.medialForm.glyph = in.readChar();
                details.medialForm.x = in.readChar();
                details.medialForm.y = in.readChar();
                details.medialForm.width = in.read();
                details.medialForm.imageWidth = in.read();
                details.medialForm.mapping = details;
            }
            if (in.readBoolean() == true) {
                details.finalForm = new CharInfo();
                details.finalForm.glyph = in.readChar();
                details.finalForm.x = in.readChar();
                details.finalForm.y = in.readChar();
                details.finalForm.width = in.read();
                details.finalForm.imageWidth = in.read();
                details.finalForm.mapping = details;
            }
            glyphs.put(new Character(details.character), details);
        }
        int imageSize = in.readInt();

        byte[] imageData = new byte[imageSize];
        in.readFully(imageData);
        image = Image.createImage(imageData, 0, imageSize);
        // Each glyph is one height tall, so the atlas must stack whole rows; a height of 0 makes
        // this modulo throw ArithmeticException.
        if (image.getHeight() % this.height != 0) {
            throw new IllegalArgumentException("Image size is illegal");
        }
        // Closing the DataInputStream also closes the caller's stream.
        in.close();
    }
}
