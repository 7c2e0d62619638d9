package app.ui;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Loads an RSS feed over HTTP. The XML events go to an {@link RssHandler},
 * which reports the items to the listener.
 */
public class PageLoader {

	FeedListener listener;

	public PageLoader() {
	}

	public void setListener(FeedListener listener) {
		this.listener = listener;
	}

	/** starts loading in a thread of its own */
	public void loadUrl(String url) {
		new HttpFetchThread(this, url).start();
	}

	void parse(InputStream in, String encoding) throws IOException {
		RssHandler handler = new RssHandler(this);
		Parser parser = new Parser();
		parser.setInput(new LineReader(in, encoding));
		int event;
		while ((event = parser.next()) != 1) { // end of document
			if (event == 2) { // start tag
				Hashtable attributes = new Hashtable();
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
				}
				handler.onChange(parser.getName(), attributes);
			} else if (event == 4) { // text
				handler.onEnter(parser.getText());
			} else if (event == 3) { // end tag
				handler.onExit(parser.getName());
			}
		}
		if (listener != null) {
			listener.onLoaded();
		}
	}
}
