package app.ui;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the resources of one or more URL schemes. {@link UrlResource} asks each registered handler in turn.
 */
public interface UrlHandler {
    /** Whether this handler can open the given URL */
    boolean supportsUrl(String url);

    /** Opens the URL; may return null when the resource does not exist */
    InputStream openInputStream(String url) throws IOException;
}
