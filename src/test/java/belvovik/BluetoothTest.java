package belvovik;

import static org.junit.Assert.*;

import app.ui.LanguageProperties;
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
        // a one-second device inquiry without random delay
        System.setProperty("bluecove.emulator.properties", "src/test/resources/bluetooth/bluecove.emulator.properties");
        EmulatorTestsHelper.startInProcessServer();
        EmulatorTestsHelper.useThreadLocalEmulator();
        assertEquals("true", value("c:addcommand:send:ir.belvovik.toolkit.ExtraCommand2"));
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

    private static String translate(String key) {
        return LanguageProperties.getInstance().translate(key);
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
        assertEquals(translate("transfer.sent"), popupText());
    }

    @Test
    public void sendFailsWhenThePeerRefusesOrIsMissing() throws Exception {
        PushPeer peer = new PushPeer(ResponseCodes.OBEX_HTTP_FORBIDDEN).start();
        run("c:send:bluetooth:salam:" + peer.address + ":recipe.txt:text/plain");
        assertNull(peer.bytes);
        assertEquals(translate("transfer.fail"), popupText());
        UiComponent refused = stack().getLastChild();
        run("c:send:obex:salam:0B00000000FF:recipe.txt:text/plain:1");
        assertNotSame(refused, stack().getLastChild());
        assertEquals(translate("transfer.fail"), popupText());
    }
}
