package belvovik;

import static org.junit.Assert.*;

import app.ui.LanguageProperties;
import app.ui.PopupDialog;
import app.ui.UiComponent;
import bluetooth.PushPeer;

import java.lang.reflect.Field;

import javax.obex.ResponseCodes;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.intel.bluetooth.EmulatorTestsHelper;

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

    /** Starts the peer on its own emulated device and waits until it listens. */
    private static PushPeer start(PushPeer peer) throws Exception {
        synchronized (peer) {
            EmulatorTestsHelper.runNewEmulatorStack(peer);
            while (peer.notifier == null) {
                peer.wait(10000);
            }
        }
        return peer;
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
        PushPeer peer = start(new PushPeer(ResponseCodes.OBEX_HTTP_OK));
        run("c:send:bluetooth:salam:" + peer.address + ":recipe.txt:text/plain");
        assertEquals("recipe.txt", peer.name);
        assertEquals("text/plain", peer.type);
        assertEquals("salam", new String(peer.bytes, "UTF-8"));
        assertEquals(translate("transfer.sent"), popupText());
        UiComponent popup = stack().getLastChild();
        assertTrue("the result closes", waitFor(() -> !popup.isVisible(), 6000));
        assertNotSame("the page takes the keys again", popup, stack().getFocusedChild());
    }

    @Test
    public void sendFailsWhenThePeerRefusesOrIsMissing() throws Exception {
        PushPeer peer = start(new PushPeer(ResponseCodes.OBEX_HTTP_FORBIDDEN));
        run("c:send:bluetooth:salam:" + peer.address + ":recipe.txt:text/plain");
        assertNull(peer.bytes);
        assertEquals(translate("transfer.fail"), popupText());
        UiComponent refused = stack().getLastChild();
        run("c:send:obex:salam:0B00000000FF:recipe.txt:text/plain:1");
        assertNotSame(refused, stack().getLastChild());
        assertEquals(translate("transfer.fail"), popupText());
    }
}
