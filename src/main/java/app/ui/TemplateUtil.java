/*
 * Renders a text template by putting params[i] in place of each @@TEMPLATE(i+1)@@ marker, then
 * cutting out every bracketed section that still holds an unfilled marker, and finally stripping
 * the remaining brackets. Any exception is logged and gives null.
 */
package app.ui;

public class TemplateUtil {

	public static String renderTemplate(UrlResource templateURL, String[] params) {
		try {
			String data = TextUtils.toString(templateURL.getData());
			for (int i=0; i<params.length; i++)
				data = TextUtils.replace(data, "@@TEMPLATE" + (i+1) + "@@", params[i]);

			int index = -1;
			while (true) {
				index = data.indexOf("@@TEMPLATE", index+1);
				if (index<=-1)
					break;
				// The enclosing brackets are found by counting depth both ways and the section is
				// cut out; e.g. "a[b @@TEMPLATE2@@]c" becomes "ac".
				int start = indexOfMatching(data, ']', '[', index) + 1;
				int end = lastIndexOfMatching(data, '[', ']', index);
				data = data.substring(0, end) + data.substring(start);
				index = end;
			}
			data = TextUtils.replace(TextUtils.replace(data, "[", ""), "]", "");
			return data;
		} catch (Exception ex) {
			Log.error("Toolkit", null, ex);
			return null;
		}
	}
	
	
	/**
	 * Scans forward from startPos at depth 1, where c2 deepens and c1 closes, and returns the
	 * index of the c1 that brings depth to 0, or -1.
	 */
	public static int indexOfMatching(String text, int c1, int c2, int startPos) {
		int len = text.length();
		int result = -1;
		int count = 1;
		for (int i=startPos; i<len && count>0; i++)
			if (text.charAt(i)==c1) {
				count--;
				result = i;
			}
			else if (text.charAt(i)==c2)
				count++;
		return result;
	}
	
	
	/**
	 * Mirror of indexOfMatching, scanning backward toward index 0.
	 */
	public static int lastIndexOfMatching(String text, int c1, int c2, int startPos) {
		int result = -1;
		int count = 1;
		for (int i=startPos; i>=0 && count>0; i--)
			if (text.charAt(i)==c1) {
				count--;
				result = i;
			}
			else if (text.charAt(i)==c2)
				count++;
		return result;
	}
}
