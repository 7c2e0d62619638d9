package app.ui;

import java.io.Reader;

/**
 * A Reader over the characters of a String.
 */
public class StringSource extends Reader {
    private String text;
    private int pos;

    public StringSource(String text) {
        this.text = text;
    }

    public int read() {
        return pos < text.length() ? text.charAt(pos++) : -1;
    }

    public int read(char[] buf, int off, int len) {
        if (pos >= text.length()) {
            return -1;
        }
        int n = Math.min(len, text.length() - pos);
        text.getChars(pos, pos + n, buf, off);
        pos += n;
        return n;
    }

    public void close() {
    }
}
