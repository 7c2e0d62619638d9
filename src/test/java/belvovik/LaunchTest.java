package belvovik;

import static org.junit.Assert.*;

import app.ui.CheckBox;
import app.ui.LanguageProperties;
import app.ui.PropertyStore;
import app.ui.UiComponent;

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
