package app.ui;

import java.util.Vector;

import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

/**
 * Sends queued SMS messages in a background thread and listens for incoming
 * SMS messages on ports, reporting to the listener of each.
 */
public class SmsManager {

	/** The background thread which sends the queued messages */
	private SenderThread worker;

	/** The receivers which are open */
	private final Vector receivers = new Vector();

	/**
	 * Background thread that sends the queued messages one by one
	 */
	private static class SenderThread extends Thread {

		/** The collection of queued messages waiting to be sent */
		private final Vector queue = new Vector();

		/** false once the manager is closed */
		private boolean running = true;

		@Override
		public void run() {
			while (true) {
				SmsMessage sms;
				synchronized (this) {
					while (running && queue.size() == 0) {
						try {
							wait();
						} catch (Exception ex) {
							// ignore interruptions
						}
					}
					if (!running) {
						return;
					}
					sms = (SmsMessage) queue.elementAt(0);
					queue.removeElementAt(0);
				}
				MessageConnection conn = null;
				try {
					conn = (MessageConnection) Connector.open("sms://" + sms.number
							+ (sms.port > 0 ? ":" + sms.port : ""));
					TextMessage message = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
					message.setPayloadText(sms.text);
					conn.send(message);
					if (sms.listener != null) {
						try {
							sms.listener.onLoaded(sms);
						} catch (Exception ex1) {
							// ignore listener failures
						}
					}
				} catch (SecurityException ex) {
					if (sms.listener != null) {
						try {
							sms.listener.onStarted(sms);
						} catch (Exception ex1) {
							// ignore listener failures
						}
					}
				} catch (Throwable ex) {
					sms.retryCount--;
					if (sms.retryCount >= 0) {
						add(sms);
					} else if (sms.listener != null) {
						try {
							sms.listener.onFailed(sms, ex);
						} catch (Exception ex1) {
							// ignore listener failures
						}
					} else {
						Log.log("SmsManager", 2, null, ex);
					}
				} finally {
					if (conn != null) {
						try {
							conn.close();
						} catch (Throwable ex) {
							// ignore close failures
						}
					}
				}
			}
		}

		synchronized void add(SmsMessage sms) {
			queue.addElement(sms);
			notify();
		}

		synchronized void finish() {
			running = false;
			notify();
		}
	}

	/**
	 * Background thread that receives the messages arriving on one port
	 */
	private static class Receiver extends Thread implements MessageListener {

		private final SmsManager manager;

		private final int port;

		private final SmsListener listener;

		/** messages still to receive, -1 for no limit */
		private int remaining;

		/** messages announced but not yet received */
		private int pending;

		private boolean closed;

		private MessageConnection conn;

		Receiver(SmsManager manager, int count, int port, SmsListener listener) {
			this.manager = manager;
			this.remaining = count;
			this.port = port;
			this.listener = listener;
		}

		@Override
		public void run() {
			try {
				MessageConnection c = (MessageConnection) Connector.open("sms://:" + port);
				synchronized (this) {
					conn = c;
					if (closed) {
						return;
					}
				}
				c.setMessageListener(this);
				listener.onProgress(port);
				while (remaining != 0) {
					synchronized (this) {
						while (!closed && pending == 0) {
							wait();
						}
						if (closed) {
							return;
						}
						pending--;
					}
					Message message = c.receive();
					if (message instanceof TextMessage) {
						if (remaining > 0) {
							remaining--;
						}
						try {
							listener.onItem(new SmsMessage(senderOf(message.getAddress()),
									((TextMessage) message).getPayloadText(), port, 0, null));
						} catch (Exception ex1) {
							Log.log("SmsManager", 2, null, ex1);
						}
					}
				}
			} catch (SecurityException ex) {
				listener.onStatus(port);
			} catch (Throwable ex) {
				boolean wasClosed;
				synchronized (this) {
					wasClosed = closed;
				}
				if (!wasClosed) {
					listener.onError(port, ex);
				}
			} finally {
				close();
				manager.receivers.removeElement(this);
			}
		}

		/** sms://NUMBER:PORT -> NUMBER */
		private static String senderOf(String address) {
			if (address == null) {
				return "";
			}
			if (address.startsWith("sms://")) {
				address = address.substring(6);
			}
			int colon = address.indexOf(':');
			if (colon >= 0) {
				address = address.substring(0, colon);
			}
			return address;
		}

		public synchronized void notifyIncomingMessage(MessageConnection c) {
			pending++;
			notify();
		}

		void close() {
			MessageConnection c;
			synchronized (this) {
				closed = true;
				notify();
				c = conn;
				conn = null;
			}
			if (c != null) {
				try {
					c.close();
				} catch (Throwable ex) {
					// ignore close failures
				}
			}
		}
	}

	/**
	 * Creates a new instance of SmsManager
	 */
	public SmsManager() {
	}

	/**
	 * Enqueues this message so that it is sent in background
	 */
	public synchronized void send(SmsMessage sms) {
		if (worker == null) {
			worker = new SenderThread();
			worker.add(sms);
			worker.start();
		} else {
			worker.add(sms);
		}
	}

	/**
	 * Starts receiving messages on the port.
	 * 
	 * @param count
	 *            number of messages to receive before closing, -1 for no limit
	 * @param remove
	 *            true to close a receiver already open on the port first
	 */
	public void registerReceiver(int count, int port, SmsListener listener, boolean remove) {
		if (remove) {
			for (int i = receivers.size() - 1; i >= 0; i--) {
				Receiver old = (Receiver) receivers.elementAt(i);
				if (old.port == port) {
					receivers.removeElement(old);
					old.close();
				}
			}
		}
		Receiver receiver = new Receiver(this, count, port, listener);
		receivers.addElement(receiver);
		receiver.start();
	}

	/**
	 * Closes every receiver and stops sending.
	 */
	public synchronized void closeAll() {
		while (receivers.size() > 0) {
			Receiver receiver = (Receiver) receivers.elementAt(0);
			receivers.removeElementAt(0);
			receiver.close();
		}
		if (worker != null) {
			worker.finish();
			worker = null;
		}
	}
}
