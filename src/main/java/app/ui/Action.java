package app.ui;

public interface Action {
}
