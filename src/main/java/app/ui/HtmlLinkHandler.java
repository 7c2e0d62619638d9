/*
 * Search-hit handler that claims hits whose URL ends in .xml, .htm or .html, ignoring case, and
 * opens them by running an escaped w:html: action.
 */
package app.ui;

import belvovik.AmuzeshAshpaziV1;

public class HtmlLinkHandler extends SearchRequest {

	@Override
	public void onSelect(SearchHit item) {
		try {
			AmuzeshAshpaziV1.instance.runAction("w:html:" + AmuzeshAshpaziV1.instance.escape(item.url));
		} catch (WrappedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isHandled(SearchHit item) {
		String url = item.url.toLowerCase();
		return url.endsWith(".xml") || url.endsWith(".htm") || url.endsWith(".html");
	}
}
