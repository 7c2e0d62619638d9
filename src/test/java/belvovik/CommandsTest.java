package belvovik;

import static org.junit.Assert.*;

import app.ui.CheckBox;
import app.ui.PopupDialog;
import app.ui.PropertyStore;
import app.ui.ScrollingTextView;
import app.ui.UiComponent;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class CommandsTest extends MidletTestBase {

    @Test
    public void bracesAreRunEscapesKeptAndListsRunInTurn() throws Exception {
        assertEquals("a3b:c", value("a{c:add:1:2}b\\:c"));
        Object[] results = run("c:add:2:3;c:add:4:5");
        assertEquals("5", results[0]);
        assertEquals("9", results[1]);
        assertEquals("foo", value("foo:bar"));
    }

    @Test
    public void propertiesAreSetKeptOrOverwrittenAndSavedAndTranslationsFollowTheLanguage() throws Exception {
        assertEquals("red", value("p:color:red"));
        assertEquals("red", value("property:color:blue:false"));
        assertEquals("green", value("c:p:color:green:true"));
        assertEquals("Cooking lessons", value("c:p:archive_title"));
        String back = value("c:bundle:back");
        assertEquals(value("c:bundle:back:{p:language}"), back);
        assertFalse("back".equals(back));
        assertEquals("nokey", value("c:bundle:nokey"));
        run("c:psave");
        PropertyStore saved = new PropertyStore();
        saved.loadFromRecordStore("properties");
        assertEquals("green", saved.getProperty("color"));
    }

    @Test
    public void logicMathsStringsAndDatesComputeFromTheirArguments() throws Exception {
        assertEquals("yes", value("c:if:{c:add:1:1}:2:yes:no"));
        assertEquals("false", value("c:if:a:b"));
        assertEquals("true", value("c:or:false:true"));
        assertEquals("false", value("c:and:true:{c:not:true}"));
        assertEquals("y", value("c:esmaller:2:2:y:n"));
        assertEquals("n", value("c:larger:1:2:y:n"));
        assertEquals("5", value("c:add:2:3"));
        assertEquals("5", value("c:rand:5:6"));
        assertEquals("123", value("c:number:\u06f1\u06f2\u06f3"));
        assertEquals("007", value("c:str_pad:7:3:0"));
        assertEquals("a-b-", value("c:str_replace:aXbX:X:-"));
        assertEquals("true", value("c:str_contains:Hello:xx:ELL"));
        assertEquals(Long.toString(new File("src/main/resources/config.xml").length()),
                value("c:content_len:/config.xml"));
        assertEquals("true", value("c:ispast:{c:now}"));
        assertEquals("false", value("c:ispast:2099/01/01"));
    }

    @Test
    public void deviceAndAppInfoAnswerFromTheManifestAndTheScreen() throws Exception {
        assertEquals("AmuzeshAshpaziV1", value("c:midlet:name"));
        assertEquals("belvovik", value("c:midlet:vendor"));
        assertEquals("AmuzeshAshpaziV1,,belvovik.AmuzeshAshpaziV1", value("c:midlet:MIDlet-1"));
        assertEquals("small", value("c:size"));
        assertEquals("true", value("c:hashandler:html"));
        assertEquals("false", value("c:hashandler:nope"));
        assertTrue(value("c:info").indexOf("name=AmuzeshAshpaziV1\n") > -1);
        assertTrue(value("c:currentpagetext").indexOf("English recipes") > -1);
    }

    @Test
    public void threadScriptAndRunRunTheirActions() throws Exception {
        run("c:thread:c\\:p\\:threaded\\:yes");
        assertTrue(waitFor(() -> "yes".equals(value("p:threaded")), 3000));
        String script = "# two values\nc:p:s1:@@script_param1@@\nc:p:s2:joined_\n-@@script_param2@@\n";
        run("c:script:" + midlet.escape("content:" + script) + ":one:two");
        assertEquals("one", value("p:s1"));
        assertEquals("joined-two", value("p:s2"));
        UiComponent index = page();
        assertEquals("1", value("c:run:c\\:p\\:r\\:1:w\\:html\\:kabab.xml"));
        assertNotSame(index, page());
        run("c:back");
        assertSame(index, page());
    }

    @Test
    public void messagesShowAndCloseAndGiveTheKeysBackToThePage() throws Exception {
        UiComponent index = page();
        run("c:message1:Cannot play chime:1");
        final UiComponent toast = stack().getChild(stack().getChildCount() - 1);
        assertTrue(toast instanceof PopupDialog && toast.isVisible());
        UiComponent text = find(toast, c -> c instanceof ScrollingTextView);
        Field lines = ScrollingTextView.class.getDeclaredField("lines");
        lines.setAccessible(true);
        assertEquals("wrapped at the width it is shown in", text.getFont().wrapText("Cannot play chime",
                text.getInnerBounds().getWidth(), false, null, true).length, ((String[]) lines.get(text)).length);
        assertTrue(waitFor(() -> !toast.isVisible(), 3000));
        assertSame(index, stack().getFocusedChild());

        run("c:message2:Sure?:Yes:No:c\\:p\\:answer\\:yes:c\\:p\\:answer\\:no");
        UiComponent choice = stack().getChild(stack().getChildCount() - 1);
        UiComponent box = choice.getChild(0);
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChild(i) instanceof CheckBox && "No".equals(((CheckBox) box.getChild(i)).getText())) {
                box.getChild(i).fireEvent();
            }
        }
        assertEquals("no", value("p:answer"));
        assertNull(choice.getParent());
        assertSame(index, stack().getFocusedChild());

        run("c:message3:wait:c\\:p\\:waited\\:yes");
        final UiComponent wait = stack().getChild(stack().getChildCount() - 1);
        assertTrue(waitFor(() -> "yes".equals(value("p:waited")) && !wait.isVisible(), 3000));
    }

    @Test
    public void templateFillsItsParametersAndDropsTheBlocksLeftEmpty() throws Exception {
        String template = midlet.escape("content:<html><body><p>@@TEMPLATE1@@</p>[<p>@@TEMPLATE2@@</p>]</body></html>");
        String show = midlet.escape("w:html:#template_url");
        run("c:template:" + template + ":" + show + ":Kabab");
        assertEquals("Kabab\n", value("c:currentpagetext"));
        run("c:back");
        run("c:templateloader:" + template + ":" + show + ":" + midlet.escape("content:Kabab\nGrill"));
        assertEquals("Kabab\nGrill\n", value("c:currentpagetext"));
        run("c:back");
        assertEquals(1, stack().size());
    }

    @Test
    public void escapedTextComesBackUnchangedAndBracesNest() throws Exception {
        String text = "a:b;c\\d{e}\nf";
        assertEquals(text, value(midlet.escape(text)));
        assertEquals("3", value("c:add:{c:add:{c:add:1:0}:1}:1"));
        assertEquals("x;y", value("c:if:1:1:x\\;y"));
    }

    @Test
    public void wrongArgumentsTakeTheirOwnPath() throws Exception {
        assertEquals("5", value("c:add:2:word:3"));
        assertEquals("0", value("c:content_len:/nosuch"));
        assertEquals("", value("c:ispast:someday"));
        run("p:missing:no");
        run("c:script:/nosuch.txt:c\\:p\\:missing\\:yes");
        assertEquals("no", value("p:missing"));
        int pages = stack().size();
        run("c:template:/nosuch.xml:w\\:html\\:#template_url:x");
        assertEquals(pages, stack().size());
    }

    @Test
    public void aCommandIsAnsweredByItsOwnHandlerWhateverHandlersComeBefore() throws Exception {
        assertEquals("true", value("c:addcommand:prayer:ir.belvovik.toolkit.parser.calendar.CalendarCommand"));
        assertEquals("true", value("c:addcommand:sound:ir.belvovik.toolkit.parser.media.MediaCommand"));
        assertEquals("false", value("c:stop"));
    }

    @Test
    public void aScrollingTextEmptiedOfItsLinesStillScrollsAndPaints() throws Exception {
        ScrollingTextView view = new ScrollingTextView("1 2 3 4 5 6 7 8 9 10".split(" "), true);
        view.setFont(stack().getFont());
        view.setBounds(0, 0, 100, 3 * view.getFont().getHeight());
        view.setLines(new String[0]);
        view.onKeyEvent(1, 0, Canvas.DOWN, false);
        Image shot = Image.createImage(view.getWidth(), view.getHeight());
        Method paint = UiComponent.class.getDeclaredMethod("paint", Graphics.class);
        paint.setAccessible(true);
        paint.invoke(view, shot.getGraphics());
    }
}
