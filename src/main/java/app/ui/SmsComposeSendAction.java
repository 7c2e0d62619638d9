package app.ui;

import belvovik.AmuzeshAshpaziV1;

class SmsComposeSendAction implements ActionHandler {
    private final SmsComposeForm screen;
    private final String text;

    SmsComposeSendAction(SmsComposeForm screen, String text) {
        this.screen = screen;
        this.text = text;
    }

    @Override
    public void onAction(Event event) {
        StringBuffer cmd = new StringBuffer();
        cmd.append("c:thread:{");
        cmd.append(new StringBuffer().append("c:sendsms:").append(AmuzeshAshpaziV1.instance.escape(this.text)).append(":").append(AmuzeshAshpaziV1.instance.escape(this.screen.numberField.getText())).append(":0:{c:bundle:pleasewait}...:{c:back}:{c:message1:{c:bundle:transfer.fail}:3}:{c:message1:{c:bundle:transfer.permission}:3}").toString());
        cmd.append("}");
        try {
            AmuzeshAshpaziV1.instance.runAction(cmd.toString());
        } catch (Exception e) {
        }
    }
}
