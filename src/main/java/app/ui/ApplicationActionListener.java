package app.ui;

import belvovik.AmuzeshAshpaziV1;

/**
 * Sends the application back to its previous screen on an action event.
 * 
 */
class ApplicationActionListener implements ActionHandler {

    private final ContentPage target;

    ApplicationActionListener(ContentPage target) {
        this.target = target;
    }

    @Override
    public void onAction(Event actionEvent) {
    	// Every action event, whatever its source, sends the shared instance back one screen.
    	AmuzeshAshpaziV1.instance.goBack();
    }

}
