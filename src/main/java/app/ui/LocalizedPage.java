package app.ui;

import java.io.InputStream;

import belvovik.AmuzeshAshpaziV1;

import org.microemu.MIDletBridge;

/**
 * Base class for pages loaded from a resource directory. The first parameter
 * names the directory, the optional second parameter gives the text direction
 * ("rtl" or otherwise left-to-right). A "CHARS" file in the directory, if
 * present, supplies the character tables.
 */
public abstract class LocalizedPage extends UrlParser implements ActionHandler {

	/** The directory of the page, ending in a slash */
	private String path = null;

	private String charTable;

	private String charMapping;

	private String charExtra;

	private Object[] params;

	/**
	 * Creates a new localized page.
	 */
	@Override
	public UiComponent parse(Parser state, Object[] params) {
		ContentPage panel;
		// Null or empty params return null and leave the fields unchanged.
		if (params == null || params.length <= 0) {
			panel = null;
		}
		else {
			this.params = params;
			
			path = AmuzeshAshpaziV1.instance.resolve(
					params[0].toString());
			// A trailing slash is needed so that path + "CHARS" names a file inside the directory.
			if (!path.endsWith("/"))
			{
				path += "/";
			}
			
			int direction = AmuzeshAshpaziV1.instance.getPageView().getOrientation();
			// The second parameter overrides the view's direction: "rtl" gives 1, any other value
			// gives 0.
			if (params.length > 1) {
				if ("rtl".equals(AmuzeshAshpaziV1.instance
						.resolve(params[1]))) {
					direction = 1;
				}
				else {
					direction = 0;
				}
			}
			panel = new LayoutScreen(path,direction);
			
			// listen for actions from the page content
			panel.getContent().addListener(this);

			// load CHARS file
			InputStream is = MIDletBridge.getResourceAsStream(this.getClass(),	path + "CHARS");
			if (is == null) {
				// Only charTable is reset; charMapping and charExtra keep the values from an
				// earlier parse.
				charTable = null;
			}
			else {
				try {
					LineReader reader = new LineReader(is, "enc");
					// the first line is skipped
					reader.readLine();
					// A newline, a zero-width non-joiner and a space are appended to the table
					// line.
					charTable = reader.readLine() + "\n\u200C ";
					charMapping = reader.readLine();
					charExtra = reader.readLine();
				} catch (Exception e) {
					// A read failure can leave some of the three fields set and others unchanged.
					e.printStackTrace();
				} finally {
					try { is.close(); } catch (Exception e) {}
				}
				
					
			}
		}

		return panel;
	}

	public Object[] getParams() {
		return this.params;
	}

	public String getCharTable() {
		return charTable;
	}

	public String getCharMapping() {
		return charMapping;
	}

	public String getCharExtra() {
		return charExtra;
	}
}
