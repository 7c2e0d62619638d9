package app.ui;

import belvovik.AmuzeshAshpaziV1;

/**
 * Registration. As a page (w:register::TEXT[:OKACTION[:FAILACTION[:NAME]]])
 * it shows TEXT, the request code (c:prc) and a field for the answer; as a
 * command (c:register[:ANSWER[:OKACTION[:FAILACTION[:NAME]]]]) it checks the
 * answer, or the stored one when none is given, and returns "true" or
 * "false". The verdict always comes from c:prcs. An accepted answer is kept
 * in the property NAME ("registercode" by default).
 */
public class RegisterScreen extends UrlParser implements ScriptInvoker {

	private static final String DEFAULT_NAME = "registercode";

	public RegisterScreen() {
	}

	@Override
	public UiComponent parse(Parser p, Object[] params) {
		LanguageProperties lang = LanguageProperties.getInstance();
		TransferFlow page = new TransferFlow(false, true);
		String text = params.length > 0 ? resolveText(params[0]) : "";
		if (text.length() > 0) {
			page.addText(text);
		}
		page.addText(AmuzeshAshpaziV1.instance.executeCommand("prc").toString());
		InputField answer = new InputField();
		page.getContent().addChild(answer);
		TextLabel register = page.addItem(lang.translate("register"), "register");
		register.addListener(new PageAction(answer, params));
		TextLabel back = page.addItem(lang.translate("back"), "back");
		back.addListener(new PageAction(null, params));
		return page;
	}

	@Override
	public Object invoke(String name, String[] args) {
		if (!"register".equals(name)) {
			return null;
		}
		String answer = args.length > 0 ? AmuzeshAshpaziV1.instance.resolve(args[0]) : null;
		return check(answer, args) ? "true" : "false";
	}

	/**
	 * Asks c:prcs about the answer (the stored one if null), keeps an accepted
	 * answer and runs the success or failure action from params[1] / params[2].
	 */
	static boolean check(String answer, Object[] params) {
		LanguageProperties lang = LanguageProperties.getInstance();
		String name = params.length > 3 ? AmuzeshAshpaziV1.instance.resolve(params[3].toString()) : DEFAULT_NAME;
		boolean stored = answer == null;
		if (stored) {
			answer = lang.getValue(name);
			if (answer == null) {
				answer = "";
			}
		}
		boolean accepted = "true".equals(AmuzeshAshpaziV1.instance.executeCommand("prcs",
				new String[] { AmuzeshAshpaziV1.instance.escape(answer) }));
		try {
			if (accepted) {
				if (!stored) {
					lang.setValue(name, answer);
					lang.hasProperties();
				}
				if (params.length > 1) {
					AmuzeshAshpaziV1.instance.runAction(params[1].toString());
				}
			} else if (params.length > 2) {
				AmuzeshAshpaziV1.instance.runAction(params[2].toString());
			}
		} catch (Exception ex) {
			Log.error("RegisterScreen", null, ex);
		}
		return accepted;
	}

	private static class PageAction implements ActionHandler {
		private final InputField answer;
		private final Object[] params;

		/** answer null: the back item */
		PageAction(InputField answer, Object[] params) {
			this.answer = answer;
			this.params = params;
		}

		public void onAction(Event event) {
			if (answer == null) {
				AmuzeshAshpaziV1.instance.goBack();
			} else if (check(answer.getText(), params)) {
				if (params.length < 2) {
					AmuzeshAshpaziV1.instance.goBack();
				}
			} else if (params.length < 3) {
				try {
					AmuzeshAshpaziV1.instance.runAction("c:message1:{c:bundle:transfer.fail}:3");
				} catch (Exception ex) {
				}
			}
		}
	}
}
