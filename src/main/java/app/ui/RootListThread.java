/*
 * Lists the file system roots as folder links in an HTML page, built on a background thread and
 * passed to the midlet as a w:html action. params holds the intro message, a link template
 * containing {#root_folder}, an action run on a general failure and an action run when access is
 * denied; only the first is required.
 */
package app.ui;

import ir.belvovik.toolkit.parser.file.FileCommand;

import java.util.Enumeration;

import javax.microedition.io.file.FileSystemRegistry;

import belvovik.AmuzeshAshpaziV1;

public class RootListThread extends Thread {

	private final FileCommand fileCommand;
	private final String action;
	private final String[] params;

	public RootListThread(FileCommand fileCommand, String action, String[] params) {
		this.fileCommand = fileCommand;
		this.action = action;
		this.params = params;
	}

	@Override
	public void run() {
		if ("chooseroot".equals(action)) {
			// The message is resolved outside the try, so params must hold at least one element.
			String message = AmuzeshAshpaziV1.instance.resolve(params[0]);
			try {
				Enumeration e = FileSystemRegistry.listRoots();

				StringBuffer html = new StringBuffer();
				html.append("<html><body>");
				if (message.length() > 0) {
					html.append("<p>").append(message).append("</p>");
				}
				while (e.hasMoreElements()) {
					Object item = e.nextElement();
					// Spaces become %20 before escaping; without a template in params[1] the href
					// stays empty.
					String path = AmuzeshAshpaziV1.instance.escape(TextUtils.replace(item.toString(), " ", "%20"));
					html.append("<a class='folder' href='");
					if (params.length > 1) {
						html.append(TextUtils.replace(params[1], "{#root_folder}", path));
					}
					html.append("'>").append(
						item).append(
						"</a>");
				}
				html.append("<a class='back' href='c:back'>").append(LanguageProperties.getInstance().translate("back")).append("</a>");
				html.append("</body></html>");

				AmuzeshAshpaziV1.instance.runAction("w:html:{content\\:" + AmuzeshAshpaziV1.instance.escape(html.toString()) + "}");

			} catch (SecurityException e) {
				// A SecurityException from listing the roots runs params[3] instead of the general
				// failure action.
				if (params.length > 3) {
					try {
						AmuzeshAshpaziV1.instance.runAction(params[3]);
					} catch (WrappedException ex2) {
					}
				}
			} catch (Exception ex) {
				if (params.length > 2) {
					try {
						AmuzeshAshpaziV1.instance.runAction(params[2]);
					} catch (WrappedException ex2) {
					}
				}
				Log.error(FileCommand.getClassName(), "Error in sending message", ex);
			}
		}
	}
}
