/*
 * Runs a platform request on its own thread. Only the text after the first colon is resolved
 * through the application, and failures are logged.
 */
package app.ui;

import belvovik.AmuzeshAshpaziV1;

public class PlatformRequestThread extends Thread {

	private final AmuzeshAshpaziV1 app;
	private final String request;

	public PlatformRequestThread(AmuzeshAshpaziV1 amuzeshAshpaziV1, String request) {
		app = amuzeshAshpaziV1;
		this.request = request;
	}

	@Override
	public void run() {
		try {
			int i = request.indexOf(':');
			// A missing colon or one at index 0 passes the request unchanged.
			if (i > 0) {
				app.platformRequest(request.substring(0, i) + ":" + AmuzeshAshpaziV1.instance.resolve(request.substring(i+1)));
			} else {
				app.platformRequest(request);
			}
		} catch (Exception ex) {
			Log.error("Midlet", null, ex);
		}
	}


}
