package app.ui;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

final class RmsStreamHandler implements UrlHandler {
    RmsStreamHandler() {
    }

    @Override
    public boolean supportsUrl(String url) {
        return url.startsWith("rms://");
    }

    @Override
    public InputStream openInputStream(String url) throws IOException {
        String[] parts = TextUtils.splitByChar(url.substring(6), ':');
        if (parts.length != 2) {
            throw new IOException("Error in URL: " + url);
        }
        RecordStore recordStore = null;
        byte[] bytes;
        try {
            recordStore = RecordStore.openRecordStore(parts[0], false);
            bytes = recordStore.getRecord(Integer.parseInt(parts[1]));
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
        return new ByteArrayInputStream(bytes);
    }
}
