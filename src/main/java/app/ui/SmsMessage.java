package app.ui;

/**
 * This class represents a SMS to be sent.
 */
public class SmsMessage {

	/** phone number to be sent */
	String number;

	/** sms text */
	String text;

	/** port number for sms encoding */
	int port;

	/** best-effort retry count */
	int retryCount;

	/** listener */
	SmsListener listener;

	/**
	 * Creates a new instance of SmsMessage
	 */
	public SmsMessage(String number, String text, int port, int retry,
			SmsListener listener) {
		this.number = number;
		this.text = text;
		this.port = port;
		// The retry count is stored exactly as given.
		this.retryCount = retry;
		this.listener = listener;
	}

	/**
	 * @return phone number.
	 * 
	 */
	public String getNumber() {
		return number;
	}

	/**
	 * @return message body.
	 * 
	 */
	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		// Builds a tab-indented multi-line block showing number, port and text; the retry count
		// and listener are left out.
		StringBuffer res = new StringBuffer();
		res.append("\t[\n");
		res.append("\t\tto  : " + number + "\n");
		res.append("\t\tport: " + port + "\n");
		res.append("\t\ttext: " + text + "\n");
		res.append("\t]");
		return res.toString();
	}
}
