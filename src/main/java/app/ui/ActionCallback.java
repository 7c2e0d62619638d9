package app.ui;

public interface ActionCallback extends Action {
    void onResult(ResultHolder resultHolder);
}
