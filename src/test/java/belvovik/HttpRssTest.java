package belvovik;

import static org.junit.Assert.*;

import app.ui.BookPages;
import app.ui.HttpRequest;
import app.ui.ResponseListener;
import app.ui.TextLabel;
import app.ui.TextPage;
import app.ui.UiComponent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Sending data over HTTP, and RSS feeds, against a server on 127.0.0.1. */
public class HttpRssTest extends MidletTestBase {

    private static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<rss version=\"2.0\"><channel><title>Kitchen news</title>"
            + "<item><title>First dish</title><description>&lt;b&gt;Rice&lt;/b&gt; and beans</description>"
            + "<link>http://127.0.0.1/1</link></item>"
            + "<item><title>Second dish</title><description><![CDATA[Hot <i>soup</i>]]></description></item>"
            + "</channel></rss>";

    private static HttpServer server;

    /** Escaped for an action: http\://127.0.0.1\:PORT */
    private static String base;

    /** The same, for a port where no server runs. */
    private static String deadBase;

    /** "METHOD URI BODY" of each request, and the content type of the last one. */
    private static final Vector requests = new Vector();
    private static String contentType;

    private static int flakyCalls;

    private static int onceFailingCalls;

    @BeforeClass
    public static void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/post", ex -> {
            String body = read(ex.getRequestBody());
            requests.addElement(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body);
            contentType = ex.getRequestHeaders().getFirst("Content-Type");
            reply(ex, 200, "thanks " + (body.length() > 0 ? body : ex.getRequestURI().getQuery()));
        });
        server.createContext("/rss", ex -> reply(ex, 200, FEED));
        server.createContext("/flaky", ex -> reply(ex, flakyCalls++ == 0 ? 500 : 200, FEED));
        server.createContext("/oncefailing", ex -> reply(ex, onceFailingCalls++ == 0 ? 500 : 200, "sent"));
        server.start();
        base = "http\\://127.0.0.1\\:" + server.getAddress().getPort();
        ServerSocket dead = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        deadBase = "http\\://127.0.0.1\\:" + dead.getLocalPort();
        dead.close();
        assertEquals("true", value("c:addparser:rss:ir.belvovik.toolkit.parser.RssParser"));
    }

    @AfterClass
    public static void tearDown() {
        server.stop(0);
    }

    @Test
    public void sendpostReachesTheServerAndItsReplyReachesTheSuccessAction() throws Exception {
        run("c:sendpost:dish=kabab&count=2:" + base + "/post:{c:bundle:pleasewait}"
                + ":c\\:p\\:http_reply\\:{#http_postback}:c\\:p\\:http_reply\\:failed");
        assertTrue(waitFor(() -> "thanks dish=kabab&count=2".equals(value("c:p:http_reply")), 5000));
        assertEquals("POST /post dish=kabab&count=2", requests.lastElement());
        assertEquals("application/x-www-form-urlencoded", contentType);
    }

    @Test
    public void sendgetPutsTheParametersInTheQuery() throws Exception {
        run("c:sendget:dish=ash:" + base + "/post::c\\:p\\:http_get\\:{#http_postback}");
        assertTrue(waitFor(() -> "thanks dish=ash".equals(value("c:p:http_get")), 5000));
        assertEquals("GET /post?dish=ash ", requests.lastElement());
    }

    @Test
    public void formSendHttpPostsThePageFields() throws Exception {
        run("w:html:form.xml");
        int before = requests.size();
        run("c:form:send:http:" + base + "/post");
        assertTrue(waitFor(() -> requests.size() > before, 5000));
        String request = (String) requests.lastElement();
        assertTrue(request, request.startsWith("POST /post "));
        assertTrue(request, request.contains("order_dish=ghormeh&"));
        assertTrue(request, request.contains("order_small=true&"));
        run("c:back");
    }

    @Test
    public void failureActionRunsWhenTheServerIsDown() throws Exception {
        run("c:sendpost:dish=kabab:" + deadBase + "/post::c\\:p\\:http_down\\:{#http_postback}"
                + ":c\\:p\\:http_down\\:failed");
        assertTrue(waitFor(() -> "failed".equals(value("c:p:http_down")), 5000));
    }

    @Test
    public void aRequestWithARetryLeftIsSentAgainAfterAFailure() throws Exception {
        final Vector results = new Vector();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/oncefailing";
        midlet.getHttpSender().submit(new HttpRequest(url, "dish=ash", false, 1, new ResponseListener() {
            public void onFailure(HttpRequest request, Throwable ex) {
                results.addElement("failure");
            }

            public void onSuccess(HttpRequest request, byte[] data) {
                results.addElement(new String(data));
            }

            public void onCancel(HttpRequest request) {
                results.addElement("cancel");
            }
        }));
        assertTrue(waitFor(() -> results.size() > 0, 5000));
        assertEquals("[sent]", results.toString());
        assertEquals(2, onceFailingCalls);
    }

    @Test
    public void rssFeedListsItsItemsKeepsThemAndOpensAnItemAsText() throws Exception {
        run("w:rss::" + base + "/rss:kitchen");
        UiComponent feed = page();
        find(feed, value("c:bundle:update")).fireEvent();
        assertTrue(waitFor(() -> "First dish Second dish".equals(items(feed)), 5000));
        assertTrue(waitFor(() -> storedRecords("belvovik_rss_kitchen") > 0, 5000));

        find(feed, "First dish").fireEvent();
        assertTrue(page() instanceof TextPage);
        assertEquals("First dish\nRice and beans", ((BookPages) ((TextPage) page()).getContent()).getText());
        run("c:back;c:back");

        run("w:rss::" + deadBase + "/rss:kitchen");
        assertEquals("kept in RMS", "First dish Second dish", items(page()));
        run("c:back");
    }

    @Test
    public void afterAFailedUpdateTheFeedCanBeUpdatedAgain() throws Exception {
        run("w:rss::" + base + "/flaky:flaky");
        UiComponent feed = page();
        String update = value("c:bundle:update");
        find(feed, update).fireEvent();
        assertTrue("the error is shown", waitFor(() -> find(feed, value("c:bundle:rss.error")) != null, 5000));
        assertNotNull(find(feed, update));
        press(-5);
        assertTrue("select updates again", waitFor(() -> "First dish Second dish".equals(items(feed)), 5000));
        run("c:back");
    }

    private static int storedRecords(String store) throws Exception {
        try {
            // left open: closing it here would close the app's own handle while it saves
            return RecordStore.openRecordStore(store, false).getNumRecords();
        } catch (RecordStoreNotFoundException e) {
            return 0;
        }
    }

    private static void reply(HttpExchange ex, int code, String text) throws java.io.IOException {
        byte[] out = text.getBytes("UTF-8");
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** The component under c showing the text (a link or a text block). */
    private static UiComponent find(UiComponent c, String text) {
        return find(c, w -> (w instanceof TextLabel && text.equals(((TextLabel) w).getText()))
                || (w instanceof BookPages && text.equals(((BookPages) w).getText())));
    }

    /** The titles of the feed's items, in order. */
    private static String items(UiComponent c) {
        StringBuffer b = new StringBuffer();
        collect(c, b);
        return b.toString().trim();
    }

    private static void collect(UiComponent c, StringBuffer b) {
        if (c instanceof TextLabel && c.getUserData() != null && !(c.getUserData() instanceof String)) {
            b.append(((TextLabel) c).getText()).append(' ');
        }
        for (int i = 0; i < c.getChildCount(); i++) {
            collect(c.getChild(i), b);
        }
    }
}
