/*
 * Stand-in for javax.wireless.messaging.Message of JSR-120 (Wireless Messaging
 * API), which MicroEmulator 2.0.4 does not ship. Only the members the
 * application uses are declared.
 */
package javax.wireless.messaging;

public interface Message {

	String getAddress();

	void setAddress(String address);
}
