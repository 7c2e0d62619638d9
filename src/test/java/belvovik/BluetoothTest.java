package belvovik;

import static org.junit.Assert.*;

import app.ui.PopupDialog;
import app.ui.UiComponent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;
import javax.obex.ServerRequestHandler;
import javax.obex.SessionNotifier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.intel.bluetooth.EmulatorTestsHelper;
import com.intel.bluetooth.MicroeditionConnector;

public class BluetoothTest extends MidletTestBase {

    @BeforeClass
    public static void startEmulatedStack() throws Exception {
        System.setProperty("bluecove.emulator.properties", "src/test/resources/bluetooth/bluecove.emulator.properties");
        EmulatorTestsHelper.startInProcessServer();
        EmulatorTestsHelper.useThreadLocalEmulator();
        assertEquals("true", value("c:addcommand:send:ir.belvovik.toolkit.ExtraCommand2"));
        run("c:language:en");
    }

    @AfterClass
    public static void stopEmulatedStack() {
        EmulatorTestsHelper.stopInProcessServer();
    }

    /** An OBEX Object Push peer on its own emulated device; it keeps what it receives. */
    static class PushPeer extends ServerRequestHandler implements Runnable {
        final int connectReply;
        volatile String address;
        volatile SessionNotifier notifier;
        volatile String name;
        volatile String type;
        volatile byte[] bytes;

        PushPeer(int connectReply) {
            this.connectReply = connectReply;
        }

        public void run() {
            try {
                address = LocalDevice.getLocalDevice().getBluetoothAddress();
                notifier = (SessionNotifier) MicroeditionConnector.open("btgoep://localhost:" + new UUID(0x1105) + ";name=ObjectPush");
                synchronized (this) {
                    notifyAll();
                }
                notifier.acceptAndOpen(this);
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
                return ResponseCodes.OBEX_HTTP_OK;
            } catch (Exception e) {
                return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
            }
        }

        PushPeer start() throws Exception {
            synchronized (this) {
                EmulatorTestsHelper.runNewEmulatorStack(this);
                while (notifier == null) {
                    wait(10000);
                }
            }
            return this;
        }
    }

    private static String popupText() throws Exception {
        UiComponent popup = stack().getLastChild();
        assertTrue(popup instanceof PopupDialog);
        Object content = field(popup, "content");
        return (String) field(field(content, "widget"), "text");
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void sendFindsThePeerAndTheFileArrives() throws Exception {
        PushPeer peer = new PushPeer(ResponseCodes.OBEX_HTTP_OK).start();
        run("c:send:bluetooth:salam:" + peer.address + ":recipe.txt:text/plain");
        assertEquals("recipe.txt", peer.name);
        assertEquals("text/plain", peer.type);
        assertEquals("salam", new String(peer.bytes, "UTF-8"));
        assertEquals("Sent", popupText());
    }

    @Test
    public void formProbe() throws Exception {
        PushPeer peer = new PushPeer(ResponseCodes.OBEX_HTTP_OK).start();
        run("w:html:{content\\:<html><body><input type='text' name='dish' value='kuku'/></body></html>}");
        System.out.println("page " + page() + " last " + stack().getLastChild());
        run("c:form:send:bluetooth:" + peer.address + ":form.txt:text/plain");
        System.out.println("got " + peer.name + " " + (peer.bytes == null ? null : new String(peer.bytes)) + " popup " + popupText());
    }

    @Test
    public void sendFailsWhenThePeerRefusesTheConnect() throws Exception {
        PushPeer peer = new PushPeer(ResponseCodes.OBEX_HTTP_FORBIDDEN).start();
        run("c:send:bluetooth:salam:" + peer.address + ":recipe.txt:text/plain");
        assertNull(peer.bytes);
        assertEquals("Not sent", popupText());
    }
}
