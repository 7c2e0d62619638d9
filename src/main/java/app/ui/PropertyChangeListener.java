package app.ui;

public interface PropertyChangeListener extends Action {
    public void onResult(Object source, String propertyName);
}
