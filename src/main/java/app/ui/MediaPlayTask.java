package app.ui;

import ir.belvovik.toolkit.parser.media.MediaCommand;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;

import belvovik.AmuzeshAshpaziV1;

public class MediaPlayTask extends TimerTask {
    private final String[] args;
    private final MediaCommand mediaCommand;
    private final Timer timer;
    int remainingRuns;

    public MediaPlayTask(MediaCommand mediaCommand, String[] args, Timer timer) {
        this.mediaCommand = mediaCommand;
        this.args = args;
        this.timer = timer;
        this.remainingRuns = TextUtils.parseInt(AmuzeshAshpaziV1.instance.resolve(this.args[2]));
    }

    @Override
    public void run() {
        MediaCommand.getAlertType(this.mediaCommand).playSound(Display.getDisplay(AmuzeshAshpaziV1.instance));
        if (--this.remainingRuns < 0) {
            this.timer.cancel();
        }
    }
}
