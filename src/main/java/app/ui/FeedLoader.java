package app.ui;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Loads an RSS feed over HTTP. The XML events go to an {@link RssHandler},
 * which reports the items to the listener.
 */
public class FeedLoader {

	FeedListener listener;

	public FeedLoader() {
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
		while ((event = parser.next()) != Parser.END_DOCUMENT) {
			if (event == Parser.START_TAG) {
				Hashtable attributes = new Hashtable();
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
				}
				handler.onStartTag(parser.getName(), attributes);
			} else if (event == Parser.TEXT) {
				handler.onText(parser.getText());
			} else if (event == Parser.END_TAG) {
				handler.onEndTag(parser.getName());
			}
		}
		if (listener != null) {
			listener.onLoaded();
		}
	}
}
