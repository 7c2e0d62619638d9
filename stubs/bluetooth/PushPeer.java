/*
 * Stand-in for a receiving phone: an OBEX Object Push peer on its own device of BlueCove's emulated stack.
 * It prints its Bluetooth address, then takes each object pushed to it and prints its name, type and text.
 * Run it with -Dbluecove.stack=emulator once BlueCove's emulator server (com.intel.bluetooth.emu.EmuServer,
 * in bluecove-emu) is up; the README gives the commands.
 */
package bluetooth;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;
import javax.obex.ServerRequestHandler;
import javax.obex.SessionNotifier;

import com.intel.bluetooth.MicroeditionConnector;

public class PushPeer extends ServerRequestHandler implements Runnable {

    private final int connectReply;
    public volatile String address;
    public volatile SessionNotifier notifier;
    public volatile String name;
    public volatile String type;
    public volatile byte[] bytes;

    /** A peer that answers a connect with the given OBEX response code. */
    public PushPeer(int connectReply) {
        this.connectReply = connectReply;
    }

    public static void main(String[] args) {
        new PushPeer(ResponseCodes.OBEX_HTTP_OK).run();
    }

    public void run() {
        try {
            address = LocalDevice.getLocalDevice().getBluetoothAddress();
            notifier = (SessionNotifier) MicroeditionConnector.open("btgoep://localhost:" + new UUID(0x1105) + ";name=ObjectPush");
            System.out.println("Object Push peer at " + address);
            synchronized (this) {
                notifyAll();
            }
            while (true) {
                notifier.acceptAndOpen(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int onConnect(HeaderSet request, HeaderSet reply) {
        return connectReply;
    }

    public int onPut(Operation op) {
        try {
            HeaderSet h = op.getReceivedHeaders();
            name = (String) h.getHeader(HeaderSet.NAME);
            type = (String) h.getHeader(HeaderSet.TYPE);
            InputStream in = op.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1) {
                out.write(c);
            }
            in.close();
            bytes = out.toByteArray();
            System.out.println("Received " + name + " (" + type + "): " + new String(bytes, "UTF-8"));
            return ResponseCodes.OBEX_HTTP_OK;
        } catch (Exception e) {
            return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
        }
    }
}
