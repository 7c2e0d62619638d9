/*
 * Stand-in for a JSR-120 MessageConnection on the "sms" protocol, which
 * MicroEmulator 2.0.4 does not provide. See Connection: messages sent to
 * sms://NUMBER:PORT go to the receiver open on sms://:PORT in this program.
 * A message without a port is a plain SMS to the network: it is kept in outbox.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public class LoopbackMessageConnection implements MessageConnection {

	private static final String SCHEME = "sms://";

	/** Server connections open in this program, by port (Integer). */
	private static final Hashtable receivers = new Hashtable();

	/** Plain messages (no port) sent from this program, oldest first. */
	public static final Vector outbox = new Vector();

	/** Number of a client connection, null for a server connection. */
	private final String number;

	private final int port;

	private final Vector inbox = new Vector();

	private MessageListener listener;

	private boolean closed;

	LoopbackMessageConnection(String name) throws IOException {
		String[] address = parseAddress(name);
		number = address[0].length() > 0 ? address[0] : null;
		port = address[1] != null ? parsePort(address[1], name) : 0;
		if (number == null) {
			if (address[1] == null) {
				throw new IllegalArgumentException("no port in " + name);
			}
			synchronized (receivers) {
				Integer key = new Integer(port);
				if (receivers.containsKey(key)) {
					throw new IOException("port already in use: " + port);
				}
				receivers.put(key, this);
			}
		}
	}

	/** Splits sms://NUMBER[:PORT] into {NUMBER, PORT or null}. */
	private static String[] parseAddress(String name) {
		if (name == null || !name.startsWith(SCHEME)) {
			throw new IllegalArgumentException("not an sms address: " + name);
		}
		String rest = name.substring(SCHEME.length());
		int colon = rest.indexOf(':');
		String number = colon < 0 ? rest : rest.substring(0, colon);
		String port = colon < 0 ? null : rest.substring(colon + 1);
		for (int i = 0; i < number.length(); i++) {
			char c = number.charAt(i);
			if (!(c >= '0' && c <= '9') && !(c == '+' && i == 0)) {
				throw new IllegalArgumentException("bad phone number: " + name);
			}
		}
		if (number.equals("+")) {
			throw new IllegalArgumentException("bad phone number: " + name);
		}
		return new String[] { number, port };
	}

	private static int parsePort(String text, String name) {
		int value;
		try {
			value = Integer.parseInt(text);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("bad port: " + name);
		}
		if (value < 0 || value > 65535) {
			throw new IllegalArgumentException("bad port: " + name);
		}
		return value;
	}

	public Message newMessage(String type) {
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException("unsupported message type: " + type);
		}
		String address = null;
		if (number != null) {
			address = SCHEME + number + (port > 0 ? ":" + port : "");
		}
		return new LoopbackTextMessage(address, null);
	}

	public void send(Message msg) throws IOException {
		checkOpen();
		if (msg == null) {
			throw new NullPointerException("message");
		}
		if (!(msg instanceof TextMessage)) {
			throw new IllegalArgumentException("unsupported message");
		}
		String[] address = parseAddress(msg.getAddress());
		if (address[0].length() == 0) {
			throw new IllegalArgumentException("no phone number: " + msg.getAddress());
		}
		if (address[1] == null) {
			outbox.addElement(new LoopbackTextMessage(SCHEME + address[0],
					((TextMessage) msg).getPayloadText()));
			return;
		}
		int target = parsePort(address[1], msg.getAddress());
		LoopbackMessageConnection receiver;
		synchronized (receivers) {
			receiver = (LoopbackMessageConnection) receivers.get(new Integer(target));
		}
		if (receiver == null) {
			throw new IOException("no receiver open on sms://:" + target);
		}
		receiver.deliver(new LoopbackTextMessage(SCHEME + address[0],
				((TextMessage) msg).getPayloadText()));
	}

	private void deliver(Message msg) throws IOException {
		MessageListener current;
		synchronized (this) {
			if (closed) {
				throw new IOException("receiver closed on sms://:" + port);
			}
			inbox.addElement(msg);
			notifyAll();
			current = listener;
		}
		if (current != null) {
			current.notifyIncomingMessage(this);
		}
	}

	public Message receive() throws IOException {
		if (number != null) {
			throw new IOException("receive on a client connection");
		}
		synchronized (this) {
			checkOpen();
			while (inbox.isEmpty()) {
				try {
					wait();
				} catch (InterruptedException e) {
					throw new InterruptedIOException("interrupted");
				}
				if (closed) {
					throw new InterruptedIOException("connection closed");
				}
			}
			Message msg = (Message) inbox.elementAt(0);
			inbox.removeElementAt(0);
			return msg;
		}
	}

	public void setMessageListener(MessageListener l) throws IOException {
		int waiting;
		synchronized (this) {
			checkOpen();
			listener = l;
			waiting = inbox.size();
		}
		for (int i = 0; l != null && i < waiting; i++) {
			l.notifyIncomingMessage(this);
		}
	}

	public void close() throws IOException {
		synchronized (this) {
			if (closed) {
				return;
			}
			closed = true;
			listener = null;
			notifyAll();
		}
		if (number == null) {
			synchronized (receivers) {
				Integer key = new Integer(port);
				if (receivers.get(key) == this) {
					receivers.remove(key);
				}
			}
		}
	}

	private synchronized void checkOpen() throws IOException {
		if (closed) {
			throw new IOException("connection closed");
		}
	}

	private static class LoopbackTextMessage implements TextMessage {

		private String address;

		private String payload;

		LoopbackTextMessage(String address, String payload) {
			this.address = address;
			this.payload = payload;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getPayloadText() {
			return payload;
		}

		public void setPayloadText(String data) {
			this.payload = data;
		}
	}
}
