package belvovik;

import static org.junit.Assert.*;

import app.ui.InputField;
import app.ui.PopupDialog;
import app.ui.TextLabel;
import app.ui.UiComponent;

import java.util.Vector;

import javax.wireless.messaging.TextMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;
import org.microemu.cldc.sms.LoopbackMessageConnection;

/** Phone calls, web pages, e-mail and SMS. */
public class MessagingTest extends MidletTestBase {

    private static final String HANDED = "MIDlet requests that the device handle the following URL: ";

    /** URLs the MIDlet handed to the phone, as MicroEmulator's host reports them. */
    private static final Vector handed = new Vector();

    @BeforeClass
    public static void setUp() throws Exception {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                if (text != null && text.startsWith(HANDED)) {
                    handed.addElement(text.substring(HANDED.length()));
                }
            }
        });
    }

    @Test
    public void webPagesAndCallsAreHandedToThePhone() throws Exception {
        run("http://127.0.0.1/menu.html;tel:02155501");
        assertTrue(waitFor(() -> handed.contains("http://127.0.0.1/menu.html") && handed.contains("tel:02155501"), 5000));
    }

    @Test
    public void phoneNumberListsShowEachNumberAndPickingOneCallsIt() throws Exception {
        run("tel:021555-8");
        assertEquals("021555 021556 021557 021558", labels(page()));
        find(page(), "021556", TextLabel.class).fireEvent();
        assertTrue(waitFor(() -> handed.contains("tel:021556"), 5000));

        run("tel:111,222");
        assertEquals("111 222", labels(page()));
        find(page(), "222", TextLabel.class).fireEvent();
        assertTrue(waitFor(() -> handed.contains("tel:222"), 5000));
    }

    @Test
    public void mailtoOpensTheEmailPageWhichHandsTheMailToThePhone() throws Exception {
        run("mailto:chef@example.com:Rice and beans");
        UiComponent mail = page();
        assertEquals("chef@example.com", find(mail, "chef@example.com", InputField.class).getText());
        assertNotNull(find(mail, "Rice and beans", InputField.class));
        find(mail, value("c:bundle:send"), TextLabel.class).fireEvent();
        assertTrue(waitFor(() -> handed.contains("mailto:chef@example.com?body=Rice%20and%20beans"), 5000));
    }

    @Test
    public void composeFormSendsWhatWasTypedAndDropsLettersFromTheNumber() throws Exception {
        int depth = stack().size();
        run("sms:Salam:0912");
        UiComponent form = page();
        find(form, "0912", InputField.class).setText("09a12b345");
        find(form, "Salam", InputField.class).setText("Kabab tonight");
        assertNotNull(find(form, "0912345", InputField.class));
        int sent = LoopbackMessageConnection.outbox.size();
        send(form);
        assertTrue(waitFor(() -> LoopbackMessageConnection.outbox.size() > sent, 5000));
        TextMessage m = (TextMessage) LoopbackMessageConnection.outbox.lastElement();
        assertEquals("sms://0912345", m.getAddress());
        assertEquals("Kabab tonight", m.getPayloadText());
        assertTrue("the form closes once sent", waitFor(() -> stack().size() == depth, 5000));
    }

    @Test
    public void backspaceAfterSettingANumberWithLettersDeletesItsLastDigitAndTypedLettersAreKeptOut() throws Exception {
        assertTrue(waitFor(() -> find(stack(), c -> c instanceof PopupDialog && c.isVisible()) == null, 8000));
        run("sms:Salam:0912");
        InputField number = find(page(), "0912", InputField.class);
        number.requestFocus();
        number.setText("09a12");
        press(-8);
        assertEquals("091", number.getText());
        press('a');
        press('5');
        assertEquals("a typed letter is kept out of the number", "0915", number.getText());
    }

    @Test
    public void aNumberWithASemicolonIsSentWholeAndNotCutAtIt() throws Exception {
        assertTrue(waitFor(() -> find(stack(), c -> c instanceof PopupDialog && c.isVisible()) == null, 8000));
        run("sms:Salam:0912\\;7");
        UiComponent form = page();
        assertNotNull(find(form, "0912;7", InputField.class));
        int sent = LoopbackMessageConnection.outbox.size();
        send(form);
        assertTrue("a message is shown", waitFor(() -> stack().getLastChild() instanceof PopupDialog, 5000));
        assertTrue("the failure message goes", waitFor(() -> !stack().getLastChild().isVisible(), 8000));
        assertEquals("nothing went to 0912", sent, LoopbackMessageConnection.outbox.size());
    }

    @Test
    public void composeFormWithoutPreviewSendsTheLinkTextToTheTypedNumber() throws Exception {
        int depth = stack().size();
        run("sms:Ghormeh recipe::false");
        UiComponent form = page();
        find(form, "", InputField.class).setText("0913");
        int sent = LoopbackMessageConnection.outbox.size();
        send(form);
        assertTrue(waitFor(() -> LoopbackMessageConnection.outbox.size() > sent, 5000));
        TextMessage m = (TextMessage) LoopbackMessageConnection.outbox.lastElement();
        assertEquals("sms://0913", m.getAddress());
        assertEquals("Ghormeh recipe", m.getPayloadText());
        assertTrue(waitFor(() -> stack().size() == depth, 5000));
    }

    @Test
    public void sendSmsDeliversTheTextAndRunsTheSentAction() throws Exception {
        receive("5101:c\\:p\\:sms_in\\:{#text}::");
        run("c:sendsms:Two eggs:0912345:5101:{c:bundle:pleasewait}:c\\:p\\:sms_out\\:sent:c\\:p\\:sms_out\\:failed");
        assertTrue(waitFor(() -> "sent".equals(value("c:p:sms_out")) && "Two eggs".equals(value("c:p:sms_in")), 5000));
    }

    @Test
    public void receivedSmsRunsTheTemplateWithTextAndSender() throws Exception {
        receive("5102:c\\:p\\:sms_got\\:{#sender} says {#text}::");
        run("c:sendsms:a\\:b\\;c:+98912:5102");
        assertTrue(waitFor(() -> "+98912 says a:b;c".equals(value("c:p:sms_got")), 5000));
    }

    @Test
    public void pushRegistrationRunsItsSuccessAction() throws Exception {
        run("c:addpush:sms\\://\\:5103:*:c\\:p\\:push\\:ok:c\\:p\\:push\\:error:c\\:p\\:push\\:denied");
        assertEquals("ok", value("c:p:push"));
    }

    @Test
    public void failedSendsRunTheFailureAction() throws Exception {
        // nobody listens on the port
        run("c:sendsms:x:0912:5198::c\\:p\\:sms_f1\\:sent:c\\:p\\:sms_f1\\:failed");
        // a number with a letter
        run("c:sendsms:x:09a2:5198::c\\:p\\:sms_f2\\:sent:c\\:p\\:sms_f2\\:failed");
        assertTrue(waitFor(() -> "failed".equals(value("c:p:sms_f1")) && "failed".equals(value("c:p:sms_f2")), 5000));
    }

    @Test
    public void singleReceiverStopsAfterOneMessageAndRemoveReplacesAReceiver() throws Exception {
        receive("5104:c\\:p\\:sms_one\\:{#text}:true:");
        run("c:sendsms:first:0912:5104");
        assertTrue(waitFor(() -> "first".equals(value("c:p:sms_one")), 5000));
        Thread.sleep(500);
        run("c:sendsms:second:0912:5104::c\\:p\\:sms_two\\:sent:c\\:p\\:sms_two\\:failed");
        assertTrue("the single receiver is closed", waitFor(() -> "failed".equals(value("c:p:sms_two")), 5000));

        receive("5105:c\\:p\\:sms_old\\:{#text}::");
        receive("5105:c\\:p\\:sms_new\\:{#text}:false:true");
        run("c:sendsms:third:0912:5105");
        assertTrue(waitFor(() -> "third".equals(value("c:p:sms_new")), 5000));
        assertEquals("", value("c:p:sms_old"));
    }

    /** Opens a receiver with c:receivesms:ARGS and waits until it listens. */
    private static void receive(String args) throws Exception {
        run("c:p:sms_listening:no");
        run("c:receivesms:" + args + ":c\\:p\\:sms_listening\\:yes");
        assertTrue(waitFor(() -> "yes".equals(value("c:p:sms_listening")), 5000));
    }

    /** The first component of the type (with the text, unless null) under c. */
    private static <T extends UiComponent> T find(UiComponent c, String text, Class<T> type) {
        return type.cast(find(c, w -> type.isInstance(w) && (text == null || text.equals(textOf(w)))));
    }

    private static String textOf(UiComponent c) {
        return c instanceof TextLabel ? ((TextLabel) c).getText()
                : c instanceof InputField ? ((InputField) c).getText() : null;
    }

    /** The texts of the page's links, in order. */
    private static String labels(UiComponent c) {
        StringBuffer b = new StringBuffer();
        collect(c, b);
        return b.toString().trim();
    }

    private static void collect(UiComponent c, StringBuffer b) {
        if (c instanceof TextLabel && c.getUserData() != null) {
            b.append(((TextLabel) c).getText()).append(' ');
        }
        for (int i = 0; i < c.getChildCount(); i++) {
            collect(c.getChild(i), b);
        }
    }
}
