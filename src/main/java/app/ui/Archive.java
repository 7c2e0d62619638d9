/*
 * Contract for a named-entry store: opens entry streams, gives per-entry descriptions and
 * parameters, and exposes a base URL and properties.
 */
package app.ui;

import java.io.InputStream;

public interface Archive {
    // methods
    InputStream openStream(String name);

    String getDescription(String name);

    String[] getParams(String name);

    // properties
    UrlResource getBaseUrl();

    String getProperty(String name);
	
}
