package belvovik;

import static org.junit.Assert.*;

import app.ui.AppCanvas;
import app.ui.BookPages;
import app.ui.ContentPage;
import app.ui.IndexList;
import app.ui.RecordLine;
import app.ui.LocalizedPage;
import app.ui.MessageCallback;
import app.ui.ScrollingTextView;
import app.ui.SearchHit;
import app.ui.TextLabel;
import app.ui.TextPage;
import app.ui.TransferFlow;
import app.ui.UiComponent;
import app.ui.UrlResource;
import app.ui.WordBrowser;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Word search (w:search) and the dictionary (w:dic) over the shipped index directories. */
public class SearchTest extends MidletTestBase {

    @Test
    public void typedWordListsTheRecipesHoldingItByTitle() throws Exception {
        run("w:search::/search/:rtl");
        type("tomatoes");
        key(Canvas.FIRE);
        assertEquals("Tomato omelette,Persian steamed rice", titles(page()));
    }

    @Test
    public void pickingATextHitOpensItAtTheMatchHighlighted() throws Exception {
        run("w:search::/search/:rtl");
        type("tomatoes");
        key(Canvas.FIRE);
        hit(page(), "rice.txt").fireEvent();
        assertTrue(page() instanceof TextPage);
        BookPages book = (BookPages) ((ContentPage) page()).getContent();
        assertTrue(book.getPageText().indexOf("tomatoes") >= 0);
        assertEquals("tomatoes", highlighted(book));
    }

    @Test
    public void dictionaryShowsTheMeaningOfThePickedWordAndFlipsToTheNext() throws Exception {
        run("w:dic::/dict/:rtl");
        type("saffron");
        key(Canvas.FIRE);
        String meaning = text(page());
        assertTrue(meaning, meaning.indexOf("\nزعفران. The dried red threads") > 0);
        key(Canvas.LEFT);
        assertTrue(text(page()).indexOf("\nجا انداختن.") > 0);
    }

    @Test
    public void lookupFoldsCaseAndArabicLettersAndStopsAtTheNextWord() throws Exception {
        run("w:dic::/dict/:ltr");
        assertEquals("saffron", selected("SAFFRON"));
        assertEquals("parboil", selected("onion"));
        run("w:search::/search/:rtl");
        assertEquals("کشک", selected("كشك"));
        assertEquals("پیاز", selected("پیاز"));
        assertEquals("bread", selected(""));
    }

    @Test
    public void textHitIsMatchedThroughTheCharsTables() throws Exception {
        run("w:search::/search/:rtl");
        LocalizedPage search = (LocalizedPage) midlet.getParsers().get("search");
        assertEquals("Lentil soup", open(search, new SearchHit("lentil soup", "lentil.txt", null, -1)));
        assertEquals("کشک", open(search, new SearchHit("كشك", "ash.txt", null, -1)));
    }

    @Test
    public void htmlHitOpensThePage() throws Exception {
        run("w:search::/search/:rtl");
        type("برنج");
        key(Canvas.FIRE);
        assertEquals("کباب کوبیده,خورش قورمه سبزی", titles(page()));
        hit(page(), "kabab.xml").fireEvent();
        assertTrue(page() instanceof TransferFlow);
        assertTrue(text(page()).startsWith("کباب کوبیده\n"));
    }

    @Test
    public void aRecordWithoutATabIsAllFirstField() throws Exception {
        RecordLine record = new RecordLine(4);
        assertTrue(record.readLine(new StringReader("saffron\n")));
        assertEquals("saffron", record.getFirstField());
        assertTrue(record.readLine(new StringReader("bread\tنان\n")));
        assertEquals("bread", record.getFirstField());
        assertEquals("نان", record.getRestFields());
    }

    @Test
    public void recordsMatchedByTheFilterAreLeftOutOfTheList() throws Exception {
        WordBrowser all = new WordBrowser(new UrlResource("/dict/"), 4, null, "enc");
        String[] words = new String[4];
        all.fillVisibleWords(words);
        assertEquals("barberry dill kashk marinate", String.join(" ", words));
        WordBrowser browser = new WordBrowser(new UrlResource("/dict/"), 4,
                (word, meaning) -> "dill".equals(word) || "marinate".equals(word), "enc");
        browser.fillVisibleWords(words);
        assertEquals("barberry kashk parboil saffron", String.join(" ", words));
        browser.move(2);
        assertEquals("parboil", browser.getSelectedWord());
    }

