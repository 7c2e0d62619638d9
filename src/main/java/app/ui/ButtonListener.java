/*
 * Handles a two-choice popup. When the event argument equals firstCommand or secondCommand and
 * that command's URL is non-null, the owner's midlet runs the URL. The popup that sent the event
 * is closed afterwards, even when no command matched. firstCommand is checked first, so it wins
 * when both strings are equal.
 */
package app.ui;

class ButtonListener implements ActionHandler {

    private final StandardCommands owner;
    private final String firstCommand;
    private final String firstUrl;
    private final String secondCommand;
    private final String secondUrl;

    ButtonListener(StandardCommands owner, String firstCommand,
            String firstUrl, String secondCommand, String secondUrl) {
        super();
        this.owner = owner;
        this.firstCommand = firstCommand;
        this.firstUrl = firstUrl;
        this.secondCommand = secondCommand;
        this.secondUrl = secondUrl;

    }

    @Override
    public void onAction(final Event event) {
        try {
            if (event.getArgument().equals(this.firstCommand)
                    && this.firstUrl != null) {
                this.owner.midlet.runAction(this.firstUrl);
            } else if (event.getArgument().equals(this.secondCommand)
                    && this.secondUrl != null) {
                this.owner.midlet.runAction(this.secondUrl);
            }
            ((PopupDialog) event.getSource()).close();
        } catch (WrappedException ex) {
            ex.printStackTrace();
        }
    }
}
