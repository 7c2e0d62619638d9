/*
 * Handles an action from an IndexList by showing a popup page for its selected entry, with the
 * entry's word as title and its value as body. The popup renders them through the template named
 * by the action's third parameter, or serialises a small HTML page itself, then parses that HTML
 * into the content it shows.
 */
package app.ui;

import ir.belvovik.toolkit.parser.HtmlParser;

import belvovik.AmuzeshAshpaziV1;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlSerializer;

public class DictionaryPopupAction extends LocalizedPage {

	@Override
	public void onAction(Event evt) {
		IndexList source = (IndexList)evt.getSource();
		DictionaryPopup popup = new DictionaryPopup(this, source);
		popup.start();
		AmuzeshAshpaziV1.instance.getPageView().show(popup);
	}

	static class DictionaryPopup extends PageView implements LabelProvider {

		private final DictionaryPopupAction outer;
		TransferFlow content;
		String title;
		private IndexList widget;

		public DictionaryPopup(DictionaryPopupAction parent, IndexList source) {
			super(null, true, true, 3);
			outer = parent;
			content = null;

			widget = source;
			setCursor(new PagerItem(this, parent, source));
		}

		/**
		 * buildContent must run first, since content is null until then and show receives that
		 * field.
		 */
		void start() {
			buildContent();

			show(content);
		}

		void buildContent() {
			title = widget.getSelectedText();
			// Doubled backslashes collapse to single ones. The title is prepended with the
			// two-character backslash-n sequence that the split also uses, so msg[0] is the title.
			String body = TextUtils.replace(widget.getSelectedValue(), "\\\\", "\\");
			body = title+"\\n"+body;

			String[] msg = TextUtils.splitBySeparator(body, "\\n");

			String template = null;
			Object[] params = null;
			if (outer.getParams().length > 2 && outer.getParams()[2].toString().length() > 0) {
				String path = AmuzeshAshpaziV1.instance.resolve(outer.getParams()[2]);
				UrlResource url = new UrlResource(path);
				template = TemplateUtil.renderTemplate(url, msg);
				params  = AmuzeshAshpaziV1.instance.findParams(path);
			}
			// Reached when no template parameter is given or rendering returned null. The
			// generated page has a paragraph of class title and a body paragraph in which
			// backslash-n sequences become real line breaks; that body still begins with the
			// title.
			if (template == null) {
				try {
					StringBufferWriter buffer = new StringBufferWriter();

					XmlSerializer doc = new KXmlSerializer();

					doc.setOutput(buffer);
					doc.startDocument("UTF-8", Boolean.TRUE);

					doc.startTag("", "html");

					doc.startTag("", "body");


					doc.startTag("", "p");
					doc.attribute("", "class", "title");
					doc.text(title);
					doc.endTag("", "p");

					doc.startTag("", "p");
					doc.text(TextUtils.replace(body, "\\n", "\n"));
					doc.endTag("", "p");

					doc.endTag("", "body");

					doc.endTag("", "html");

					doc.endDocument();
					template = buffer.getBuffer().toString();

				} catch (Exception ex) {
					Log.error("DicParser", null, ex);
				}
			}

			// Without parameters from the template path, the fifth and sixth action parameters are
			// resolved, defaulting to "false" and "true" when absent.
			if (params == null || params.length == 0) {
				String lastfocus = outer.getParams().length > 4 ? AmuzeshAshpaziV1.instance.resolve(outer.getParams()[4]): "false";
				String scroll = outer.getParams().length > 5 ? AmuzeshAshpaziV1.instance.resolve(outer.getParams()[5]): "true";

				params = new Object[]{lastfocus, scroll};
			}
			HtmlParser htmlParser = new HtmlParser();
			content = (TransferFlow)htmlParser.parseReader(new LineReader(new StringSource(template)), params);
		}

		@Override
		public String getLabel() {
			return null;
		}

		@Override
		public String toLabel(Object obj) {
			return null;
		}

		@Override
		public String toValue(Object obj) {
			// Delegates to the parsed content, so start must have run before this is called.
			return content.toValue(obj);
		}


	}

}
