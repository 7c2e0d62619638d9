/*
 * Stand-in for the "sms" protocol of JSR-120 (Wireless Messaging API), which
 * MicroEmulator 2.0.4 does not provide. MicroEmulator's Connector looks up the
 * connection for scheme X as org.microemu.cldc.X.Connection.
 *
 * There is no network here: the program is its own handset. A message sent to
 * sms://NUMBER:PORT is handed to the receiver open on sms://:PORT in the same
 * program, as if NUMBER were this handset's own number. A message for a port
 * on which nothing is listening cannot be delivered and send() throws
 * IOException. A message without a port goes to the network and is kept in
 * LoopbackMessageConnection.outbox.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection {

	public javax.microedition.io.Connection open(String name) throws IOException {
		return new LoopbackMessageConnection(name);
	}
}
