/*
 * Decodes a chunked byte stream into characters one at a time. Each chunk header byte holds a
 * two-bit mode in its top bits and a count of up to 63 characters in its low six bits. Modes 0 and
 * 1 read one byte per character, XOR every other byte with 0xFF and OR in an offset. Mode 3 reads
 * two little-endian bytes per character.
 */
package app.ui;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public class EncReader extends Reader {
    private InputStream source;
    private int charOffset;
    private int mode;
    private int chunkRemaining = 0;
    private boolean invert = true;

    public EncReader(InputStream source) {
        this.source = source;
    }

    @Override
    public int read() throws IOException {
        int ch = -1;
        if (chunkRemaining <= 0) {
            int chunkHeader = source.read();
            if (chunkHeader == -1) {
                return ch;
            }
            // Header 0x45 gives mode 1 with 5 characters; mode 2 keeps the offset and alternation
            // left by the previous chunk.
            mode = (chunkHeader & 0xC0) >> 6;
            chunkRemaining = chunkHeader & 0x3F;
            if (mode == 0) {
                charOffset = 0;
                invert = true;
            } else if (mode == 1) {
                charOffset = 0x600;
                invert = true;
            }

        }
        if (mode == 3) {
            --chunkRemaining;
            ch = source.read() | (source.read() << 8);
        } else {
            --chunkRemaining;
            ch = source.read();
            if (invert) {
                ch = ch ^ 0xFF;
            }
            invert = !invert;
            // A decoded space never receives the offset.
            if (ch != ' ') {
                ch = ch | charOffset;
            }
        }
        return ch;
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        int lastindex = off + len;
        int count = 0;
        for (int i = off; i < lastindex; i++) {
            int nextchar = read();
            if (nextchar < 0) {
                return count;
            } else {
                count++;
                cbuf[i] = (char) nextchar;
            }
        }
        return count;
    }

    @Override
    public void close() throws IOException {
        source.close();
    }

}
