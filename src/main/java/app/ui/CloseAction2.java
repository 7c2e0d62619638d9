package app.ui;

class CloseAction2 implements ActionHandler {
    private final TextPage screen;

    CloseAction2(TextPage screen) {
        this.screen = screen;
    }

    @Override
    public void onAction(Event event) {
        this.screen.openTransferMenu();
    }
}
