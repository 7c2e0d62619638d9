/*
 * Turns custom URL strings into input streams: inline text, wrapped "secure:" downloads, the
 * application's own jar, a list of fallback URLs, or entries looked up across the application's
 * registered archives. supportsUrl decides whether this handler applies. openInputStream checks
 * the schemes in a fixed order and returns the first stream it can open, or null.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import belvovik.AmuzeshAshpaziV1;

public class ContentUrlHandler implements UrlHandler {
    private final String name;

    public ContentUrlHandler() {
        name = "BelvoVikUrlHandler";
    }

    @Override
    public boolean supportsUrl(String url) {
        // Any string without a slash is accepted, so bare entry names, "archive:" names and
        // "selfarchive" all reach openInputStream.
        return (url.startsWith("content:") || url.startsWith("secure:") || url.startsWith("multiurl:")
                || url.indexOf("/") == -1);
    }

    @Override
    public InputStream openInputStream(String url) throws IOException {
        if (url != null) {
            if (url.startsWith("content:")) {
                // Drop the 8-character "content:" prefix; the rest of the URL becomes the stream's
                // body.
                String text = url.substring(8);
                byte[] data = null;
                try {
                    data = text.getBytes("UTF-8");
                } catch (Exception ex) {
                }

                return new ByteArrayInputStream(data);
            }

            InputStream in;
            // When the secure download gives no stream, control falls through to the archive
            // search below, using the full "secure:" string as the entry name.
            if (url.startsWith("secure:")) {
                UrlResource resource = new UrlResource(url.substring(7));
                in = resource.openInputStream();
                if (in != null) {
                    return new DecodingInputStream(in);
                }
            } else if (url.equals("selfarchive")) {
                return new JarResourceStream(null);
            }

            String[] urls;
            int i;
            if (url.startsWith("multiurl:")) {
                // Each ';'-separated URL is resolved and tried in order; a failure is logged
                // before the next one is tried, and the first non-null stream wins.
                urls = AmuzeshAshpaziV1.instance.split(url.substring(9), ';');

                for (i = 0; i < urls.length; ++i) {
                    try {
                        UrlResource resource = new UrlResource(AmuzeshAshpaziV1.instance.resolve(urls[i]));
                        in = resource.openInputStream();
                        if (in != null) {
                            return in;
                        }
                    } catch (Exception ex) {
                        Log.error("BelvoVikUrlHandler", null, ex);
                    }
                }
            } else {
                // Archives are asked in the order getArchives returns them, and null slots are
                // skipped; the first archive that returns a stream wins.
                if (url.startsWith("archive:")) {
                    url = url.substring(8);
                }
                Archive[] archives = AmuzeshAshpaziV1.instance.getArchives();
                for (i = 0; i < archives.length; ++i) {
                    if (archives[i] != null) {
                        in = archives[i].openStream(url);
                        if (in != null) {
                            return in;
                        }
                    }
                }
            }
        }

        return null;
    }
}
