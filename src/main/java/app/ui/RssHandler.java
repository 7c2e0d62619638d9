/*
 * Builds FeedItem objects from tag callbacks during a feed parse. An item start tag begins a new
 * item. Text arriving while a title, description or link tag is the last opened tag fills that
 * field. The closing item tag passes the item to the owner's listener, if one is set.
 */
package app.ui;

import java.util.Hashtable;

class RssHandler implements TagListener {
	private final FeedLoader owner;
	String name;
	FeedItem currentItem;
	RssHandler(FeedLoader owner){
		this.owner = owner;
		this.name = null;
		this.currentItem = null;
	}
	
	@Override
	public void onStartTag(String name,Hashtable attributes) {
		if ("item".equals(name)) {
			currentItem = new FeedItem();
		}
		this.name = name;
	}
	
	@Override
	public void onText(String text) {
		if (currentItem != null && name != null) {
			System.out.println("Name: " + name + " Text: " + text);
			if ("title".equals(name)) {
				currentItem.setTitle(text);
			} else if ("description".equals(name)) {
				currentItem.setDescription(text);
			} else if ("link".equals(name)) {
				currentItem.setLink(text);
			}
		}
	}
	
	@Override
	public void onEndTag(String name) {
		if ("item".equals(name)) {
			if (currentItem != null && owner.listener != null) {
				owner.listener.onItem(currentItem);
			}
			currentItem = null;
		}
		// Any end tag clears the name, so text after a closed inner tag, such as whitespace before
		// the next tag, is not stored.
		this.name = null;
	}
}
