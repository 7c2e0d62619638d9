/*
 * Starts playback for a Navigator on its own thread. When no player exists yet, it builds one from
 * the media source, realizes it, attaches any video to the screen, sets volume, registers an end
 * listener, and starts it. When a player already exists, it only calls start again. Every failure
 * is logged and then reported through the navigator's fireError.
 */
package app.ui;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

class MediaStarter extends Thread {
    final Navigator mediaBox;

    MediaStarter(Navigator mediaBox) {
        this.mediaBox = mediaBox;
    }

    @Override
    public void run() {
        // one starter at a time, so that quick plays share one player:
        synchronized (MediaStarter.class) {
        InputStream is;
        // Any player left from an earlier run, including one whose setup threw after creation,
        // takes the restart branch below.
        if (this.mediaBox.player == null) {
            try {
                String type = this.mediaBox.getMimeType(this.mediaBox.mediaSource.toString());
                System.out.println("type: " + type + " " + this.mediaBox.mediaSource);
                // Without a known MIME type the source string is used as a locator; with one, the
                // content is streamed and labelled with that type.
                if (type == null) {
                    this.mediaBox.player = Manager.createPlayer(this.mediaBox.mediaSource.toString());
                } else {
                    is = this.mediaBox.mediaSource.openInputStream();
                    if (is != null) {
                        this.mediaBox.player = Manager.createPlayer(is, type);
                    } else {
                        // Thrown inside the try, so it ends up in the same log-and-fireError path
                        // as a creation failure.
                        throw new IllegalArgumentException("null input");
                    }
                }
                // Controls are requested only after realize, because a player that has not been
                // realized yet refuses getControl.
                this.mediaBox.player.realize();
                this.mediaBox.videoControl = (VideoControl) this.mediaBox.player.getControl("VideoControl");
                if (this.mediaBox.videoControl != null) {
                    // Video is drawn straight onto the navigator's screen, and its bounds are set
                    // before it is shown.
                    this.mediaBox.videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this.mediaBox.screen);
                    this.mediaBox.updateVideoBounds();
                    this.mediaBox.videoControl.setVisible(true);
                    this.mediaBox.screen.flushRepaints();
                }
                VolumeControl volume = (VolumeControl) this.mediaBox.player.getControl("VolumeControl");
                if (volume != null) {
                    try {
                        // Volume is set both before and after start, and each attempt logs its own
                        // failure without stopping playback.
                        volume.setLevel(100);
                    } catch (Exception ex) {
                        Log.error(Navigator.logTag, null, ex);
                    }
                }
                // The listener is registered before start so that it can hear the first events
                // from playback.
                this.mediaBox.player.addPlayerListener(new MediaEndListener(this));
                this.mediaBox.player.start();
                if (volume != null) {
                    try {
                        volume.setLevel(100);
                    } catch (Exception ex2) {
                        Log.error(Navigator.logTag, null, ex2);
                    }
                }
                this.mediaBox.repaint();
            } catch (Exception e) {
                Log.error(Navigator.logTag, null, e);
                this.mediaBox.fireError("Error in playing", e);
            }
        } else {
            try {
                this.mediaBox.player.start();
            } catch (Exception e2) {
                Log.error(Navigator.logTag, null, e2);
                this.mediaBox.fireError("Error in playing", e2);
            }
        }
        }
    }
}
