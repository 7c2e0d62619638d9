/*
 * Unchecked wrapper whose getCause returns the given exception; the no-argument form has a null
 * cause.
 */
package app.ui;

public class WrappedException extends RuntimeException {

    private Exception cause;

    public WrappedException() {
        super();
    }

    public WrappedException(Exception ex) {
        cause = ex;
    }

    public Throwable getCause() {
        return cause;
    }

}
