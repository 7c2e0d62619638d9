package belvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.ui.AppCanvas;
import app.ui.BitmapFont;
import app.ui.CheckBox;
import app.ui.ContentPage;
import app.ui.InputField;
import app.ui.LanguageBar;
import app.ui.PlatformDetector;
import app.ui.PlatformLoader;
import app.ui.TextPage;
import app.ui.TransferFlow;
import app.ui.UiComponent;
import app.ui.VirtualKeyboard;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Settings: language, direction, font, theme and keyboard layouts, as the shipped settings page sets them.
 */
public class SettingsTest extends MidletTestBase {

    private static UiComponent find(UiComponent w, Class type) {
        return find(w, type::isInstance);
    }

    private static CheckBox button(UiComponent parent, String text) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            UiComponent c = parent.getChild(i);
            if (c instanceof CheckBox && text.equals(((CheckBox) c).getText())) {
                return (CheckBox) c;
            }
        }
        return null;
    }

    private static UiComponent open(String address, final Class type) throws Exception {
        final UiComponent before = page();
        run(address);
        assertTrue(address, waitFor(new Condition() {
            public boolean holds() {
                return page() != before && type.isInstance(page());
            }
        }, 3000));
        return page();
    }

    @Test
    public void languageTranslatesTextsAndSetsDirection() throws Exception {
        assertEquals("en", value("c:language:en"));
        assertEquals("Settings", value("c:bundle:settings"));
        assertFalse(midlet.getCanvas().isRightToLeft());
        TransferFlow settings = (TransferFlow) open("w:html:settings.xml", TransferFlow.class);
        assertTrue(settings.toValue(null).startsWith("Settings\n"));
        assertEquals("fa", value("c:language:fa"));
        assertEquals("تنظیمات", value("c:bundle:settings"));
        assertTrue(midlet.getCanvas().isRightToLeft());
    }

    @Test
    public void directionMirrorsThePage() throws Exception {
        open("w:html:settings.xml", TransferFlow.class);
        assertEquals("ltr", value("c:direction:ltr"));
        assertFalse(page().isRightToLeft());
        assertEquals("rtl", value("c:direction:rtl"));
        assertTrue(page().isRightToLeft());
    }

    @Test
    public void fontRelaysTheTextInTheNewFontAlsoOnThePageBelow() throws Exception {
        run("c:font:/font/default_small.bmf");
        TransferFlow below = (TransferFlow) open("w:html:index.xml", TransferFlow.class);
        open("w:html:settings.xml", TransferFlow.class);
        int small = page().getFont().getHeight();
        assertEquals("/font/default_large.bmf", value("c:font:/font/default_large.bmf"));
        assertTrue(page().getFont() instanceof BitmapFont);
        assertTrue(page().getFont().getHeight() > small);
        assertEquals("/font/default_large.bmf", value("c:p:font"));
        run("c:back");
        assertSame(below, page());
        UiComponent list = below.getContent();
        for (int i = 0; i < list.getChildCount(); i++) {
            UiComponent line = list.getChild(i);
            assertEquals("line " + i, line.getPreferredHeight(line.getWidth()), line.getHeight());
        }
    }

    @Test
    public void key9OnATextPageCyclesTheFontSize() throws Exception {
        run("c:font:/font/default.bmf");
        open("w:text:ash.txt", TextPage.class);
        press('9');
        String size = "large".equals(value("c:size")) ? "large" : "small";
        assertEquals("/font/default_" + size + ".bmf", value("c:p:font"));
        press('9');
        assertEquals("/font/default.bmf", value("c:p:font"));
    }

    @Test
    public void themeChangesColours() throws Exception {
        assertEquals("true", value("c:theme:/theme/light.xml"));
        assertEquals(0xFFFFFFFF, stack().getParent().getBackground());
        assertEquals("true", value("c:theme:/theme/saffron.xml"));
        assertEquals(0xFFFFF8E8, stack().getParent().getBackground());
        assertEquals("/theme/saffron.xml", value("c:p:theme"));
    }

    @Test
    public void unknownFontOrThemeFallsBackToTheNextNamed() throws Exception {
        assertEquals("/font/default_small.bmf", value("c:font:/font/none.bmf:/font/default_small.bmf"));
        assertEquals("true", value("c:theme:/theme/none.xml:/theme/light.xml"));
        assertEquals("/theme/light.xml", value("c:p:theme"));
        assertEquals(0xFFFFFFFF, stack().getParent().getBackground());
    }

    @Test
    public void inputFieldTypesTheChosenLayout() throws Exception {
        String[][] cases = { { "en", "a" }, { "fa", "ب" } };
        for (int i = 0; i < cases.length; i++) {
            assertEquals(cases[i][0], value("c:layout:" + cases[i][0]));
            InputField field = (InputField) find(open("w:html:settings.xml", TransferFlow.class), InputField.class);
            field.requestFocus();
            press('2');
            assertEquals(cases[i][0], cases[i][1], field.getText());
        }
    }

    @Test
    public void languageBarSwitchesTheOnScreenKeyboard() throws Exception {
        ContentPage registerPage = (ContentPage) open("w:register:", TransferFlow.class);
        CheckBox keyboardButton = null;
        for (int i = 0; i < registerPage.getChildCount(); i++) {
            UiComponent c = registerPage.getChild(i);
            if (c instanceof CheckBox && "TOOLKIT-KEYBOARD".equals(((CheckBox) c).buttonStyle)) {
                keyboardButton = (CheckBox) c;
            }
        }
        keyboardButton.fireEvent();
        LanguageBar bar = registerPage.getKeyboardPanel();
        assertNotNull(bar);
        String[][] cases = { { "fa", "ض" }, { "en", "q" } };
        for (int i = 0; i < cases.length; i++) {
            button(bar, cases[i][0]).setChecked(true);
            VirtualKeyboard keyboard = (VirtualKeyboard) find(bar, VirtualKeyboard.class);
            assertSame(bar, keyboard.getParent());
            assertEquals(cases[i][0], cases[i][1], ((CheckBox) keyboard.getChild(0)).getText());
        }
    }

    @Test
    public void choicesAreRestoredAtTheNextStart() throws Exception {
        run("c:language:en;c:direction:ltr;c:font:/font/default_large.bmf;c:theme:/theme/saffron.xml;c:layout:en");
        int large = stack().getFont().getHeight();
        restart();
        assertEquals("Settings", value("c:bundle:settings"));
        assertFalse(stack().isRightToLeft());
        assertTrue(stack().getFont() instanceof BitmapFont);
        assertEquals(large, stack().getFont().getHeight());
        assertEquals(0xFFFFF8E8, stack().getParent().getBackground());
        assertEquals("en", midlet.getLanguages()[0]);
    }

    @Test
    public void aChosenLanguageStaysChosenWhenTheFingerSlidesOffIt() throws Exception {
        ContentPage registerPage = (ContentPage) open("w:register:", TransferFlow.class);
        CheckBox keyboardButton = (CheckBox) find(registerPage,
                c -> c instanceof CheckBox && "TOOLKIT-KEYBOARD".equals(((CheckBox) c).buttonStyle));
        keyboardButton.fireEvent();
        CheckBox en = button(registerPage.getKeyboardPanel(), "en");
        AppCanvas.PointerOwner finger = new AppCanvas.PointerOwner();
        long now = System.currentTimeMillis();
        en.dispatchPointerEvent(4, 2, 2, now, finger);
        assertTrue(en.isChecked());
        finger.target.dispatchPointerEvent(7, 2, en.getHeight() + 10, now + 50, finger);
        finger.target.dispatchPointerEvent(5, 2, en.getHeight() + 10, now + 100, finger);
        assertTrue(en.isChecked());
        VirtualKeyboard keyboard = (VirtualKeyboard) find(registerPage.getKeyboardPanel(), VirtualKeyboard.class);
        assertEquals("q", ((CheckBox) keyboard.getChild(0)).getText());
    }

    @Test
    public void aPageAskingForTheOnScreenKeyboardOnAPhoneWithoutOneShowsNone() throws Exception {
        Field platform = PlatformLoader.class.getDeclaredField("platform");
        platform.setAccessible(true);
        Object before = platform.get(null);
        platform.set(null, new PlatformDetector() {
            public boolean supportsKeyboard() {
                return false;
            }
        });
        try {
            ContentPage page = new ContentPage(new UiComponent(), false, false, false, true);
            assertFalse(page.enableKeyboard());
            page.showKeyboardPanel();
            assertNull(page.getKeyboardPanel());
        } finally {
            platform.set(null, before);
        }
    }

    @Test
    public void aPaintedPageLeavesTheGraphicsWhereItFoundThem() throws Exception {
        open("w:html:settings.xml", TransferFlow.class);
        UiComponent shown = page();
        Image shot = Image.createImage(shown.getWidth(), shown.getHeight());
        Graphics g = shot.getGraphics();
        Method paint = UiComponent.class.getDeclaredMethod("paint", Graphics.class);
        paint.setAccessible(true);
        paint.invoke(shown, g);
        assertEquals(0, g.getTranslateX());
        assertEquals(0, g.getTranslateY());
        assertEquals(shown.getWidth(), g.getClipWidth());
        assertEquals(shown.getHeight(), g.getClipHeight());
    }
}
