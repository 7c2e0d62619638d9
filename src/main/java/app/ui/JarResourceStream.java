/*
 * Presents every entry of the archive at "/jar/" as one continuous byte stream, read back to back
 * in the archive's key order. advance() closes the finished entry's stream and opens the next one,
 * and path becoming null marks the end of all entries.
 */
package app.ui;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import org.microemu.MIDletBridge;

public class JarResourceStream extends InputStream {

    private SimpleArchive archive;
    private InputStream in;
    private String path;
    private Enumeration e;

    public JarResourceStream(String path) throws IOException {
        archive = new SimpleArchive(new UrlResource("/jar/"));
        e = archive.keys();
        advance();
    }

    @Override
    public int read() throws IOException {
        if (path != null) {
            int read = in.read();
            if (read > -1) {
                return read;
            }
            // The current entry is used up, so the next one is opened and reading retries,
            // recursing once per empty entry that follows.
            advance();
            if (path != null) {
                return read();
            }
        }
        return -1;
    }

    /**
     * An entry whose archive stream reports 0 bytes available, which for an archive entry stream
     * means a zero-length entry, is read instead as a MIDlet resource with the same name.
     */
    private void advance() throws IOException {
        if (in != null) {
            in.close();
        }
        if (e.hasMoreElements()) {
            path = e.nextElement().toString();
            in = archive.openStream(path);
            if (in.available() == 0) {
                in.close();
                in = MIDletBridge.getResourceAsStream(this.getClass(), path);
            }
        } else {
            path = null;
        }
    }

    @Override
    public void close() throws IOException {
        if (in != null) {
            in.close();
        }
    }
}
