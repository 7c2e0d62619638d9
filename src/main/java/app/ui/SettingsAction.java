package app.ui;

class SettingsAction implements ActionHandler {
    private final SmsComposeForm screen;

    SettingsAction(SmsComposeForm screen) {
        this.screen = screen;
    }

    @Override
    public void onAction(Event event) {
        belvovik.AmuzeshAshpaziV1.instance.goBack();
    }
}
