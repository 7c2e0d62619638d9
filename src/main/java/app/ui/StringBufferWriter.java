package app.ui;

import java.io.IOException;
import java.io.Writer;

public class StringBufferWriter extends Writer {
    private StringBuffer buffer;

    public StringBufferWriter() {
        this(16);
    }

    public StringBufferWriter(int size) {
        this.buffer = new StringBuffer(size);
        this.lock = this.buffer;
    }

    public StringBuffer getBuffer() {
        return this.buffer;
    }

    @Override
    public String toString() {
        return this.buffer.toString();
    }

    @Override
    public void close() throws IOException {

    }

    @Override
    public void flush() {
    }

    @Override
    public void write(int oneChar) {
        this.buffer.append((char) oneChar);
    }

    @Override
    public void write(char[] chars, int offset, int len) {
        this.buffer.append(chars, offset, len);
    }

    @Override
    public void write(String string) {
        this.buffer.append(string);
    }

    @Override
    public void write(String string, int offset, int len) {
        this.buffer.append(string.substring(offset, offset + len));
    }
}
