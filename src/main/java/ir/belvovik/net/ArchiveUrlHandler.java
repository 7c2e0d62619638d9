/*
 * Opens a named entry inside an archive addressed by a URL of the form
 * archive:<kind><path>?<entry>. The kind prefix picks an IndexArchive, a SimpleArchive or a
 * UrlResolver over a UrlResource for the path. Each secure kind adds a DecodingInputStream.
 */
package ir.belvovik.net;

import app.ui.Archive;
import app.ui.DecodingInputStream;
import app.ui.IndexArchive;
import app.ui.SimpleArchive;
import app.ui.UrlHandler;
import app.ui.UrlResolver;
import app.ui.UrlResource;

import java.io.IOException;
import java.io.InputStream;

public class ArchiveUrlHandler implements UrlHandler {

    @Override
    public boolean supportsUrl(String url) {
        // Both the scheme and a '?' are required. openInputStream returns null for any kind it
        // does not recognise.
        return url.startsWith("archive:") && url.indexOf('?') > -1;
    }

    @Override
    public InputStream openInputStream(String url) throws IOException {
        if (url.startsWith("archive:")) {
            String s = url.substring(8);
            // Splitting at the last '?' lets the path itself contain '?'. For example,
            // archive:simple:res/a.bin?img.png gives path simple:res/a.bin, entry img.png and
            // resource res/a.bin, since each substring length equals its prefix length.
            int index = s.lastIndexOf('?');
            if (index > -1) {
                String path = s.substring(0, index);
                String name = s.substring(index + 1);
                Archive archive = null;
                if(s.startsWith("index:")){
                    archive= new IndexArchive(new UrlResource(path.substring(6)));
                }else if(s.startsWith("secureindex:")){
                    archive= new IndexArchive(new UrlResource(path.substring(12)),new DecodingInputStream());
                }else if(s.startsWith("simple:")){
                    archive= new SimpleArchive(new UrlResource(path.substring(7)));
                }else if(s.startsWith("securesimple:")){
                    archive= new SimpleArchive(new UrlResource(path.substring(13)),new DecodingInputStream());
                }else if(s.startsWith("url:")){
                    archive= new UrlResolver(new UrlResource(path.substring(4)));
                }else if(s.startsWith("secureurl:")){
                    // For secureurl the decoder wraps the stream the resolver returns instead of
                    // being handed to the archive. A missing entry still gives null.
                    InputStream in= new UrlResolver(new UrlResource(path.substring(10))).openStream(name);
                    return in==null ? null : new DecodingInputStream(in);
                }
                if(archive!=null)
                    return archive.openStream(name);
            }
        }
        return null;
    }
}
