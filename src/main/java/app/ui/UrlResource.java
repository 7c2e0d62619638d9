package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Resolves URLs against a context and reads them through the first handler that supports them.
 */
public final class UrlResource implements UrlHandler {
    /**
     * Order matters: the first supporting handler opens the stream, and added handlers are
     * appended after these.
     */
    private static UrlHandler[] handlers = { new HttpStreamHandler(), new RmsStreamHandler(),
            new ResourceStreamHandler() };

    private String url;

    /**
     * Creates a new resource from the specified URL
     * 
     * @param url
     *            url
     */
    public UrlResource(String url) {
        this((String) null, url);
    }

    public UrlResource(UrlResource context, String url) {
        // A null context resource throws NullPointerException; use the String constructor when
        // there is no context.
        this(context.url, url);
    }

    /**
     * Creates a new resource from the specified URL
     * 
     * @param context
     *            base URL or null
     * @param url
     *            url
     */
    public UrlResource(String context, String url) {
        if (url == null) {
            throw new IllegalArgumentException("null");
        }
        if (context != null) {
            // Keeps the context up to and including its last '/', then appends url: "res/a/b.xml"
            // and "c.png" give "res/a/c.png". A context without '/' contributes nothing.
            this.url = context.substring(0, context.lastIndexOf('/') + 1) + url;
        } else {
            this.url = url;
        }
    }

    /**
     * Returns true if one of the handlers supports the lower-cased url
     */
    @Override
    public boolean supportsUrl(String url) {
        if (url != null) {
            url = url.toLowerCase();
            for (int i = 0; i < handlers.length; i++) {
                if (handlers[i].supportsUrl(url)) {
                    return true;
                }
            }
        }
        return false;
    }

    public InputStream openInputStream() throws IOException {
        return openInputStream(url);
    }

    /**
     * Opens a new input stream to read the contents of this resource
     */
    public InputStream openStream() throws IOException {
        return openInputStream(url);
    }

    public byte[] getData() throws IOException {
        InputStream in = openInputStream();

        // A handler returning null surfaces as IllegalArgumentException rather than IOException.
        if (in == null) {
            throw new IllegalArgumentException("Stream could not open: " + url);
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int read;
        try {
            // Reads until read returns 0 or -1. The stream is closed in every case, and close
            // failures are ignored.
            while ((read = in.read(buf)) > 0) {
                baos.write(buf, 0, read);
            }
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }

        return baos.toByteArray();
    }

    /**
     * Gets an input stream for the data located at the specified url
     * 
     * @param rawPath
     *            absolute url
     * @return input stream
     */
    @Override
    public InputStream openInputStream(String rawPath) throws IOException {
        for (int i = 0; i < handlers.length; i++) {
            if (handlers[i].supportsUrl(rawPath)) {
                return handlers[i].openInputStream(rawPath);
            }
        }
        // An unsupported URL throws IllegalArgumentException, not IOException.
        throw new IllegalArgumentException("Protocol not supported: " + rawPath);
    }

    /**
     * Adds a new resource handler
     */
    public static void addHandler(UrlHandler newHandler) {
        addHandlers(new UrlHandler[] { newHandler });
    }

    /**
     * Adds a new array of resource handlers
     */
    public static void addHandlers(UrlHandler[] newHandlers) {
        // Builds a new array rather than growing in place. A null array throws
        // NullPointerException.
        UrlHandler[] temp = new UrlHandler[handlers.length + newHandlers.length];
        System.arraycopy(handlers, 0, temp, 0, handlers.length);
        System.arraycopy(newHandlers, 0, temp, handlers.length, newHandlers.length);
        handlers = temp;
    }

    /**
     * Provides the string representation of this resource
     * 
     * @return url
     */
    @Override
    public String toString() {
        return url;
    }
}
