package app.ui;

/**
 * Opens the transfer screen for the content of the flow whose send button was pressed.
 */
class SendButtonHandler implements ActionHandler {

	private final TransferFlow flow;

	SendButtonHandler(TransferFlow flow) {
		this.flow = flow;
	}

	public void onAction(Event e) {
		TransferFlow.showTransferFlow((ScrollContainer) flow.getContent());
	}
}
