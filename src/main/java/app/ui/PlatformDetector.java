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

    public Dimension getScreenSize() {
        return createSize();
    }

    public boolean isTouchSupported() {
        return hasPointerEvents();
    }

    public boolean isTouchMode() {
        return hasPointerEvents();
    }

    public boolean isTouchDevice() {
        return hasPointerEvents();
    }

    public boolean supportsKeyboard() {
        return hasPointerEvents();
    }

    public boolean isToolkitMode() {
        return isFullScreenOnly();
    }
}
