/*
 * Stand-in for the "btgoep" protocol (JSR-82 OBEX over Bluetooth), which
 * MicroEmulator 2.0.4 does not provide. MicroEmulator's Connector looks up
 * the connection for scheme X as org.microemu.cldc.X.Connection; this one
 * hands the address to BlueCove's connector, which serves btgoep on the
 * Bluetooth stack BlueCove is set up with.
 */
package org.microemu.cldc.btgoep;

import java.io.IOException;

import org.microemu.cldc.ClosedConnection;

import com.intel.bluetooth.MicroeditionConnector;

public class Connection implements ClosedConnection {

	public javax.microedition.io.Connection open(String name) throws IOException {
		return MicroeditionConnector.open(name);
	}
}
