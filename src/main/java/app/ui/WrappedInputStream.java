package app.ui;

import java.io.IOException;
import java.io.InputStream;

public abstract class WrappedInputStream extends InputStream {
    protected InputStream in;

    public WrappedInputStream() {
    }

    public WrappedInputStream(InputStream in) {
        wrap(in);
    }

    public WrappedInputStream wrap(InputStream in) {
        this.in = in;
        return this;
    }

    public void close() throws IOException {
        if (in != null) {
            in.close();
        }
    }
}
