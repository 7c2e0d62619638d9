package app.ui;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;

final class ResourceStreamHandler implements UrlHandler {
    ResourceStreamHandler() {
    }

    @Override
    public boolean supportsUrl(String url) {
        return url.startsWith("res:") || url.startsWith("/");
    }

    @Override
    public InputStream openInputStream(String url) throws IOException {
        String str;
        if (url.startsWith("/")) {
            str = url;
        } else if (url.toLowerCase().startsWith("res:///")) {
            str = url.substring(6);
        } else {
            str = url.substring(4);
        }
        return MIDletBridge.getResourceAsStream(getClass(), str);
    }
}
