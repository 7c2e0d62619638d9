package belvovik;

import static org.junit.Assert.*;

import app.ui.AnimatedIcon;
import app.ui.CheckBox;
import app.ui.ComboBox;
import app.ui.Divider;
import app.ui.FocusableView;
import app.ui.InputField;
import app.ui.MarqueeLabel;
import app.ui.NavigationBar;
import app.ui.PopupDialog;
import app.ui.TextLabel;
import app.ui.TextPage;
import app.ui.TransferFlow;
import app.ui.UiComponent;
import app.ui.WrappedException;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Scanner;

import org.junit.Test;

public class HtmlPagesTest extends MidletTestBase {

    private static final String OPEN_FORM = "c:addcommand:form:ir.belvovik.toolkit.ExtraCommand;w:html:form.xml";

    @Test
    public void htmlPageShowsEachElementAndALinkRunsItsAction() throws Exception {
        run("html:form.xml");
        UiComponent content = ((TransferFlow) page()).getContent();
        String text = ((TransferFlow) page()).toValue("total");
        for (String part : new String[] {"Food order", "Fresh herbs", "Orders are cooked fresh",
                "سبزی را پیش از خرد کردن", "Fry the herbs slowly", "Tip:"}) {
            assertTrue(part, text.indexOf(part) > -1);
        }
        Class[] kinds = {MarqueeLabel.class, AnimatedIcon.class, Divider.class, TextLabel.class};
        for (Class kind : kinds) {
            assertNotNull(kind.getName(), find(content, kind::isInstance));
        }
        assertTrue(field("order_name").getWidget() instanceof InputField);
        assertTrue(field("order_spicy").getWidget() instanceof CheckBox);
        assertTrue(field("order_count").getWidget() instanceof NavigationBar);
        assertTrue(field("order_dish").getWidget() instanceof ComboBox);

        int pages = stack().size();
        link("w:html:kabab.xml").requestFocus();
        press(-5);
        assertEquals(pages + 1, stack().size());
        assertTrue(((TransferFlow) page()).toValue("total").indexOf("کباب کوبیده") > -1);
    }

    @Test
    public void formReadsBackFillsAComboAndStoresItsValues() throws Exception {
        run(OPEN_FORM);
        field("order_name").getWidget().requestFocus();
        press('2');
        assertEquals("ب", value("c:form:element:order_name"));

        run("c:form:loadcombo:order_dish:Rice\trice\nSoup\tsoup");
        assertEquals("rice", value("c:form:element:order_dish"));
        assertEquals("rice", value("c:p:order_choice"));

        field("order_count").getWidget().requestFocus();
        press(-4);
        run("c:form:send:properties");
        assertEquals("1", value("c:p:order_count"));
        assertEquals("ب", value("c:p:order_name"));
        assertEquals("rice", value("c:p:order_dish"));
        assertEquals("true", value("c:p:order_small"));

        StringBuffer posted = new StringBuffer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/order", exchange -> {
            posted.append(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            run("c:form:send:http:http\\://127.0.0.1\\:" + server.getAddress().getPort() + "/order");
            assertTrue(waitFor(() -> posted.indexOf("order_dish=rice") > -1, 10000));
            assertTrue(waitFor(() -> find(stack(), c -> c instanceof PopupDialog && c.isVisible()) != null, 10000));
            assertTrue(waitFor(() -> find(stack(), c -> c instanceof PopupDialog && c.isVisible()) == null, 10000));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void inputFiltersDropTheCharactersTheyExclude() throws Exception {
        run(OPEN_FORM);
        field("order_phone").getWidget().requestFocus();
        press('2');
        press('7');
        press('a');
        assertEquals("27", value("c:form:element:order_phone"));

        field("order_pin").getWidget().requestFocus();
        press('2');
        assertEquals("۲", value("c:form:element:order_pin"));
        field("order_code").getWidget().requestFocus();
        press('1');
        press('2');
        assertEquals("1a", value("c:form:element:order_code"));
        field("order_name").getWidget().requestFocus();
        for (int i = 0; i < 5; i++) {
            press('2');
        }
        assertEquals("ب", value("c:form:element:order_name"));
    }

    @Test
    public void radioButtonsOfAGroupExcludeEachOther() throws Exception {
        run(OPEN_FORM);
        assertEquals("true", value("c:form:element:order_small"));
        field("order_spicy").getWidget().requestFocus();
        press(-5);
        field("order_large").getWidget().requestFocus();
        press(-5);
        assertEquals("false", value("c:form:element:order_small"));
        assertEquals("true", value("c:form:element:order_large"));
        assertEquals("true", value("c:form:element:order_spicy"));

        field("order_small").getWidget().requestFocus();
        press(-5);
        assertEquals("true", value("c:form:element:order_small"));
        assertEquals("false", value("c:form:element:order_large"));
    }

    @Test
    public void iframeAndWidgetEmbedAPageThatIsNoFlowWhole() throws Exception {
        run("w:html:content\\:<html><iframe src='w\\:text\\:hours.txt'/><widget src='w\\:text\\:hours.txt'/></html>");
        UiComponent content = ((TransferFlow) page()).getContent();
        assertEquals(2, content.getChildCount());
        assertTrue(content.getChild(0) instanceof TextPage);
        assertTrue(content.getChild(1) instanceof TextPage);
    }

    @Test
    public void aWrappedErrorKeepsItsCause() {
        Exception cause = new java.io.IOException("unreadable page");
        assertSame(cause, new WrappedException(cause).getCause());
    }

    private static FocusableView field(String name) {
        FocusableView f = (FocusableView) find(page(),
                c -> c instanceof FocusableView && name.equals(((FocusableView) c).getName()));
        assertNotNull(name, f);
        return f;
    }

    private static UiComponent link(String href) {
        return find(page(), c -> c instanceof TextLabel && href.equals(c.getUserData()));
    }
}
