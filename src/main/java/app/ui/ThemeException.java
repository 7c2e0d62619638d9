package app.ui;

public class ThemeException extends Exception {
}
