package app.ui;

import java.io.InputStream;

public abstract class WrappedInputStream extends InputStream {
    private InputStream in;

    public WrappedInputStream() {
    }

    public WrappedInputStream(InputStream in) {
        wrap(in);
    }

    public WrappedInputStream wrap(InputStream in) {
        this.in = in;
        return this;
    }
}
