/*
 * Stand-in for javax.wireless.messaging.TextMessage of JSR-120 (Wireless Messaging
 * API), which MicroEmulator 2.0.4 does not ship. Only the members the
 * application uses are declared.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

	String getPayloadText();

	void setPayloadText(String data);
}
