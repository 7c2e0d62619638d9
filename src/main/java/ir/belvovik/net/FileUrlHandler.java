/*
 * Opens file:/ URLs read-only through a JSR-75 FileConnection and returns that connection's input
 * stream.
 */
package ir.belvovik.net;

import app.ui.UrlHandler;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class FileUrlHandler implements UrlHandler {

    @Override
    public boolean supportsUrl(String url) {
        return url.startsWith("file:/");
    }

    @Override
    public InputStream openInputStream(String url) throws IOException {
        FileConnection connection =(FileConnection)Connector.open(url,Connector.READ);
        try {
            return connection.openInputStream();
        } finally {
            connection.close();
        }
    }
}
