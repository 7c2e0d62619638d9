package app.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

class HostCanvas extends Canvas {
    private final PlatformDetector host;

    HostCanvas(PlatformDetector host) {
        this.host = host;
    }

    @Override
    protected void paint(Graphics g) {
    }
}
