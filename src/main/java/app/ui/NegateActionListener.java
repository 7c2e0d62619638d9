package app.ui;

/**
 * Responds to a negate button click by sending a negative back to the model.
 * 
 */
class NegateActionListener implements ActionHandler {

    /** The navigator whose value is negated */
    private final Navigator owner;

    NegateActionListener(Navigator owner) {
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
