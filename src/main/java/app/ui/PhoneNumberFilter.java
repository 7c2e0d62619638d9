/*
 * Character filter that accepts only the digits and the plus sign.
 */
package app.ui;

class PhoneNumberFilter implements CharFilter {
	private final SmsSendForm form;

	PhoneNumberFilter(SmsSendForm form) {
		this.form = form;
	}

	@Override
	public boolean accepts(int key) {
		return "+0123456789".indexOf(key)!=-1;
	}
}
