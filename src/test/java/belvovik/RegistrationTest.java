package belvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.ui.InputField;
import app.ui.LanguageProperties;
import app.ui.PopupDialog;
import app.ui.TextLabel;
import app.ui.TransferFlow;
import app.ui.UiComponent;


import org.junit.Test;

/**
 * Registration page and check (w:register, c:register, c:prc, c:prcs). Only refusals are shown here: no
 * passing answer is computed or stored.
 */
public class RegistrationTest extends MidletTestBase {

    private static UiComponent find(UiComponent w, Class type, String text) {
        return find(w, c -> type.isInstance(c) && (text == null || text.equals(((TextLabel) c).getText())));
    }

    private static TransferFlow openRegisterPage() throws Exception {
        run("w:register::" + midlet.escape("Enter the answer to the code:"));
        assertTrue(waitFor(new Condition() {
            public boolean holds() {
                return page() instanceof TransferFlow && find(page(), InputField.class, null) != null;
            }
        }, 3000));
        return (TransferFlow) page();
    }

    @Test
    public void registrationPageShowsRequestCodeAndAnswerField() throws Exception {
        TransferFlow registerPage = openRegisterPage();
        String code = value("c:prc");
        assertTrue("code is 1 + the archive's market code + seed + install id: " + code, code.startsWith("13"));
        String shown = registerPage.toValue(null);
        assertTrue(shown, shown.indexOf("Enter the answer to the code:") > -1);
        assertTrue(shown, shown.indexOf(code) > -1);
        assertNotNull(find(registerPage, TextLabel.class, LanguageProperties.getInstance().translate("register")));
    }

    @Test
    public void emptyAndWrongAnswersAreRefusedOnThePage() throws Exception {
        String[] answers = { "", "12345" };
        for (int i = 0; i < answers.length; i++) {
            TransferFlow registerPage = openRegisterPage();
            InputField answer = (InputField) find(registerPage, InputField.class, null);
            answer.setText(answers[i]);
            ((TextLabel) find(registerPage, TextLabel.class,
                    LanguageProperties.getInstance().translate("register"))).fireEvent();
            assertTrue("refusal message over the page for '" + answers[i] + "'",
                    stack().getLastChild() instanceof PopupDialog);
            assertSame(registerPage, page());
            assertEquals("", value("c:p:registercode"));
            ((PopupDialog) stack().getLastChild()).close();
        }
    }

    @Test
    public void checkRefusesMissingMalformedAndWrongAnswers() throws Exception {
        assertEquals("false", value("c:prcs"));
        assertEquals("false", value("c:prcs:abc"));
        assertEquals("false", value("c:prcs:12345"));
        assertEquals("false", value("c:prcs:۱۲۳۴۵"));
        assertEquals("false", value("c:prcs:99999999999999999999"));
        run("c:p:regresult:none:true");
        assertEquals("false", value("c:register:12345:c\\:p\\:regresult\\:ok\\:true:c\\:p\\:regresult\\:failed\\:true"));
        assertEquals("failed", value("c:p:regresult"));
        assertEquals("false", value("c:register"));
        assertEquals("", value("c:p:registercode"));
    }

    @Test
    public void registerHandlerLeavesOtherCommandsToOthers() throws Exception {
        assertEquals("", value("c:nosuchcommand:12345"));
    }

    @Test
    public void requestCodeStaysTheSameAcrossUsesAndStarts() throws Exception {
        String code = value("c:prc");
        assertEquals(code, value("c:prc"));
        restart();
        assertEquals(code, value("c:prc"));
    }
}
