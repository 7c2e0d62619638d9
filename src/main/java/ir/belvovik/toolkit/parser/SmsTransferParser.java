package ir.belvovik.toolkit.parser;

import app.ui.Parser;
import app.ui.SmsComposeForm;
import app.ui.SmsPreviewForm;
import app.ui.UiComponent;
import app.ui.UrlParser;

/**
 * The SMS page for a shared text: w:transfersms::TEXT[:NUMBER[:PREVIEW]].
 * With PREVIEW (the default) the text is shown for editing with a number
 * field; with PREVIEW false only the number is asked for.
 */
public class SmsTransferParser extends UrlParser {

	public SmsTransferParser() {
	}

	@Override
	public UiComponent parse(Parser p, Object[] params) {
		String text = params.length > 0 ? resolveText(params[0]) : "";
		String number = params.length > 1 ? resolveText(params[1]) : "";
		boolean preview = params.length <= 2 || "true".equals(resolveText(params[2]).toLowerCase());
		if (preview) {
			return new SmsPreviewForm(number, text);
		}
		return new SmsComposeForm(text);
	}
}
