package app.ui;

class SmsComposeBackAction implements ActionHandler {
    private final SmsComposeForm screen;

    SmsComposeBackAction(SmsComposeForm screen) {
        this.screen = screen;
    }

    @Override
    public void onAction(Event event) {
        belvovik.AmuzeshAshpaziV1.instance.goBack();
    }
}
