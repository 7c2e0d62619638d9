package app.ui;

class TransferMenuAction implements ActionHandler {
    private final TextPage screen;

    TransferMenuAction(TextPage screen) {
        this.screen = screen;
    }

    @Override
    public void onAction(Event event) {
        this.screen.openTransferMenu();
    }
}
