package belvovik;

import static org.junit.Assert.*;

import app.ui.ActionHandler;
import app.ui.MediaLink;
import app.ui.Navigator;
import app.ui.Rectangle;
import app.ui.UiComponent;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class MediaTest extends MidletTestBase {

    @BeforeClass
    public static void addMediaPlugIn() throws Exception {
        assertEquals("true", value("c:addparser:media:ir.belvovik.toolkit.parser.media.MediaParser"));
        assertEquals("true", value("c:addcommand:media:ir.belvovik.toolkit.parser.media.MediaCommand"));
    }

    private static boolean key(int type, int keyCode) {
        return midlet.getCanvas().handleKeyState(type, keyCode, false);
    }

    @Test
    public void mediaPagePlaysTheShippedSoundToItsEnd() throws Exception {
        run("c:p:mediaerror:none");
        final Object shown = run("w:media::/sound/beep.wav:false:c\\:p\\:mediaerror\\:shown")[0];
        assertTrue(shown instanceof MediaLink);
        assertSame(shown, page());
        final Navigator nav = ((MediaLink) shown).getLink();
        assertEquals(3, nav.getChildCount());
        UiComponent seekBar = nav.getFocusedChild();
        assertSame(nav.getChild(0), seekBar);
        assertTrue(seekBar.getWidth() > 0);

        final boolean[] ended = {false};
        nav.addListener((ActionHandler) e -> ended[0] |= "MediaEnd".equals(e.getArgument()));
        int fire = midlet.getCanvas().getKeyCode(Canvas.FIRE);
        key(1, fire);
        key(2, fire);
        assertTrue(waitFor(() -> ended[0], 5000));
        assertEquals("none", value("c:p:mediaerror"));
        run("c:back");
    }

    @Test
    public void videoAreaTakesTheSpaceAboveTheLink() throws Exception {
        MediaLink ml = (MediaLink) run("w:media::/sound/beep.wav:true")[0];
        ml.setBounds(new Rectangle(0, 0, 120, 150));
        Rectangle inner = ml.getInnerBounds();
        UiComponent video = ml.getChild(0);
        int fontHeight = ml.getFont().getHeight();
        assertEquals(inner.getWidth(), video.getWidth());
        assertEquals(inner.getHeight() - fontHeight, video.getHeight());
        assertEquals(inner.getY() + inner.getHeight() - fontHeight, ml.getLink().getY());
        run("c:back");
    }

    @Test
    public void playUsesTheGivenTypeAndStopStopsIt() throws Exception {
        // the tone file has no extension: without the type no player can be made
        run("c:play:/media/tone");
        assertEquals("false", value("c:stop"));
        run("c:play:/media/tone:audio/midi");
        assertEquals("true", value("c:stop"));
        assertEquals("false", value("c:stop"));
    }

    @Test
    public void playStoppedByAKeyWhenAsked() throws Exception {
        run("c:play:/media/tone:audio/midi:50:1:true");
        assertFalse(key(2, '*'));
        assertEquals("false", value("c:stop"));
    }

    @Test
    public void playtoneKnowsTheAlertTypes() throws Exception {
        assertEquals("true", value("c:playtone:info"));
        assertEquals("false", value("c:playtone:ring"));
        assertEquals("", value("c:playtone:alarm:50:2"));
    }

    @Test
    public void flashHoldsTheKeysUntilItsCountIsDone() throws Exception {
        run("c:flash:100:50");
        assertTrue(key(2, '*'));
        assertFalse(key(2, '*'));
        run("c:flash:1:20");
        Thread.sleep(300);
        assertFalse(key(2, '*'));
    }
}
