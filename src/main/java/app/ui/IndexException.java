/*
 * Checked IOException subtype, built with or without a message.
 */
package app.ui;

import java.io.IOException;

public class IndexException extends IOException {

    public IndexException() {
        super();
    }

    public IndexException(String s) {
        super(s);
    }

}
