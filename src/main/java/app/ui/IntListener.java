package app.ui;

public interface IntListener extends Action {
    public void onKeyEvent(Object source, int eventType, int keyCode);
}
