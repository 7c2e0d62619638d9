package app.ui;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.obex.ClientSession;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;

public class BluetoothSender {
	/**
	 * Create a new sender.
	 */
	public BluetoothSender() {
	}

	/**
	 * Send a binary data over bluetooth
	 * 
	 * @param deviceAddress
	 *            the Bluetooth address of the remote device
	 * @param data
	 *            the binary data to be sent
	 * @param fileName
	 *            the name of the file to be received on the other device
	 * @param mimeType
	 *            the mime-type of the content being sent
	 * @throws IOException
	 */
	public void sendToAddress(String deviceAddress, byte[] data,
			String fileName, String mimeType) throws IOException {

		DiscoveryAgent agent = LocalDevice.getLocalDevice()
				.getDiscoveryAgent();
		DeviceScanner finder = new DeviceScanner();

		// The inquiry is started while holding finder's monitor, so a notify made on finder under
		// its lock cannot slip in before wait() releases it.
		synchronized (finder) {
			try {
				agent.startInquiry(DiscoveryAgent.GIAC, finder);
				finder.wait();
			} catch (Exception e) {
				// Any failure here, including an interrupted wait, is rethrown as an IOException
				// that carries only the message.
				throw new IOException(e.getMessage());
			}
		}

		// now finder has all bluetooth devices, find the one based on it's
		// address
		RemoteDevice selected = null;
		Enumeration devices = finder.getDevices().elements();
		while (devices.hasMoreElements()) {
			RemoteDevice device = (RemoteDevice) devices.nextElement();
			// Addresses are compared ignoring case.
			if (device.getBluetoothAddress().equalsIgnoreCase(deviceAddress)) {
				selected = device;
				break;
			}
		}
		if (selected == null) {
			throw new IndexException("Remote device not found: "
					+ deviceAddress);

		}
		sendToDevice(selected, data, fileName, mimeType);
	}

	/**
	 * Send a binary data to the specified remote device on bluetooth
	 * 
	 * @param remote
	 *            the struct containing remote device information
	 * @param data
	 *            the binary data to be sent
	 * @param fileName
	 *            the name of the file to be received on the other device
	 * @param mimeType
	 *            the mime-type of the content being sent
	 * @throws IOException
	 */
	public void sendToDevice(RemoteDevice remote, byte[] data, String fileName,
			String mimeType) throws IOException {
		DiscoveryAgent agent = LocalDevice.getLocalDevice()
				.getDiscoveryAgent();

		int[] attribs = { 0x0100 };
		UUID uuidOBEXObjectPush = new UUID(0x1105); // OBEX Object Push service
		UUID[] searchUuids = { uuidOBEXObjectPush };

		String connURL = null;
		ServiceDiscoveryListener listener = new ServiceDiscoveryListener();
		synchronized (listener) {
			try {
				agent.searchServices(attribs, searchUuids, remote, listener);
				listener.wait();
				connURL = listener.getServiceUrl();
			} catch (Exception e) {
				throw new IOException(e.getMessage());
			}
		}
		pushObject(connURL, data, fileName, mimeType);
	}

	/**
	 * Send a binary data to the specified remote url on bluetooth
	 * 
	 * @param url
	 * @param data
	 * @param name
	 * @throws IOException
	 */
	public void pushObject(String url, byte[] data, String name,
			String mimeType) throws IOException {
		// The third argument asks for timeout exceptions on this connection.
		ClientSession session = (ClientSession) Connector.open(url,
				Connector.READ_WRITE, true);
		try {
		// The OBEX session must be connected before put; any response other than OK closes the
		// session and aborts.
		HeaderSet respond = session.connect(null);
		if (ResponseCodes.OBEX_HTTP_OK != respond.getResponseCode()) {
			session.close();
			throw new IOException("OBEX connect refused: " + respond.getResponseCode());
		}
		HeaderSet headers = session.createHeaderSet();
		// A missing name becomes "Unknown", and the TYPE header is left out when mimeType is null.
		headers.setHeader(HeaderSet.NAME, name == null ? "Unknown" : name);
		if (mimeType != null) {
			headers.setHeader(HeaderSet.TYPE, mimeType);
		}
		headers.setHeader(HeaderSet.LENGTH, new Long(data.length));
		Operation op = session.put(headers);
		try {
			OutputStream os = op.openOutputStream();
			os.write(data);
			os.flush();
			os.close();
		} finally {
			try {
				op.close();
			} catch (Exception e) {
				// ignore exceptions
			}
		}
		} catch (IOException e) {
			// On IOException the session is closed before the exception is passed on.
			session.close();
			throw e;
		}
		// After a successful push, errors from disconnect or close are ignored because the data
		// has already been written.
		if (null != session) {
			try {
				session.disconnect(null);
				session.close();
			} catch (Exception e) {
				// ignore exceptions
			}
		}
	}
}
