package belvovik;

import static org.junit.Assert.*;

import app.ui.DecodingInputStream;
import app.ui.IndexArchive;
import app.ui.PropertyStore;
import app.ui.TextPage;
import app.ui.TransferFlow;
import app.ui.UrlResource;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ArchivesTest extends MidletTestBase {

    private static final Map<String, byte[]> files = new HashMap<>();
    private static HttpServer server;
    /** the address of the server as written in an action */
    private static String host;
    private static int plainRecord;
    private static int secureRecord;

    @BeforeClass
    public static void serveArchives() throws Exception {
        String alpha = page("alpha page");
        String beta = page("beta page");
        String gamma = page("gamma page");
        int b = alpha.length();
        int g = b + beta.length();
        files.put("/idx/0", utf8(alpha + beta + gamma));
        files.put("/idx/INDEX", utf8("version=1\npacket_size=100\nrecord_count=1\nindex_size=2\nindex_number=2\npage_number=1\n"));
        files.put("/idx/i", utf8("alpha.xml\t0\nbeta.xml\t0\n"));
        files.put("/idx/i0", utf8(entry("aaa.xml", 0, b, "", "") + entry("alpha.xml", 0, b, "Alpha", "\tfalse:true")));
        files.put("/idx/i1", utf8(entry("beta.xml", b, beta.length(), "Beta", "") + entry("gamma.xml", g, gamma.length(), "", "")
                + entry("zeta.xml", 0, 0, "", "gamma.xml")));
        String secret = page("secret page");
        files.put("/sec/0", utf8(secret));
        files.put("/sec/INDEX", encode(utf8("version=1\npacket_size=100\nrecord_count=1\n")));
        files.put("/sec/i", encode(utf8("secret.xml\t0\t0\t" + secret.length() + "\tSecret\n")));
        files.put("/hello.txt", utf8("hello http"));
        files.put("/enc/note.txt", encode(utf8("hello secure url")));
        String gap = page("gap page");
        files.put("/gap/0", utf8(gap));
        files.put("/gap/INDEX", utf8("version=1\n\npacket_size=100\nrecord_count=1\n"));
        files.put("/gap/i", utf8("gap.xml\t0\t0\t" + gap.length() + "\n"));

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        host = "http\\://127.0.0.1\\:" + server.getAddress().getPort();

        RecordStore store = RecordStore.openRecordStore("archivestest", true);
        plainRecord = store.addRecord(utf8("hello rms"), 0, 9);
        byte[] secure = encode(utf8("hello secure"));
        secureRecord = store.addRecord(secure, 0, secure.length);
        store.closeRecordStore();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void pagesOpenByBareNameFromSimpleIndexAndSecureArchives() throws Exception {
        assertEquals("true", value("c:addarchive:index:" + host + "/idx/:false"));
        assertEquals("true", value("c:addarchive:simple:" + host + "/sec"));
        assertTrue(pageText("w:html:kabab.xml").indexOf("کباب کوبیده") > -1);
        assertTrue(pageText("w:html:alpha.xml").indexOf("alpha page") > -1);
        assertTrue(pageText("w:html:secret.xml").indexOf("secret page") > -1);
    }

    @Test
    public void eachUrlSchemeOpensItsResource() throws Exception {
        assertEquals("hello http", load(host + "/hello.txt"));
        assertEquals("hello rms", load("rms\\://archivestest\\:" + plainRecord));
        assertTrue(load("res\\:/recipes/INDEX").startsWith("version=1"));
        assertTrue(load("/recipes/INDEX").startsWith("version=1"));
        assertTrue(load("archive\\:simple\\:/recipes/?tip.xml").indexOf("نکته") > -1);
        assertTrue(load("archive\\:tip_en.xml").indexOf("Tip:") > -1);
        assertEquals("inline", load("content\\:inline"));
        assertEquals("hello secure", load("secure\\:rms\\://archivestest\\:" + secureRecord));
        assertTrue(load("multiurl\\:missing.xml\\;tip_en.xml").indexOf("Tip:") > -1);
        assertTrue(load("selfarchive").indexOf("<entry key=\"start\">") > -1);
        assertTrue(load("hours.txt").indexOf("Orders are cooked fresh") > -1);
    }

    @Test
    public void addCommandsRegisterTheNamedClassesForTheNextAction() throws Exception {
        assertEquals("false", value("c:hashandler:oghatshari"));
        assertEquals("true", value("c:addcommand:oghatshari:ir.belvovik.toolkit.parser.calendar.CalendarCommand"));
        assertEquals("true", value("c:hashandler:oghatshari"));
        assertTrue(value("c:oghatshari:3::35.7,51.4:en").matches("\\d+:\\d+"));

        assertEquals("true", value("c:addparser:plain:app.ui.TextParser"));
        run("w:plain:hours.txt");
        assertTrue(page() instanceof TextPage);
        assertEquals("false", value("c:addparser:other:no.such.Parser"));

        int handlers = midlet.getSearchHandlers().size();
        assertEquals("true", value("c:addsearchhandler:app.ui.HtmlLinkHandler"));
        assertEquals(handlers + 1, midlet.getSearchHandlers().size());

        File home = Files.createTempDirectory("archivestest").toFile();
        File dir = new File(home, ".microemulator/filesystem/c");
        dir.mkdirs();
        Files.write(new File(dir, "note.txt").toPath(), utf8("hello file"));
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getPath());
        try {
            assertEquals("true", value("c:addurlhandler:ir.belvovik.net.FileUrlHandler"));
            assertEquals("hello file", load("file\\:///c/note.txt"));
        } finally {
            System.setProperty("user.home", userHome);
        }
    }

    @Test
    public void indexArchiveLooksEachNameUpInItsBlock() throws Exception {
        IndexArchive archive = new IndexArchive(new UrlResource(host.replace("\\", "") + "/idx/"));
        assertEquals("alpha page", text(archive.openStream("aaa.xml")));
        assertEquals("beta page", text(archive.openStream("beta.xml")));
        assertEquals("gamma page", text(archive.openStream("gamma.xml")));
        assertEquals("gamma page", text(archive.openStream("zeta.xml")));
        assertNull(archive.openStream("alphabet.xml"));
        assertEquals("Alpha", archive.getDescription("alpha.xml"));
        assertNull(archive.getDescription("gamma.xml"));
        assertArrayEquals(new String[] {"false:true"}, archive.getParams("alpha.xml"));
    }

    @Test
    public void decoderRestoresEveryByteAndStopsAtAnOddTail() throws Exception {
        byte[] all = new byte[256];
        for (int i = 0; i < all.length; i++) {
            all[i] = (byte) i;
        }
        byte[] encoded = Arrays.copyOf(encode(all), 513);
        RecordStore store = RecordStore.openRecordStore("archivestest", true);
        int record = store.addRecord(encoded, 0, encoded.length);
        store.closeRecordStore();

        InputStream in = new UrlResource("secure:rms://archivestest:" + record).openInputStream();
        assertEquals(256, in.available());
        for (int i = 0; i < 256; i++) {
            assertEquals(i, in.read());
        }
        assertEquals(-1, in.read());
    }

    @Test
    public void secureUrlArchiveDecodesItsResource() throws Exception {
        assertEquals("hello secure url", load("archive\\:secureurl\\:" + host + "/enc/?note.txt"));
        assertTrue(load("archive\\:url\\:" + host + "/enc/?note.txt").indexOf("hello") == -1);
    }

    @Test
    public void aBlankLineInAnIndexKeepsTheEntriesAfterIt() throws Exception {
        assertTrue(load("archive\\:simple\\:" + host + "/gap/?gap.xml").indexOf("gap page") > -1);
    }

    @Test
    public void closingADecodingStreamClosesTheStreamItWraps() throws Exception {
        boolean[] closed = {false};
        new DecodingInputStream(new ByteArrayInputStream(new byte[2]) {
            public void close() {
                closed[0] = true;
            }
        }).close();
        assertTrue(closed[0]);
    }

    @Test
    public void aFailedSaveToTheRecordStoreReportsFalse() throws Exception {
        RecordStore store = RecordStore.openRecordStore("archivestest-props", true);
        int first = store.addRecord(new byte[1], 0, 1);
        store.addRecord(new byte[1], 0, 1);
        store.deleteRecord(first);
        store.closeRecordStore();
        assertFalse(new PropertyStore().setProperty("key", "value").saveToRecordStore("archivestest-props"));
    }

    @Test
    public void addingAnArchiveAgainWithOrWithoutItsSlashKeepsOne() throws Exception {
        int count = midlet.getArchives().length;
        run("c:addarchive:simple:/recipes:false");
        run("c:addarchive:simple:/recipes/:false");
        assertEquals(count, midlet.getArchives().length);
    }

    private static String pageText(String action) throws Exception {
        run(action);
        return ((TransferFlow) page()).toValue("total");
    }

    private static String load(String url) throws Exception {
        return value("c:str_load:" + url);
    }

    private static String text(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1; c = in.read()) {
            out.write(c);
        }
        String s = out.toString("UTF-8");
        return s.substring(s.indexOf("<p>") + 3, s.indexOf("</p>"));
    }

    private static String page(String text) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><html><body><p>" + text + "</p></body></html>");
    }

    /** An index archive entry line with record 0, the numbers written as IndexArchive reads them. */
    private static String entry(String name, int offset, int length, String description, String linkAndParams) {
        return name + "\t" + (17 ^ 0x471543) + "\t" + ((offset * 3 + 11) ^ 0xFEF443) + "\t"
                + ((length * 3 + 11) ^ 0xFEF443) + "\t" + description + "\t" + linkAndParams + "\n";
    }

    /** Each byte as two, low then high, with random noise in the bits the decoder ignores. */
    private static byte[] encode(byte[] plain) {
        Random noise = new Random(7);
        byte[] out = new byte[plain.length * 2];
        for (int i = 0; i < plain.length; i++) {
            int b = plain[i] & 0xFF;
            out[2 * i] = (byte) ((b & 3) | (b & 4) << 2 | (b & 8) << 4 | noise.nextInt(256) & 0x6C);
            out[2 * i + 1] = (byte) ((b & 0x10) >> 3 | (b & 0x60) >> 2 | (b & 0x80) >> 1 | noise.nextInt(256) & 0xA5);
        }
        return out;
    }

    private static byte[] utf8(String s) throws Exception {
        return s.getBytes("UTF-8");
    }
}
