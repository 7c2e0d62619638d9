package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Sends queued HTTP requests in a background thread and reports the results
 * to the request's listener.
 */
public class DataPacker {

	/** Locking object */
	private static final Object lock = new Object();

	/** Internal sync monitor object */
	private static final Object monitor = new Object();

	/** The background thread which has been started along with this instance */
	private SenderThread worker;

	/**
	 * Background thread that sends the queued requests one by one
	 */
	private static class SenderThread extends Thread {

		/** The packer that this thread is bound to */
		private final DataPacker packer;

		/** The collection of queued items waiting in the queue */
		Vector queue;

		/**
		 * Constructs a new sender thread for the packer
		 * 
		 * @param packer
		 */
		private SenderThread(DataPacker packer) {
			this.packer = packer;
			this.queue = new Vector();
		}

                @Override
                public void run() {
                        HttpConnection conn;
                        // The loop never exits, so the worker runs for the lifetime of the
                        // application.
                        while(true){
				if (queue.size() > 0) {
					// The head of the queue stays there until it succeeds or runs out of retries,
					// so later requests wait behind it.
					HttpRequest data = itemAt(0);
					conn = null;
					OutputStream os = null;
					InputStream is = null;
					try {
						if (data.isPost()) {
                                        // Content-Length is the UTF-8 byte count, not the
                                        // character count.
                                        byte[] postData = data.params.getBytes("UTF-8");
								conn = (HttpConnection) Connector.open(
                                                        data.url, Connector.READ_WRITE);
                                        conn.setRequestMethod(HttpConnection.POST);
                                conn.setRequestProperty(
                                        "Content-Type", "text/plain");
                                        conn.setRequestProperty(
                                                "Content-Type",
                                                "application/x-www-form-urlencoded");
                                        conn.setRequestProperty(
                                        "User-Agent", System
                                                .getProperty("MIDlet-Name")
                                                + "/"
                                                + System
                                                        .getProperty("MIDlet-Version"));
                                        conn.setRequestProperty("Content-Length",
                                                Integer.toString(postData.length));

                                        os = conn.openOutputStream();
                                        os.write(postData);
						}
						else {
							// GET sends params as the query string; the third argument requests
							// timeout exceptions.
							conn = (HttpConnection) Connector.open(data.url + "?" + data.params, Connector.READ_WRITE, true);
                                        conn.setRequestMethod(HttpConnection.GET);
                                conn.setRequestProperty(
                                        "Content-Type", "text/plain");
						}

                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        int ch;
                        byte[] tmpBuffer = new byte[1024];
						is = conn.openInputStream();
                        while ((ch = is.read(tmpBuffer)) > 0) {
                                bos.write(tmpBuffer, 0, ch);
                        }
						
						if (data.listener != null) {
							// Listener errors are swallowed so they cannot reach the outer catch
							// and cause a resend.
							try {
								data.listener.onSuccess(data, bos.toByteArray());
							}
							catch (Exception ex1) {
								// ignore listener failures
							}
						}
						remove(data);
					}
					catch (Throwable ex) {
						// a failure is reported once no retry is left
						if (data.listener != null && data.retryCount <= 0) {
							if (ex instanceof SecurityException) {
								data.listener.onCancel(data);
							}
							else {
								data.listener.onFailure(data, ex);
							}
						}
						else {
							Log
									.log("DataPackerManager", 2,
											null, ex);
						}
						try {
							// A retryCount of N gives N+1 attempts. Example: 2 means attempts at
							// 2, 1 and 0, then removal at -1.
							data.retryCount--;
							if (data.retryCount < 0) {
								remove(data);
							}

							if (conn != null) {
								conn.close();
							}
						}
						catch (Throwable ex2) {
							// ignore close failures
						}
					}
					finally {
						try {
							if (os != null) {
								os.close();
							}
							if (is != null) {
								is.close();
							}
						}
						catch (Throwable ex) {
							// ignore close failures
						}
						if (conn != null) {
							try {
								conn.close();
							}
							catch (Throwable ex) {
								// ignore close failures
							}
						}
					}
				}
				else {
					synchronized (this) {
						try {
							// The size is checked again under the lock, so an add() and wake()
							// that happen after the unlocked check cannot be missed.
							if (queue.size() == 0) {
								wait();
							}
						}
						catch (Exception ex) {
							// ignore interruptions
						}
					}
				}
			}
                }

		public synchronized void wake() {
			notify();
		}

		void add(HttpRequest data) {
			synchronized (this) {
				queue.addElement(data);
			}
		}

		HttpRequest itemAt(int index) {
			synchronized (this) {
				return (HttpRequest) queue.elementAt(index);
			}
		}

		void remove(HttpRequest data) {
			synchronized (this) {
				queue.removeElement(data);
			}
		}
	}

	/**
	 * Creates a new instance of DataPacker
	 */
	public DataPacker() {
	}

	/**
	 * Enqueues this data so that the system can send it in background
	 * 
	 * @param item
	 * 
	 */
	public void submit(HttpRequest item) {
                // The first item is queued before start(), so the new thread finds it without
                // needing a notify.
                if (worker == null) {
                worker = new SenderThread(this);
			worker.add(item);
                worker.start();
        }
        else {
			worker.add(item);
                worker.wake();
		}
	}
}
