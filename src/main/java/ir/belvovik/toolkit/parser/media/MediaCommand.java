/*
 * Runs media script commands: alert tones, playing a URL through a Mobile Media API Player,
 * stopping that player, and flashing the backlight. invoke dispatches on the command name and
 * resolves each param through AmuzeshAshpaziV1.instance. It logs failures instead of throwing
 * them. The Player sits in a static field, so "play" and "stop" act on one player shared by every
 * instance. Repeated tones and flashes run on their own Timer, and unknown commands return null.
 */
package ir.belvovik.toolkit.parser.media;

import app.ui.AppCanvas.PointerOwner;
import app.ui.CanvasInputListener;
import app.ui.Log;
import app.ui.MediaPlayTask;
import app.ui.MediaStopper;
import app.ui.ScriptInvoker;
import app.ui.TextUtils;
import app.ui.UrlResource;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import belvovik.AmuzeshAshpaziV1;

public class MediaCommand implements ScriptInvoker {

    @Override
    public Object invoke(String commandName, String[] params) {
        String ans = "";
        if ("playtone".equals(commandName)) {
            if (params.length > 0) {
                ans = "false";
                try {
                    String type = AmuzeshAshpaziV1.instance.resolve(params[0]);
                    // alertType is reset on each call and can be read through getAlertType. A name
                    // outside the five listed leaves it null, so the answer stays "false".
                    alertType = null;
                    if ("alarm".equals(type)) {
                        alertType = AlertType.ALARM;
                    } else if ("confirmation".equals(type)) {
                        alertType = AlertType.CONFIRMATION;
                    } else if ("error".equals(type)) {
                        alertType = AlertType.ERROR;
                    } else if ("info".equals(type)) {
                        alertType = AlertType.INFO;
                    } else if ("warning".equals(type)) {
                        alertType = AlertType.WARNING;
                    }
                    if (alertType != null) {
                        // With more than two params the tone repeats. params[1] is the period and
                        // the optional params[3] is the initial delay, both in milliseconds, and
                        // the whole params array goes to MediaPlayTask. Otherwise the tone sounds
                        // once and the answer is "true".
                        if (params.length > 2) {
                            int duration = TextUtils.parseInt(AmuzeshAshpaziV1.instance.resolve(params[1]));
                            int delay = 0;
                            if (params.length > 3) {
                                delay = TextUtils.parseInt(AmuzeshAshpaziV1.instance.resolve(params[3]));
                            }
                            Timer t = new Timer();
                            TimerTask tt = new MediaPlayTask(this, params, t);
                            t.schedule(tt, delay, duration);
                            ans = "";
                        } else {
                            alertType.playSound(Display.getDisplay(AmuzeshAshpaziV1.instance));
                            ans = "true";
                        }
                    }
                } catch (Exception e) {
                    Log.error(className, null, e);
                }
            }
        } else if ("play".equals(commandName)) {
            if (params.length > 0) {
                try {
                    String url = AmuzeshAshpaziV1.instance.resolve(params[0]);
                    String type = null;
                    if (params.length > 1) {
                        type = AmuzeshAshpaziV1.instance.resolve(params[1]);
                    }
                    // With no explicit type, the content type is guessed from the URL extension.
                    // An unknown extension passes the type to Manager.createPlayer still null or
                    // empty.
                    if (type == null || type.length() == 0) {
                        String lUrl = url.toLowerCase();
                        if (lUrl.endsWith(".wav")) {
                            type = "audio/x-wav";
                        } else if (lUrl.endsWith(".amr")) {
                            type = "audio/amr";
                        } else if (lUrl.endsWith(".mp3")) {
                            type = "audio/mp3";
                        } else if (lUrl.endsWith(".au")) {
                            type = "audio/basic";
                        } else if (lUrl.endsWith(".midi") || lUrl.endsWith(".mid")) {
                            type = "audio/midi";
                        }
                    }
                    String volume = null;
                    if (params.length > 2) {
                        volume = AmuzeshAshpaziV1.instance.resolve(params[2]);
                    }
                    // loopCount stays 1 when params[3] is missing or does not parse.
                    int loopCount = 1;
                    if (params.length > 3) {
                        try {
                            loopCount = Integer.parseInt(AmuzeshAshpaziV1.instance.resolve(params[3]));
                        } catch (Exception nfe) {
                        }
                    }
                    // The current player is stopped first unless a sixth param is given and is not
                    // "true".
                    if (params.length < 6 || "true".equals(AmuzeshAshpaziV1.instance.resolve(params[5]))) {
                        invoke("stop", new String[]{});
                    }
                    InputStream in = new UrlResource(url).openInputStream();
                    // If creating or realizing the player fails, the stream is closed here and the
                    // exception goes on to the outer catch, which logs it.
                    try {
                        player = Manager.createPlayer(in, type);
                        player.realize();
                    } catch (Exception e) {
                        in.close();
                        throw e;
                    }
                    // The loop count and volume are set after realize and before start. A volume
                    // failure is logged, but playback still starts.
                    player.setLoopCount(loopCount);
                    if (volume != null && volume.length() > 0) {
                        try {
                            VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
                            vc.setLevel(TextUtils.parseInt(volume));
                        } catch (Exception e) {
                            Log.error(className, null, e);
                        }
                    }
                    player.start();
                    if (params.length > 4 && "true".equals(AmuzeshAshpaziV1.instance.resolve(params[4]))) {
                        AmuzeshAshpaziV1.instance.getCanvas().addInputListener(new MediaStopper(this));
                    }
                } catch (Exception e) {
                    Log.error(className, null, e);
                }
            }
        } else if ("stop".equals(commandName)) {
            // The answer is "true" only when a player existed and stopped and closed without
            // error. The field is cleared only in that case.
            ans = "false";
            if (player != null) {
                try {
                    player.stop();
                    player.close();
                    player = null;
                    ans = "true";
                } catch (Exception e) {
                    Log.error(className, null, e);
                }
            }
        } else if ("flash".equals(commandName)) {
            if (params.length > 1) {
                try {
                    int count = Integer.parseInt(AmuzeshAshpaziV1.instance.resolve(params[0]));
                    int duration = Integer.parseInt(AmuzeshAshpaziV1.instance.resolve(params[1]));
                    Timer t = new Timer();
                    TimerTask tt = new FlashTask(this, count, duration, t);
                    // The first flash comes after duration and then every 2*duration, so each
                    // flash of duration milliseconds is followed by a gap of the same length.
                    t.schedule(tt, duration, 2 * duration);
                } catch (Exception e) {
                    Log.error(className, null, e);
                }
            }
        } else {
            return null;
        }
        return ans;
    }

