package app.ui;

import java.io.InputStream;

public class UrlResolver implements Archive {
    private UrlResource url;

    public UrlResolver(UrlResource url) {
        this.url = url;
    }

    @Override
    public InputStream openStream(String path) {
        try {
            return new UrlResource(this.url, path).openInputStream();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getDescription(String path) {
        return null;
    }

    @Override
    public UrlResource getBaseUrl() {
        return this.url;
    }

    @Override
    public String getProperty(String key) {
        return null;
    }

    @Override
    public String[] getParams(String path) {
        return null;
    }
}
