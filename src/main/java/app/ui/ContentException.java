package app.ui;

public class ContentException extends Exception {
}
