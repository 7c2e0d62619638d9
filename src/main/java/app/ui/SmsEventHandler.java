package app.ui;

import ir.belvovik.toolkit.ExtraCommand;

import belvovik.AmuzeshAshpaziV1;

public class SmsEventHandler implements SmsListener {
    private final ExtraCommand command;
    private final String commandTemplate;
    private final String[] fallbackCommands;

    public SmsEventHandler(ExtraCommand command, String template, String[] fallbackCommands) {
        this.command = command;
        this.commandTemplate = template;
        this.fallbackCommands = fallbackCommands;
    }

    @Override
    public void onLoaded(SmsMessage message) {
    }

    @Override
    public void onFailed(SmsMessage message, Throwable throwable) {
    }

    @Override
    public void onStarted(SmsMessage message) {
    }

    @Override
    public void onItem(SmsMessage message) {
        String text = AmuzeshAshpaziV1.instance.escape(message.getText());
        String sender = AmuzeshAshpaziV1.instance.escape(message.getNumber());
        String action = TextUtils.replace(this.commandTemplate, "{#text}", text);
        action = TextUtils.replace(TextUtils.replace(action, "{#sender}", sender), "@@SMS_TEXT@@", text);
        action = TextUtils.replace(action, "@@SMS_SENDER@@", sender);
        try {
            AmuzeshAshpaziV1.instance.runAction(action);
        } catch (Exception e) {
        }
    }

    @Override
    public void onProgress(int port) {
        if (this.fallbackCommands.length > 4) {
            try {
                AmuzeshAshpaziV1.instance.runAction(this.fallbackCommands[4]);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onError(int port, Throwable error) {
        error.printStackTrace();
        if (this.fallbackCommands.length > 5) {
            try {
                AmuzeshAshpaziV1.instance.runAction(this.fallbackCommands[5]);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onStatus(int port) {
        if (this.fallbackCommands.length > 6) {
            try {
                AmuzeshAshpaziV1.instance.runAction(this.fallbackCommands[6]);
            } catch (Exception e) {
            }
        } else if (this.fallbackCommands.length > 5) {
            try {
                AmuzeshAshpaziV1.instance.runAction(this.fallbackCommands[5]);
            } catch (Exception e) {
            }
        }
    }
}
