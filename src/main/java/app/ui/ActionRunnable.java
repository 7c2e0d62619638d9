/*
 * Runs one stored action URL through the owner's midlet when executed, and logs any exception so
 * it never escapes the running thread.
 */
package app.ui;

class ActionRunnable implements Runnable {
    private final StandardCommands owner;
    private final String url;

    ActionRunnable(StandardCommands owner, String url) {
        super();
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            this.owner.midlet.runAction(this.url);
        } catch (Exception ex) {
            Log.error("StandardCommnads", null, ex);
        }
    }
}
