/*
 * Action callback for key events, given the source, the event type and the key code.
 */
package app.ui;

public interface KeyEventListener extends Action {
    public void onKeyEvent(Object source, int eventType, int keyCode);
}
