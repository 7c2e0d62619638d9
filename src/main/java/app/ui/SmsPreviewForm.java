/*
 * Wraps an SmsSendForm in a content page whose flags depend on pointer support and
 * full-screen-only mode, and adds the form's toolkit send button when the form has one.
 */
package app.ui;

public class SmsPreviewForm extends ContentPage {

	public SmsPreviewForm(String number,String text) {
		super(new SmsSendForm(number,text), PlatformLoader.getPlatform()
				.hasPointerEvents()
				|| PlatformLoader.getPlatform().isFullScreenOnly(),
				PlatformLoader.getPlatform().hasPointerEvents()
						|| PlatformLoader.getPlatform().isFullScreenOnly(),
				false, PlatformLoader.getPlatform().hasPointerEvents());
		SmsSendForm form = (SmsSendForm)getContent();
		if(form.toolkitSend != null){
			addButton(form.toolkitSend);
		}
	}
}
