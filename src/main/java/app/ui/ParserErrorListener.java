/*
 * Result callback that runs a follow-up action named by one of the stored arguments. If the
 * result's exception is a SecurityException it uses the fourth argument, or the third when only
 * three are given; otherwise it uses the third. A WrappedException thrown by the action is
 * swallowed.
 */
package app.ui;

import ir.belvovik.toolkit.parser.media.MediaParser;

import belvovik.AmuzeshAshpaziV1;

public class ParserErrorListener implements ActionCallback {
    private final MediaParser parser;

    private final Object[] args;

    public ParserErrorListener(MediaParser parser, Object[] args) {
        this.parser = parser;
        this.args = args;
    }

    @Override
    public void onResult(ResultHolder rh) {
        try {
            if (rh.getException() instanceof SecurityException) {
                if (args.length > 3) {
                    AmuzeshAshpaziV1.instance.runAction(args[3].toString());
                } else if (args.length > 2) {
                    AmuzeshAshpaziV1.instance.runAction(args[2].toString());
                }
            } else if (args.length > 2) {
                AmuzeshAshpaziV1.instance.runAction(args[2].toString());
            }
        } catch (WrappedException e) {
        }
    }

}
