package app.ui;

public interface IntListener extends Action {
    public void onValue(Object source, int value, int property);
}