    @Test
    public void draggingTheListScrollsItByTheLinesTheFingerMoved() throws Exception {
        run("w:dic::/dict/:ltr");
        assertEquals("barberry", selected("barberry"));
        IndexList list = (IndexList) ((ContentPage) page()).getContent();
        int line = list.getFont().getHeight();
        UiComponent row = list.getInputField();
        AppCanvas.PointerOwner owner = new AppCanvas.PointerOwner();
        // press on the first row of the list, then move one line down and one more
        list.dispatchPointerEvent(4, 10, row.getY() + row.getHeight() + line / 2, 0, owner);
        assertEquals("barberry", list.getSelectedText());
        int x = owner.x;
        int y = owner.y;
        owner.target.dispatchPointerEvent(7, x, y + line, 10, owner);
        assertEquals("dill", list.getSelectedText());
        owner.target.dispatchPointerEvent(7, x, y + 2 * line + 1, 20, owner);
        assertEquals("kashk", list.getSelectedText());
        owner.target.dispatchPointerEvent(5, x, y + 2 * line + 1, 30, owner);
        assertEquals("kashk", list.getSelectedText());
    }

    private static void key(int gameAction) {
        int code = midlet.getCanvas().getKeyCode(gameAction);
        midlet.getCanvas().handleKeyState(1, code, false);
        midlet.getCanvas().handleKeyState(2, code, false);
    }

    /** Types characters into the focused field, as the on-screen keyboard does. */
    private static void type(String word) {
        for (int i = 0; i < word.length(); i++) {
            midlet.getCanvas().handleKeyState(1, word.charAt(i), true);
            midlet.getCanvas().handleKeyState(2, word.charAt(i), true);
        }
    }

    /** The word the index list selects for a typed word. */
    private static String selected(String word) {
        IndexList list = (IndexList) ((ContentPage) page()).getContent();
        list.getInputField().setText(word);
        return list.getSelectedText();
    }

    /** Opens a hit as picking it in the result list does; returns the text it highlights. */
    private static String open(LocalizedPage search, SearchHit hit) throws Exception {
        Enumeration e = midlet.getSearchHandlers().elements();
        while (e.hasMoreElements()) {
            MessageCallback handler = (MessageCallback) e.nextElement();
            if (handler.isHandled(hit)) {
                handler.setCharTable(search.getCharTable());
                handler.setCharMapping(search.getCharMapping());
                handler.setCharExtra(search.getCharExtra());
                handler.onSelect(hit);
                return highlighted((BookPages) ((ContentPage) page()).getContent());
            }
        }
        return null;
    }

    private static String titles(UiComponent page) {
        StringBuffer b = new StringBuffer();
        UiComponent list = ((ContentPage) page).getContent();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChild(i).getUserData() instanceof SearchHit) {
                b.append(b.length() > 0 ? "," : "").append(((TextLabel) list.getChild(i)).getText());
            }
        }
        return b.toString();
    }

    private static UiComponent hit(UiComponent page, String file) {
        UiComponent list = ((ContentPage) page).getContent();
        for (int i = 0; i < list.getChildCount(); i++) {
            Object hit = list.getChild(i).getUserData();
            if (hit instanceof SearchHit && file.equals(((SearchHit) hit).url)) {
                return list.getChild(i);
            }
        }
        throw new AssertionError("no hit " + file);
    }

    /** The text blocks of a page (the dictionary page shows one), joined by new lines. */
    private static String text(UiComponent page) throws Exception {
        UiComponent flow = page instanceof ContentPage ? page : ((app.ui.PageView) page).getCurrentComponent();
        UiComponent list = ((ContentPage) flow).getContent();
        StringBuffer b = new StringBuffer();
        Field f = TransferFlow.TextBlock.class.getDeclaredField("text");
        f.setAccessible(true);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChild(i) instanceof TransferFlow.TextBlock) {
                b.append(f.get(list.getChild(i))).append('\n');
            }
        }
        return b.toString();
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = ScrollingTextView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The text the page shown paints highlighted. */
    private static String highlighted(BookPages book) throws Exception {
        StringBuffer all = new StringBuffer();
        String[] lines = (String[]) field(book.getCurrentComponent(), "lines");
        for (int i = 0; i < lines.length; i++) {
            all.append(lines[i]);
        }
        int start = ((Integer) field(book.getCurrentComponent(), "highlightStart")).intValue();
        int length = ((Integer) field(book.getCurrentComponent(), "highlightLength")).intValue();
        return start < 0 ? null : all.toString().substring(start, start + length);
    }
}
