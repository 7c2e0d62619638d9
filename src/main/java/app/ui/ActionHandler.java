package app.ui;

public interface ActionHandler extends Action {
    void onAction(Event event);
}
