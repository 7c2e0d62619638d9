package app.ui;

/**
 * Hold a reference to the page and let it show its keyboard panel on an
 * action event.
 * 
 */
class ShowKeyboardListener implements ActionHandler {

    private final ContentPage target;

    ShowKeyboardListener(ContentPage target) {
        this.target = target;
    }

    @Override
    public void onAction(Event actionEvent) {
        target.showKeyboardPanel();
    }

}
