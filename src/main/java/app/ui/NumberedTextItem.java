package app.ui;

public class NumberedTextItem extends ContentPage {

    public NumberedTextItem(String number, String text) {
        this(new LabelPair(number, text), false);
    }

    public NumberedTextItem(LabelProvider transferable, boolean forcehtml) {
        super(new EmailTransferScreen(transferable, forcehtml),
                false, true, true, true);
    }
}
