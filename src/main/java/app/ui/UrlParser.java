/*
 * Base for parsers that build a UiComponent from a URL, a stream or a line reader. parseUrl
 * resolves and opens the URL and falls back to the configured default page when no stream comes
 * back. parseStream wraps the stream as a UTF-8 LineReader, and parseReader hands a Parser to the
 * subclass's parse.
 */
package app.ui;

import java.io.IOException;
import java.io.InputStream;

import belvovik.AmuzeshAshpaziV1;

public abstract class UrlParser {

    /**
     * parseReader passes a null Parser when there is no input, so implementations must accept
     * null.
     */
    public abstract UiComponent parse(Parser parser, Object[] params);

    public UiComponent parseUrl(String url, Object[] params){
		UiComponent p = null;
		UrlResource u;
		InputStream is = null;
		// An IOException is dropped without logging while other exceptions are logged; either way
		// p stays null.
		try {
			if (url != null){
				u = new UrlResource(AmuzeshAshpaziV1.instance.resolveSafe(url, false));
				is = u.openInputStream();

				if (is == null){
					//Check for defaultpage
					String defaultpage = LanguageProperties.getInstance().getProperty("defaultpage");
					if (defaultpage != null) {
						is = u.openInputStream(defaultpage);
					}
				}
			}
			p = parseStream( is , params);


		} catch (IOException e) {
		} catch (Exception ex) {
			Log.log("Parser", 2, "Error in parse URL", ex);
		} finally {
			// The opened stream is closed whether parsing succeeded or not.
			try {
				if (is != null) {
					is.close();
					is = null;
				}
			} catch (Exception e) {
			}
		}

		return p;
	}

	public UiComponent parseStream(InputStream is, Object[] params){
		UiComponent result = null;
		try {
			LineReader r = (is == null) ? null : new LineReader(is, "UTF-8");
			result = parseReader(r, params);
		} catch (Exception ex) {
			Log.log("Parser", 2, "Error in parse Inputstream", ex);
		}
		return result;
	}

	public UiComponent parseReader(LineReader reader, Object[] params){
		Parser p = null;
		try{
			if (reader != null) {
				p = new Parser();
				p.setReader(reader);
			}
			return parse(p, params);
		}catch(Exception e){
			Log.log("Parser", 2, "Error in parse Inputstream", e);
		}
		return null;
	}

	public String resolveText(Object param) {

		if (param != null) {
			String s = param.toString();
			// Null or empty input gives an empty string without resolving.
			if (s.length() > 0) {
				return AmuzeshAshpaziV1.instance.resolve(s);
			}
		}
		return "";
	}

	public Object runAction(Object param) {

		// Returns the action's first result, or null when the parameter is null, the result is
		// empty or the action throws.
		if (param != null) {
			try {
				Object[] res = AmuzeshAshpaziV1.instance.runAction(param.toString());
				if (res != null && res.length > 0) {
					return res[0];
				}
			} catch (Exception ex) {
			}
		}
		return null;
	}

}
