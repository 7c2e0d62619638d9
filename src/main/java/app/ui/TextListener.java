package app.ui;

public interface TextListener extends Action {
    public void onResult(Object source, String value);
}
