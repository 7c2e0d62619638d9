package belvovik;

import static org.junit.Assert.*;

import app.ui.CheckBox;
import app.ui.LanguageProperties;
import app.ui.Padding;
import app.ui.PropertyStore;
import app.ui.Rectangle;
import app.ui.TextLabel;
import app.ui.UiComponent;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

/** Exit ends the MIDlet, so the test of it is named to run last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LaunchTest extends MidletTestBase {

    @Test
    public void startShowsTheFirstPageFromTheStartAction() throws Exception {
        assertEquals(1, stack().size());
        assertNotNull(page());
        assertEquals("0", value("c:p:status"));
    }

    @Test
    public void backButtonOfAPageReturnsToThePageItWasOpenedFrom() throws Exception {
        UiComponent index = page();
        find(index, "w:html:kabab.xml").fireEvent();
        UiComponent recipe = page();
        assertNotSame(index, recipe);
        assertEquals(2, stack().size());
        for (int i = 0; i < recipe.getChildCount(); i++) {
            if (recipe.getChild(i) instanceof CheckBox) {
                recipe.getChild(i).fireEvent();
            }
        }
        assertSame(index, page());
        assertEquals(1, stack().size());
    }

    @Test
    public void backLinkAddedFromArchiveParamsAndBackCommandStopAtTheFirstPage() throws Exception {
        UiComponent index = page();
        run("w:html:index_en.xml");
        find(page(), "c:back").fireEvent();
        assertSame(index, page());
        run("c:back");
        assertSame(index, page());
        assertEquals(1, stack().size());
    }

    @Test
    public void exitWithTrueRunsTheEndActionInsteadOfExiting() throws Exception {
        UiComponent index = page();
        run("p:end:w\\:html\\:kabab.xml");
        run("c:exit:true");
        assertEquals(2, stack().size());
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
        run("c:back");
        assertSame(index, page());
    }

    @Test
    public void fontLoadsFromAStreamThatBringsTheImageInPieces() throws Exception {
        byte[] font = Files.readAllBytes(Paths.get("src/main/resources/font/default_small.bmf"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/small.bmf", ex -> {
            ex.sendResponseHeaders(200, 0);
            OutputStream out = ex.getResponseBody();
            for (int i = 0; i < font.length; i += 1000) {
                out.write(font, i, Math.min(1000, font.length - i));
                out.flush();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                }
            }
            out.close();
        });
        server.start();
        try {
            String address = "http://127.0.0.1:" + server.getAddress().getPort() + "/small.bmf";
            assertEquals(address, value("c:font:" + address.replace(":", "\\:")));
        } finally {
            server.stop(0);
            run("c:font:/font/default.bmf");
        }
    }

    @Test
    public void labelOfSeveralLinesCountsItsBorderInItsHeight() throws Exception {
        TextLabel label = new TextLabel("Fry the herbs slowly until they turn dark green.");
        int plain = label.getPreferredHeight(80);
        label.setBorder(new Padding(6, 0, 6, 0));
        assertEquals(plain + 12, label.getPreferredHeight(80));
    }

    @Test
    public void rectangleStickingOutLeftOrTopIsNotContained() throws Exception {
        Rectangle r = new Rectangle(10, 10, 100, 100);
        assertTrue(r.containsRect(new Rectangle(0, 0, 20, 20)));
        assertFalse(r.containsRect(new Rectangle(-5, 0, 20, 20)));
        assertFalse(r.containsRect(new Rectangle(0, -5, 20, 20)));
    }

    @Test
    public void thenExitEndsTheMidletAndTheNextStartReadsItsSavedSettings() throws Exception {
        assertEquals("en", value("c:language:en"));
        run("c:exit");
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
        PropertyStore saved = new PropertyStore();
        assertTrue(saved.loadFromRecordStore("properties"));
        assertEquals("en", saved.getProperty("language"));
        assertNull(saved.getProperty("en.back"));
        java.lang.reflect.Field instance = LanguageProperties.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertEquals("en", LanguageProperties.getInstance().getProperty("language"));
    }

    /** The link or button on the page whose action is the given one. */
    private static UiComponent find(UiComponent w, String action) {
        return find(w, c -> action.equals(c.getUserData()));
    }
}
