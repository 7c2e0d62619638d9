package app.ui;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * A Reader decoding UTF-8 bytes of an InputStream. A leading byte order mark is skipped;
 * four-byte sequences give surrogate pairs.
 */
public class Utf8Reader extends Reader {
    private InputStream in;
    /** low surrogate waiting to be returned, or -1 */
    private int pending = -1;
    private boolean started;

    public Utf8Reader(InputStream in) {
        this.in = in;
    }

    public int read() throws IOException {
        if (pending != -1) {
            int c = pending;
            pending = -1;
            return c;
        }
        int c = decode();
        if (!started) {
            started = true;
            if (c == 0xFEFF) {
                c = decode();
            }
        }
        if (c > 0xFFFF) {
            c -= 0x10000;
            pending = 0xDC00 | (c & 0x3FF);
            return 0xD800 | (c >> 10);
        }
        return c;
    }

    private int decode() throws IOException {
        int b = in.read();
        if (b < 0x80) {
            return b;
        }
        int count;
        int c;
        if ((b & 0xE0) == 0xC0) {
            count = 1;
            c = b & 0x1F;
        } else if ((b & 0xF0) == 0xE0) {
            count = 2;
            c = b & 0x0F;
        } else {
            count = 3;
            c = b & 0x07;
        }
        for (int i = 0; i < count; i++) {
            int n = in.read();
            if (n == -1) {
                return -1;
            }
            c = (c << 6) | (n & 0x3F);
        }
        return c;
    }

    public int read(char[] buf, int off, int len) throws IOException {
        int n = 0;
        while (n < len) {
            int c = read();
            if (c == -1) {
                return n == 0 ? -1 : n;
            }
            buf[off + n++] = (char) c;
        }
        return n;
    }

    public void close() throws IOException {
        in.close();
    }
}
