package app.ui;

/**
 * Hold a reference to the page and hide its keyboard panel when a close
 * event arrives.
 * 
 */
class WindowCloseListener implements PropertyChangeListener {

    private final ContentPage target;

    WindowCloseListener(ContentPage target) {
        this.target = target;
    }

    @Override
    public void onResult(Object source, String propertyName) {
        // Only "close" reacts. Calling equals on the literal also covers a null propertyName.
        if ("close".equals(propertyName)) {
            target.hideKeyboardPanel();
        }
    }

}
