/*
 * Runs on its own thread: it opens an HTTP GET connection to the URL and passes the response
 * stream to the FeedLoader, which parses it as UTF-8. An IOException is printed and forwarded to
 * the loader's listener when one is set. The connection is closed in every case, and any error
 * from closing is ignored.
 */
package app.ui;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

class HttpFetchThread extends Thread {
	private final FeedLoader listener;
	private final String url;

	HttpFetchThread(FeedLoader listener, String url) {
		this.listener = listener;
		this.url = url;
	}

	@Override
	public void run() {
		HttpConnection hc = null;
		try {
			hc = (HttpConnection) Connector.open(url);
			hc.setRequestMethod(HttpConnection.GET);

			listener.parse(hc.openInputStream(), "UTF-8");
		} catch (IOException ioe) {
			ioe.printStackTrace();
			if (listener.listener != null) {
				listener.listener.onError(ioe);
			}
		} finally {
			if (hc != null) {
				try {
					hc.close();
				} catch (IOException ioee) {
				}
			}
		}
	}
}
