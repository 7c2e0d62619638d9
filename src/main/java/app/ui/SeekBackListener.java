package app.ui;

/**
 * Seeks the navigator's player back by its seek step when the button is clicked.
 * 
 */
class SeekBackListener implements ActionHandler {

    /** The navigator whose player is moved back */
    private final Navigator owner;

    SeekBackListener(Navigator owner) {
        this.owner = owner;
    }

    /**
     * Respond to button click
     */
    @Override
    public void onAction(Event actionEvent) {
        try {
            owner.seekBy(-owner.getSeekStep());
        } catch (Exception e) {
        }
    }

}
