package app.ui;

import javax.microedition.lcdui.Canvas;

public class PlatformDetector {
    private Canvas canvas = new HostCanvas(this);

    public PlatformDetector() {
        this.canvas.setFullScreenMode(true);
    }

    public int getKeyCode(int keyCode) {
        return keyCode;
    }

    public Dimension createSize() {
        return new Dimension(this.canvas.getWidth(), this.canvas.getHeight());
    }

    public boolean isPlatform(String name) {
        return true;
    }

    public boolean hasPointerEvents() {
        return this.canvas.hasPointerEvents();
    }

    public boolean isFullScreenOnly() {
        return false;
    }
}
