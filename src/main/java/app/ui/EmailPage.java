/*
 * Wraps an EmailTransferScreen in a content page, built from a number and text pair or from any
 * label provider.
 */
package app.ui;

public class EmailPage extends ContentPage {

    public EmailPage(String number, String text) {
        this(new LabelPair(number, text), false);
    }

    public EmailPage(LabelProvider transferable, boolean forcehtml) {
        super(new EmailTransferScreen(transferable, forcehtml),
                false, true, true, true);
    }
}
