/*
 * Shows a feed as a list page: an update label, a divider, then one label per item from the
 * RssStore named by params[1]. Tapping update clears the store and page and starts a FeedLoader
 * with this object as listener. onItem then appends and stores each arriving item, onLoaded
 * restores the label and saves, and onError rebuilds the header with an error text. Tapping an
 * item opens a text page with its title and stripped description. flow, feed and updateItem are
 * set in parse, which must run before any callback.
 */
package ir.belvovik.toolkit.parser;

import app.ui.BookPages;
import app.ui.ActionHandler;
import app.ui.Divider;
import app.ui.Event;
import app.ui.FeedItem;
import app.ui.FeedListener;
import app.ui.FeedLoader;
import app.ui.LanguageProperties;
import app.ui.Parser;
import app.ui.RssStore;
import app.ui.TextLabel;
import app.ui.TextPage;
import app.ui.TextUtils;
import app.ui.TransferFlow;
import app.ui.UiComponent;
import app.ui.UrlParser;

import java.io.IOException;

import belvovik.AmuzeshAshpaziV1;

public class RssParser extends UrlParser implements FeedListener, ActionHandler {
	private RssStore feed;
	private TextLabel updateItem;
	private TransferFlow flow;

	@Override
	public UiComponent parse(Parser parser, Object[] params) {
		// params[0] is required, and params[1] is optional; without a name, null is passed to
		// RssStore.
		if (params.length < 1)
			throw new IllegalArgumentException(
					"Illegal parameters:\n\tparam[0]: URL path"
							+ "\n\tparam[1]: RSS name");
		String src = AmuzeshAshpaziV1.instance
				.resolve(params[0]);
		String name = params.length > 1 ? AmuzeshAshpaziV1.instance
				.resolve(params[1]) : null;
		flow = new TransferFlow();
		updateItem = flow.addItem(LanguageProperties.getInstance().translate(
				"update"), "update");
		// The feed URL is kept as user data; onAction tells the update label apart from items by
		// this String type.
		updateItem.setUserData(src);
		updateItem.addListener(this);
		flow.getContent().addChild(new Divider(2));
		feed = new RssStore(name);
		feed.load();
		if (feed.getItems() != null)
			for (int i = 0; i < feed.getItems().length; i++) {
				FeedItem item = feed.getItems()[i];
				TextLabel selectItem = flow.addItem(item.getTitle(),
						"rss");
				selectItem.setUserData(item);
				selectItem.addListener(this);
			}
		return flow;
	}

	@Override
	public void onAction(Event actionEvent) {
		TextLabel item = (TextLabel) actionEvent.getSource();
		Object extraObject = item.getUserData();
		if (extraObject instanceof String) {
			// A reload starts only while the label reads the translated "update", so taps during
			// loading, when it reads "pleasewait...", are ignored.
			if (LanguageProperties.getInstance().translate("update").equals(
					updateItem.getText())) {
				feed.clear();
				flow.getContent().removeAllChildren();
				updateItem.setText(LanguageProperties.getInstance().translate(
						"pleasewait")
						+ "...");
				// The same label is re-added after clearing, keeping its URL and listener.
				flow.getContent().addChild(updateItem);
				updateItem.requestFocus();
				flow.getContent().addChild(new Divider(2));
				FeedLoader loader = new FeedLoader();
				loader.setListener(this);
				loader.loadUrl(extraObject.toString());
			}
		} else if (extraObject instanceof FeedItem) {
			FeedItem rssItem = (FeedItem) extraObject;
			String text = rssItem.getTitle() + "\n";
			text += TextUtils.stripMarkup(rssItem.getDescription());
			AmuzeshAshpaziV1.instance.getPageView().show(
					new TextPage(text, false, -1, null));
		}
	}

	@Override
	public void onItem(FeedItem item) {
		TextLabel selectItem = flow.addItem(item.getTitle(),
				"rss");
		selectItem.setUserData(item);
		selectItem.addListener(this);
		feed.addItem(item);
	}

	@Override
	public void onError(IOException ioe) {
		flow.getContent().removeAllChildren();
		updateItem.setText(LanguageProperties.getInstance().translate("update"));
		flow.getContent().addChild(updateItem);
		updateItem.requestFocus();
		flow.getContent().addChild(new Divider(2));
		flow.getContent().addChild(
				new BookPages(LanguageProperties.getInstance().translate(
						"rss.error")));
	}

	@Override
	public void onLoaded() {
		updateItem.setText(LanguageProperties.getInstance()
				.translate("update"));
		// Saves only when the store has items.
		if (feed.getItems() != null)
			feed.save();
	}

}
