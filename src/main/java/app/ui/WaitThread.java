/*
 * Runs the action URL in params[1] on a background thread, then hides the dialog. If that action
 * throws, the dialog is hidden and params[2], when present, runs as a fallback.
 */
package app.ui;

class WaitThread extends Thread {
    private final StandardCommands owner;
    private final String[] params;
    private final PopupDialog dialog;

    WaitThread(StandardCommands owner, String[] params, PopupDialog dialog) {
        super();
        this.owner = owner;
        this.params = params;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        try {
            this.owner.midlet.runAction(this.params[1]);
            this.dialog.setVisible(false);
        } catch (Exception ex) {
            ex.printStackTrace();
            this.dialog.setVisible(false);
            // The fallback's own WrappedException is printed, not rethrown.
            if (this.params.length > 2) {
                try {
                    this.owner.midlet.runAction(this.params[2]);
                } catch (WrappedException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
