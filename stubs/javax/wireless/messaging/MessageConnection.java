/*
 * Stand-in for javax.wireless.messaging.MessageConnection of JSR-120 (Wireless Messaging
 * API), which MicroEmulator 2.0.4 does not ship. Only the members the
 * application uses are declared.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message msg) throws IOException;

	Message receive() throws IOException;

	void setMessageListener(MessageListener listener) throws IOException;
}
