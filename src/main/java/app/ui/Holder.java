package app.ui;

/**
 * Holds one int. Can be used to return an extra value from a method.
 */
public class Holder {

    /**
     * Public and mutable, so a callee can fill it in and the caller can read it back.
     */
    public int flags;
}