    /**
     * Flashes the backlight a set number of times and stops early on any key or pointer input. It
     * starts listening to the canvas as soon as it is built, before the first flash.
     */
    private static class FlashTask extends TimerTask implements CanvasInputListener {

        int remainingFlashes;
        int flashDuration;
        Display display;
        private final MediaCommand enclosing;
        private final Timer timer;

        public FlashTask(MediaCommand enclosing, int count, int duration, Timer timer) {
            this.enclosing = enclosing;
            this.timer = timer;
            remainingFlashes = count;
            flashDuration = duration;
            display = Display.getDisplay(AmuzeshAshpaziV1.instance);
            AmuzeshAshpaziV1.instance.getCanvas().addInputListener(this);
        }

        @Override
        public void run() {
            // The count is decremented first, so a count of 3 flashes with 2, 1 and 0 left and
            // finishes on the fourth run at -1. A count of 0 finishes on the first run.
            remainingFlashes--;
            if (remainingFlashes < 0) {
                finish();
            } else {
                display.flashBacklight(flashDuration);
            }
        }

        /**
         * Reached from the timer or from input. It unregisters the listener, cancels the task and
         * its timer, and turns the backlight off.
         */
        private void finish() {
            AmuzeshAshpaziV1.instance.getCanvas().removeInputListener(this);
            this.cancel();
            timer.cancel();
            display.flashBacklight(0);
        }

        @Override
        public boolean handleKeyState(int prop, int key, boolean virtual) {
            finish();
            return true;
        }

        @Override
        public boolean handleInput(int prop, int x, int y, long ts, PointerOwner owner) {
            finish();
            return true;
        }
    }

    private AlertType alertType;

    public static AlertType getAlertType(MediaCommand command) {
        return command.alertType;
    }
    /**
     * Shared by all instances. It is null before the first play and after a successful stop.
     */
    private static Player player = null;

    private static final String className = MediaCommand.class.getName();
}
