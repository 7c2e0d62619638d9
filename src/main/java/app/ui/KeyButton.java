/*
 * Turns a check-box toggle into key events. Checking the box presses a key and starts a repeating
 * timer task; unchecking it cancels that task and releases the key. A second press within the
 * double-click window moves to the next code in keys and sends it after a backspace, so the
 * character just typed is replaced. All instances share one Timer.
 */
package app.ui;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A key that repeats its key code while held down. Pressing it again quickly
 * cycles through its key codes.
 */
class KeyButton extends CheckBox implements PropertyChangeListener {

    /**
     * Milliseconds; the short constructor also uses it as the initial repeat delay.
     */
    private static int doubleClickWindow = 800;

    private static int defaultRepeatRate = 100;

    /**
     * One timer thread serves every KeyButton, and each press schedules a new task on it.
     */
    private static Timer timer = new Timer();

    private TimerTask repeatTask;

    private long lastPressTime = 0L;

    /**
     * Index into keys of the code last sent; a slow press resets it to 0.
     */
    private int pos = 0;

    private int currentKey = 0;

    int[] keys;

    private long repeatDelay;

    private long repeatRate;

    private boolean controlButton;

    public KeyButton(String text, int[] keys, long repeatDelay, long repeatRate, boolean controlButton) {
        super(text);
        this.keys = keys;
        this.repeatDelay = repeatDelay;
        this.repeatRate = repeatRate;
        this.controlButton = controlButton;
        super.addListener(this);
        buttonSelectStyle = null;
        if (controlButton) {
            if ("Del".equals(text)) {
                buttonStyle = "KEYBOARD-CONTROL2";
                buttonClickStyle = "KEYBOARD-CONTROL2:CLICK";
            } else {
                buttonStyle = "KEYBOARD-CONTROL";
                buttonClickStyle = "KEYBOARD-CONTROL:CLICK";
            }
        } else {
            buttonStyle = "KEYBOARD";
            buttonClickStyle = "KEYBOARD:CLICK";
        }
        applyTheme();
    }

    public KeyButton(String label, int[] keys, boolean controlButton) {
        this(label, keys, doubleClickWindow, defaultRepeatRate, controlButton);
    }

    public int[] getKeys() {
        return keys;
    }

    public void setKeys(int[] keys) {
        this.keys = keys;
    }

    @Override
    public void onResult(Object source, String propertyName) {
        if (propertyName.equals("State") && keys != null) {
            if (isChecked()) {
                long current = System.currentTimeMillis();
                // Example: with keys {a,b,c} and pos 2, a press 300 ms after the last one wraps
                // pos to 0 and sends a. A key with only one code never cycles.
                if ((current - lastPressTime) <= doubleClickWindow && keys.length != 1) {
                    pos++;
                    if (pos > (keys.length - 1)) {
                        pos = 0;
                    }
                    currentKey = keys[pos];
                    sendKey(currentKey);
                } else {
                    pos = 0;
                    currentKey = keys[pos];
                    // 1 = key pressed
                    fireKeyEvent(1, currentKey);
                }
                lastPressTime = current;
                repeatTask = new KeyRepeatTask(this);
                // The task first runs after repeatDelay ms, then every repeatRate ms until release
                // cancels it.
                timer.schedule(repeatTask, repeatDelay, repeatRate);
            } else {
                if (repeatTask != null) {
                    repeatTask.cancel();
                }
                // 2 = key released
                fireKeyEvent(2, currentKey);
            }
        }
    }

    /**
     * Send key to system
     * 
     * @param key
     *            the keystroke to send
     */
    final void sendKey(int key) {
        // send a backspace to ensure there is only one keypress
        fireKeyEvent(1, -8);
        fireKeyEvent(2, -8);
        fireKeyEvent(1, key);
        if (repeatTask != null) {
            repeatTask.cancel();
        }
    }

}
