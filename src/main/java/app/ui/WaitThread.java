package app.ui;

class WaitThread extends Thread {
    private final StandardCommands owner;
    private final String[] urls;
    private final PopupDialog dialog;

    WaitThread(StandardCommands owner, String[] urls, PopupDialog dialog) {
        super();
        this.owner = owner;
        this.urls = urls;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        try {
            this.owner.midlet.runAction(this.urls[1]);
            this.dialog.setVisible(false);
        } catch (Exception ex) {
            ex.printStackTrace();
            this.dialog.setVisible(false);
            if (this.urls.length > 2) {
                try {
                    this.owner.midlet.runAction(this.urls[2]);
                } catch (WrappedException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
