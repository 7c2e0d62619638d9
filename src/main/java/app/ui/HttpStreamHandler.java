package app.ui;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class HttpStreamHandler implements UrlHandler {
    HttpStreamHandler() {
    }

    @Override
    public boolean supportsUrl(String url) {
        return url.startsWith("http:") || url.startsWith("https:");
    }

    @Override
    public InputStream openInputStream(String url) throws IOException {
        return ((HttpConnection) Connector.open(url, Connector.READ)).openInputStream();
    }
}
