package belvovik;

import static org.junit.Assert.*;

import app.ui.BookPages;
import app.ui.ContentPage;
import app.ui.InputField;
import app.ui.PageView;
import app.ui.ScrollingTextView;
import app.ui.SmsComposeForm;
import app.ui.SmsPreviewForm;
import app.ui.TextLabel;
import app.ui.TextPage;
import app.ui.TextUtils;
import app.ui.TransferFlow;
import app.ui.UiComponent;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.wireless.messaging.TextMessage;

import org.junit.Test;
import org.microemu.cldc.sms.LoopbackMessageConnection;

/** Text pages (w:text), sharing a page (key 3) and the SMS transfer page (w:transfer, w:transfersms). */
public class TextPagesTest extends MidletTestBase {

    @Test
    public void textOpensPagedWithACounterAndFlipsPages() throws Exception {
        run("w:text:ash.txt");
        assertTrue(page() instanceof TextPage);
        BookPages book = book();
        String first = label(book);
        String total = first.substring(first.indexOf('/') + 1);
        assertEquals(TextUtils.toLocalDigits(1, "fa") + "/" + total, first);
        assertFalse(TextUtils.toLocalDigits(1, "fa").equals(total));
        String firstPage = book.getPageText();
        key(forward(book));
        assertEquals(TextUtils.toLocalDigits(2, "fa") + "/" + total, label(book));
        assertFalse(firstPage.equals(book.getPageText()));
        key(backward(book));
        assertEquals(first, label(book));
        assertEquals(firstPage, book.getPageText());
    }

    @Test
    public void openedAtAnIndexShowsThatPageWithTheWordHighlighted() throws Exception {
        run("w:text:ash.txt");
        String text = book().getText();
        int at = text.indexOf("داغ است");
        run("w:text:ash.txt:true:" + at + ":داغ");
        BookPages book = book();
        int start = text.indexOf(book.getPageText());
        assertTrue(start > 0 && start <= at && at < start + book.getPageText().length());
        assertEquals("داغ", highlighted(book));
    }

    @Test
    public void key3ThisPageFillsTheSmsPageWithThePageTextWhichSendsFromAFreshStart() throws Exception {
        restart();
        run("w:text:ash.txt");
        BookPages book = book();
        key(forward(book));
        String pageText = book.getPageText();
        key('3');
        UiComponent menu = page();
        assertTrue(menu instanceof TransferFlow);
        assertNull("a long text offers no whole text", item(menu, "total"));
        item(menu, "page").fireEvent();
        smsLink(page()).fireEvent();
        assertTrue(page() instanceof SmsPreviewForm);
        assertEquals(pageText, smsText(page()));
        ((InputField) ((ContentPage) page()).getContent().getChild(0)).setText("0912");
        int sent = LoopbackMessageConnection.outbox.size();
        send(page());
        assertTrue(waitFor(() -> LoopbackMessageConnection.outbox.size() > sent, 5000));
        assertEquals(pageText, ((TextMessage) LoopbackMessageConnection.outbox.lastElement()).getPayloadText());
    }

    @Test
    public void shortTextFitsOnePageAndItsShareMenuOffersTheWholeText() throws Exception {
        run("w:text:content\\:Short note\\nsecond line");
        BookPages book = book();
        assertEquals(1, book.getMode());
        assertTrue(((TextPage) page()).canSwipeBack());
        ((TextPage) page()).openTransferMenu();
        item(page(), "total").fireEvent();
        smsLink(page()).fireEvent();
        assertEquals(book.getText(), smsText(page()));
    }

    @Test
    public void stickyHeaderRepeatsTheTitleAndTheLastPageDoesNotFlipOn() throws Exception {
        run("w:text:ash.txt");
        BookPages book = book();
        String title = book.getText().substring(0, book.getText().indexOf('\n'));
        key(forward(book));
        assertEquals(title, lines(book)[0]);
        for (int i = 0; i < 20; i++) {
            key(forward(book));
        }
        String last = label(book);
        assertEquals(last.substring(last.indexOf('/') + 1), last.substring(0, last.indexOf('/')));
        key(forward(book));
        assertEquals(last, label(book));

        run("w:text:ash.txt:false");
        book = book();
        key(forward(book));
        assertTrue(book.getPageText().startsWith(lines(book)[0]));
        assertFalse(title.equals(lines(book)[0]));
    }

    @Test
    public void transferPageAsksForTheNumberOnlyWhenPreviewIsOff() throws Exception {
        run("w:transfer::hello:0912:false");
        assertTrue(page() instanceof SmsComposeForm);
        run("w:transfersms::hi there:0912");
        assertTrue(page() instanceof SmsPreviewForm);
        UiComponent form = ((ContentPage) page()).getContent();
        assertEquals("0912", ((InputField) form.getChild(0)).getText());
        assertEquals("hi there", smsText(page()));
    }

    private static BookPages book() {
        return (BookPages) ((ContentPage) page()).getContent();
    }

    private static int forward(BookPages book) {
        return midlet.getCanvas().getKeyCode(book.isRightToLeft() ? Canvas.LEFT : Canvas.RIGHT);
    }

    private static int backward(BookPages book) {
        return midlet.getCanvas().getKeyCode(book.isRightToLeft() ? Canvas.RIGHT : Canvas.LEFT);
    }

    private static void key(int code) {
        midlet.getCanvas().handleKeyState(1, code, false);
        midlet.getCanvas().handleKeyState(2, code, false);
    }

    /** The page counter in the bar under the text. */
    private static String label(BookPages book) throws Exception {
        Field f = PageView.class.getDeclaredField("label");
        f.setAccessible(true);
        return (String) f.get(book);
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = ScrollingTextView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The lines of the page shown. */
    private static String[] lines(BookPages book) throws Exception {
        return (String[]) field(book.getCurrentComponent(), "lines");
    }

    /** The text the page shown paints highlighted. */
    private static String highlighted(BookPages book) throws Exception {
        StringBuffer all = new StringBuffer();
        String[] lines = lines(book);
        for (int i = 0; i < lines.length; i++) {
            all.append(lines[i]);
        }
        int start = ((Integer) field(book.getCurrentComponent(), "highlightStart")).intValue();
        int length = ((Integer) field(book.getCurrentComponent(), "highlightLength")).intValue();
        return start < 0 ? null : all.toString().substring(start, start + length);
    }

    private static UiComponent item(UiComponent page, String userData) {
        UiComponent list = ((ContentPage) page).getContent();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (userData.equals(list.getChild(i).getUserData())) {
                return list.getChild(i);
            }
        }
        return null;
    }

    private static TextLabel smsLink(UiComponent page) {
        UiComponent list = ((ContentPage) page).getContent();
        for (int i = 0; i < list.getChildCount(); i++) {
            Object link = list.getChild(i).getUserData();
            if (link != null && link.toString().startsWith("w:transfersms::")) {
                return (TextLabel) list.getChild(i);
            }
        }
        throw new AssertionError("no SMS link on the share page");
    }

    private static String smsText(UiComponent page) {
        return ((InputField) ((ContentPage) page).getContent().getChild(1)).getText();
    }
}
