package belvovik;

import static org.junit.Assert.*;

import app.ui.ActionHandler;
import app.ui.MediaLink;
import app.ui.Navigator;
import app.ui.Rectangle;
import app.ui.UiComponent;
import app.ui.UrlHandler;
import app.ui.UrlResource;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

public class MediaTest extends MidletTestBase {

    @BeforeClass
    public static void addMediaPlugIn() throws Exception {
        assertEquals("true", value("c:addparser:media:ir.belvovik.toolkit.parser.media.MediaParser"));
        assertEquals("true", value("c:addcommand:media:ir.belvovik.toolkit.parser.media.MediaCommand"));
    }

    /** Presses fire on the media page and waits until its navigator reports the end. */
    private static void playToEnd(Navigator nav) throws Exception {
        final boolean[] ended = {false};
        nav.addListener((ActionHandler) e -> ended[0] |= "MediaEnd".equals(e.getArgument()));
        int fire = midlet.getCanvas().getKeyCode(Canvas.FIRE);
        key(1, fire);
        key(2, fire);
        assertTrue(waitFor(() -> ended[0], 5000));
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

        playToEnd(nav);
        assertEquals("none", value("c:p:mediaerror"));
        run("c:back");
    }

    @Test
    public void twoQuickPlaysMakeOnePlayer() throws Exception {
        // a source that takes a moment to open, as one over the network does
        UrlResource.addHandler(new UrlHandler() {
            public boolean supportsUrl(String url) {
                return url.startsWith("slow:");
            }

            public InputStream openInputStream(String url) throws IOException {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                }
                return MediaTest.class.getResourceAsStream(url.substring(5));
            }
        });
        final Navigator nav = ((MediaLink) run("w:media::slow\\:/sound/beep.wav:false")[0]).getLink();
        final int[] ends = {0};
        nav.addListener((ActionHandler) e -> ends[0] += "MediaEnd".equals(e.getArgument()) ? 1 : 0);
        // the host keeps each player it makes until the player is closed
        Field open = org.microemu.MIDletBridge.class.getDeclaredField("players");
        open.setAccessible(true);
        List<?> players = (List<?>) open.get(null);
        int before = players.size();
        int fire = midlet.getCanvas().getKeyCode(Canvas.FIRE);
        key(1, fire);
        key(2, fire);
        key(1, fire);
        key(2, fire);
        assertTrue(waitFor(() -> ends[0] > 0, 5000));
        Thread.sleep(1000);
        assertEquals("no second player plays on", 1, ends[0]);
        assertEquals("no player is left open", before, players.size());
        run("c:back");
    }

    @Test
    public void stopClosesThePlayerAndPlayMakesANewOne() throws Exception {
        final Navigator nav = ((MediaLink) run("w:media::/sound/beep.wav:false")[0]).getLink();
        Field playerField = Navigator.class.getDeclaredField("player");
        playerField.setAccessible(true);
        Player midi = Manager.createPlayer(getClass().getResourceAsStream("/media/tone"), "audio/midi");
        midi.realize();
        midi.start();
        playerField.set(nav, midi);
        assertTrue(nav.isPlaying());
        nav.stop();
        assertEquals(Player.CLOSED, midi.getState());

        playToEnd(nav);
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
