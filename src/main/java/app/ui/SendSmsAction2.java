package app.ui;

import belvovik.AmuzeshAshpaziV1;

class SendSmsAction2 implements ActionHandler {
    private final SmsComposeForm screen;
    private final String number;

    SendSmsAction2(SmsComposeForm screen, String number) {
        this.screen = screen;
        this.number = number;
    }

    @Override
    public void onAction(Event event) {
        StringBuffer cmd = new StringBuffer();
        cmd.append("c:thread:{");
        cmd.append(new StringBuffer().append("c:sendsms:").append(belvovik.AmuzeshAshpaziV1.instance.escape(this.number)).append(":").append(belvovik.AmuzeshAshpaziV1.instance.escape(this.screen.numberField.getText())).append(":0:{c:bundle:pleasewait}...:{c:back}:{c:message1:{c:bundle:transfer.fail}:3}:{c:message1:{c:bundle:transfer.permission}:3}").toString());
        cmd.append("}");
        try {
            AmuzeshAshpaziV1.instance.runAction(cmd.toString());
        } catch (Exception e) {
        }
    }
}
