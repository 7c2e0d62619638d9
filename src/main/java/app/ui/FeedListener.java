/*
 * Callbacks for a feed load: completion, I/O failure, and each parsed item.
 */
package app.ui;

import java.io.IOException;

public interface FeedListener {
	void onLoaded();
	
	void onError(IOException ioe);
	
	void onItem(FeedItem item);
}
