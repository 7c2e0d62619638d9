package belvovik;

import app.ui.CheckBox;
import app.ui.TextLabel;
import app.ui.UiComponent;
import app.ui.WidgetStack;
import java.util.function.Predicate;

import org.junit.BeforeClass;

/**
 * Starts the MIDlet once per test class in MicroEmulator's headless host, with the shipped resources,
 * and runs actions through it as the program does.
 */
public abstract class MidletTestBase {

    protected static AmuzeshAshpaziV1 midlet;

    @BeforeClass
    public static void startMidlet() throws Exception {
        if (midlet != null) {
            return;
        }
        org.microemu.app.Headless.main(("--usesystemclassloader belvovik.AmuzeshAshpaziV1"
                + " --propertiesjad src/main/resources/META-INF/MANIFEST.MF").split(" "));
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            AmuzeshAshpaziV1 m = AmuzeshAshpaziV1.instance;
            if (m != null && m.getPageView() != null && m.getPageView().getChildCount() > 0
                    && !splashShown(m.getPageView())) {
                midlet = m;
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the MIDlet showed no first page");
    }

    /** Whether the splash still lies over the panels (it takes the keys until it is removed). */
    private static boolean splashShown(UiComponent c) {
        while (c.getParent() != null) {
            c = c.getParent();
        }
        return c.getChildCount() > 1;
    }

    /** Runs an address as a link or the start action would. */
    protected static Object[] run(String action) throws Exception {
        return midlet.runAction(action);
    }

    /** The first result of an action, as a string. */
    protected static String value(String action) throws Exception {
        Object[] r = run(action);
        return r == null || r.length == 0 || r[0] == null ? null : r[0].toString();
    }

    /**
     * Leaves the MIDlet as the user does (c:exit saves the properties) and starts it again on the same device
     * storage. What only lived in memory (the loaded properties) is dropped, as on a handset.
     */
    protected static void restart() throws Exception {
        run("c:exit");
        java.lang.reflect.Field props = app.ui.LanguageProperties.class.getDeclaredField("instance");
        props.setAccessible(true);
        props.set(null, null);
        AmuzeshAshpaziV1 next = new AmuzeshAshpaziV1();
        next.startApp();
        midlet = next;
        waitFor(() -> !splashShown(next.getPageView()), 20000);
    }

    /** The first component under w, depth first, that the test wants. */
    protected static UiComponent find(UiComponent w, Predicate<UiComponent> wanted) {
        if (wanted.test(w)) {
            return w;
        }
        for (int i = 0; i < w.getChildCount(); i++) {
            UiComponent found = find(w.getChild(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Presses the form's send button, as the user does. */
    protected static void send(UiComponent form) throws Exception {
        String label = value("c:bundle:send");
        UiComponent button = find(form, c -> c instanceof TextLabel && label.equals(((TextLabel) c).getText()));
        (button != null ? button : find(form, c -> c instanceof CheckBox
                && "TOOLKIT-SEND".equals(((CheckBox) c).buttonStyle))).fireEvent();
    }

    /** Presses and releases the key as the keypad does. */
    protected static void press(int key) {
        midlet.getCanvas().handleKeyState(1, key, false);
        midlet.getCanvas().handleKeyState(2, key, false);
    }

    protected static WidgetStack stack() {
        return midlet.getPageView();
    }

    /** The page the user sees now. */
    protected static UiComponent page() {
        return stack().getCurrentComponent();
    }

    /** Waits until the condition holds or the time runs out; tells whether it held. */
    protected static boolean waitFor(Condition c, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(50);
        }
        return true;
    }

    protected interface Condition {
        boolean holds() throws Exception;
    }
}
