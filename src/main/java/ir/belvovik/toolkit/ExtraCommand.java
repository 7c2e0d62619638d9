/*
 * Runs script commands by name: receiving and sending SMS, HTTP posts and gets, reading and
 * submitting form values, showing SMS forms, and rendering templates into actions. Most arguments
 * go through the application's resolve call before use. invoke stores the argument array in a
 * field that getStringArg and getBooleanArg read, so those helpers see whatever the latest invoke
 * passed. Sending commands report back through the two inner callbacks, which close any wait
 * dialog and then run follow-up actions taken from fixed argument positions. invoke returns a
 * string only for the form element query and the sms command, and null otherwise.
 */
package ir.belvovik.toolkit;

import app.ui.SmsListener;
import app.ui.Log;
import app.ui.PopupDialog;
import app.ui.ResponseListener;
import app.ui.ScriptInvoker;
import app.ui.ScrollContainer;
import app.ui.SmsComposeForm;
import app.ui.SmsEventHandler;
import app.ui.SmsMessage;
import app.ui.SmsPreviewForm;
import app.ui.HttpRequest;
import app.ui.LanguageProperties;
import app.ui.TemplateUtil;
import app.ui.TextUtils;
import app.ui.TransferFlow;
import app.ui.UiComponent;
import app.ui.UrlResource;

import java.util.Enumeration;
import java.util.Hashtable;

import belvovik.AmuzeshAshpaziV1;

public class ExtraCommand implements ScriptInvoker {

    /**
     * Set at the start of each invoke and never cleared. The nested invoke from templateloader
     * replaces it with its own array.
     */
    private String[] arguments;

    public ExtraCommand() {
    }

    /**
     * Returns the resolved argument at index, or def when there are too few arguments or none were
     * ever set.
     */
    public String getStringArg(int index, String def) {
        return arguments != null && arguments.length > index ? AmuzeshAshpaziV1.instance.resolve(arguments[index]) : def;
    }

    /**
     * A present argument decides the result: only text equal to true, ignoring case, gives true,
     * so yes gives false rather than def. def survives only when the argument is absent or
     * resolving it throws.
     */
    public boolean getBooleanArg(int index, boolean def) {
        if (arguments != null && arguments.length > index) {
            try {
                def = AmuzeshAshpaziV1.instance.resolve(arguments[index]).toLowerCase().equals("true");
            } catch (Exception e) {
            }
        }
        return def;
    }

    @Override
    public Object invoke(String command, String[] args) {
        arguments = args;
        LanguageProperties lang = LanguageProperties.getInstance();
        if ("receivesms".equals(command)) {
            // receivesms: args[0] is the port, passed through toAsciiDigits before
            // Integer.parseInt, which throws on non-numeric text. args[1] is the command, given
            // unresolved to the handler. args[2] true registers with 1, otherwise -1. args[3] is
            // the removal flag.
            String port = TextUtils.toAsciiDigits(AmuzeshAshpaziV1.instance.resolve(args[0]));
            String receiveCommand = args[1];
            boolean single = args.length > 2 && "true".equals(AmuzeshAshpaziV1.instance.resolve(args[2]));
            boolean remove = args.length > 3 && "true".equals(AmuzeshAshpaziV1.instance.resolve(args[3]));
            AmuzeshAshpaziV1.instance.getSmsManager().registerReceiver(single ? 1 : -1, Integer.parseInt(port), new SmsEventHandler(this, receiveCommand, args), remove);
        } else if ("form".equals(command)) {
            ScrollContainer page = AmuzeshAshpaziV1.instance.getPage();
            if (page != null) {
                // Values are collected once from the current page for every form subcommand. With
                // no page, form does nothing and returns null.
                Hashtable values = TransferFlow.collectValues(page);
                String type = AmuzeshAshpaziV1.instance.resolve(args[0]);
                if ("element".equals(type)) {
                    if (args.length > 1) {
                        String name = AmuzeshAshpaziV1.instance.resolve(args[1]);
                        Object value = values.get(name);
                        // A missing field gives an empty string rather than null.
                        return value == null ? "" : value.toString();
                    }
                } else if ("loadcombo".equals(type)) {
                    if (args.length > 2) {
                        String name = AmuzeshAshpaziV1.instance.resolve(args[1]);
                        String text = AmuzeshAshpaziV1.instance.resolve(args[2]);
                        TransferFlow.fillCombo(page, name, text);
                    }
                } else if ("send".equals(type) && values.size() > 0) {
                    String sendtype = AmuzeshAshpaziV1.instance.resolve(args[1]);
                    if ("sms".equals(sendtype) || "http".equals(sendtype)) {
                        // Each field becomes key=value plus a newline for sms, or key= plus the
                        // url-encoded value plus & for http. If encoding throws, the key= part is
                        // kept with no value. Hashtable iteration order decides the field order.
                        StringBuffer text = new StringBuffer();
                        for (Enumeration e = values.keys(); e.hasMoreElements();) {
                            Object key = e.nextElement();
                            text.append(key).append("=");
                            if ("sms".equals(sendtype)) {
                                text.append(values.get(key)).append("\n");
                            } else if ("http".equals(sendtype)) {
                                try {
                                    text.append(TextUtils.urlEncode(values.get(key).toString())).append("&");
                                } catch (Exception ex) {
                                }
                            }
                        }
                        // Builds a colon-separated action whose fields follow the argument
                        // positions the sendsms and sendpost branches read: text, target from
                        // args[2], port 0 for SMS only, the wait text, then the sent, fail and
                        // permission message actions. Text and target go through escape before
                        // being embedded.
                        StringBuffer buffer = new StringBuffer();
                        if ("sms".equals(sendtype)) {
                            buffer.append("c:sendsms:").append(AmuzeshAshpaziV1.instance.escape(text.toString())).append(":");
                            buffer.append(AmuzeshAshpaziV1.instance.escape(AmuzeshAshpaziV1.instance.resolve(args[2]))).append(":0:");
                        } else if ("http".equals(sendtype)) {
                            buffer.append("c:sendpost:").append(AmuzeshAshpaziV1.instance.escape(text.toString())).append(":");
                            buffer.append(AmuzeshAshpaziV1.instance.escape(AmuzeshAshpaziV1.instance.resolve(args[2]))).append(":");
                        }
                        buffer.append(lang.translate("pleasewait")).append("...").append(":");
                        buffer.append("{c:message1:").append(lang.translate("transfer.sent")).append(":3}:");
                        buffer.append("{c:message1:").append(lang.translate("transfer.fail")).append(":3}:");
                        buffer.append("{c:message1:").append(lang.translate("transfer.permission")).append(":3}");
                        try {
                            AmuzeshAshpaziV1.instance.runAction(buffer.toString());
                        } catch (Exception ex) {
                            Log.error("ExtraCommand", "formSendError", ex);
                        }
                    } else if ("properties".equals(sendtype)) {
                        // properties: every form value is stored into LanguageProperties under its
                        // field name.
                        for (Enumeration e = values.keys(); e.hasMoreElements();) {
                            Object key = e.nextElement();
                            LanguageProperties.getInstance().put(key.toString(), values.get(key).toString());
                        }
                        LanguageProperties.getInstance().hasProperties();
                    }
                }
            }
        } else if ("sms".equals(command)) {
            UiComponent sms;
            // sms: argument 2 defaults to true and picks the preview form built from arguments 1
            // and 0. Otherwise a compose form is opened from argument 0. An empty string is
            // returned.
            if (getBooleanArg(2, true)) {
                sms = new SmsPreviewForm(getStringArg(1, ""), getStringArg(0, ""));
            } else {
                sms = new SmsComposeForm(getStringArg(0, ""));
            }
            AmuzeshAshpaziV1.instance.getPageView().show(sms);
            return "";
        }else if ("sendsms".equals(command)) {
            // sendsms: args[0] is the text, args[1] the number, optional args[2] the port (empty
            // or absent means 0) and optional args[3] the wait text. args[4] to args[6] are the
            // follow-up actions SmsSendCallback runs.
            int port = 0;
            if (args.length > 2) {
                String s = AmuzeshAshpaziV1.instance.resolve(args[2]);
                if (s.length() > 0) {
                    port = TextUtils.parseInt(s);
                }
            }
            PopupDialog messageBox = null;
            if (args.length > 3) {
                String arg3 = AmuzeshAshpaziV1.instance.resolve(args[3]);
                if (arg3.length() > 0) {
                    // The dialog appears only for non-empty wait text, and the callback closes it
                    // on onLoaded, onFailed or onStarted.
                    messageBox = new PopupDialog(arg3, -1);
                    messageBox.showOn(AmuzeshAshpaziV1.instance.getPageView());
                }
            }
            String number = AmuzeshAshpaziV1.instance.resolve(args[1]);
            String text = AmuzeshAshpaziV1.instance.resolve(args[0]);
            text = text.replace('\'', ' ');
            SmsMessage sms = new SmsMessage(TextUtils.toAsciiDigits(number), text, port, 0, new SmsSendCallback(args, messageBox));
            AmuzeshAshpaziV1.instance.getSmsManager().send(sms);
        } else if ("sendpost".equals(command) || "sendget".equals(command)) {
            // sendpost and sendget share this path: args[0] holds the parameters, args[1] the URL
            // and optional args[2] the wait text. args[3] to args[5] are the actions
            // HttpSendCallback runs. The boolean selects POST only for sendpost.
            PopupDialog messageBox = null;
            if (args.length > 2) {
                String arg2 = AmuzeshAshpaziV1.instance.resolve(args[2]);
                if (arg2.length() > 0) {
                    messageBox = new PopupDialog(arg2, -1);
                    messageBox.showOn(AmuzeshAshpaziV1.instance.getPageView());
                }
            }
            String url = AmuzeshAshpaziV1.instance.resolve(args[1]);
            String params =  AmuzeshAshpaziV1.instance.resolve(args[0]);
            HttpRequest data = new HttpRequest(url, params, "sendpost".equals(command), 0, new HttpSendCallback(args, messageBox));
            AmuzeshAshpaziV1.instance.getHttpSender().submit(data);
        } else if ("template".equals(command)) {
            try {
                String url = AmuzeshAshpaziV1.instance.resolve(args[0]);
                String template = AmuzeshAshpaziV1.instance.resolve(args[1]);
                // Everything after the URL and the action template goes to the renderer. With
                // fewer than two arguments this throws and is logged like any other failure in
                // this branch.
                String[] templateArgs = new String[args.length - 2];
                System.arraycopy(args, 2, templateArgs, 0, templateArgs.length);
                String s = TemplateUtil.renderTemplate(new UrlResource(url), templateArgs);
                // The rendered text is escaped and put in place of #template_url as a content\:
                // value, and the resulting action is run.
                String action = TextUtils.replace(template, "#template_url", "content\\:" + AmuzeshAshpaziV1.instance.escape(s));
                AmuzeshAshpaziV1.instance.runAction(action);
            } catch (Exception ex) {
                Log.error("ExtraCommand", "template", ex);
            }
        } else if ("templateloader".equals(command)) {
            try {
                // templateloader: args[2] names a text file whose lines become the template
                // arguments after args[0] and args[1]. Those two are copied unresolved and
                // resolved later in the template branch.
                String url = AmuzeshAshpaziV1.instance.resolve(args[2]);
                String s = TextUtils.toString(new UrlResource(url).getData());
                String[] parts = TextUtils.splitBySeparator(s, "\n");
                String[] newParam = new String[parts.length + 2];
                newParam[0] = args[0];
                newParam[1] = args[1];
                for (int i = 0; i < parts.length; i++) {
                    String value = parts[i];
                    // In each line, a literal \n sequence becomes a newline and then a doubled
                    // backslash becomes a single one. For example, the line a\nb yields a, a
                    // newline, and b.
                    value = TextUtils.replace(value, "\\n", "\n");
                    value = TextUtils.replace(value, "\\\\", "\\");
                    newParam[i + 2] = value;
                }
                invoke("template", newParam);
            } catch (Exception ex) {
                Log.error("ExtraCommand", "templateloader", ex);
            }
        }
        return null;
    }

    /**
     * Closes the wait dialog on every outcome, then runs the action at the matching position:
     * args[3] on success, args[4] on failure, and args[5] on cancel, or args[4] when there is no
     * args[5].
     */
    private class HttpSendCallback implements ResponseListener {

        String[] args;
        PopupDialog messageBox;

        public HttpSendCallback(String[] args, PopupDialog messageBox) {
            this.args = args;
            this.messageBox = messageBox;
        }

        @Override
        public void onFailure(HttpRequest data, Throwable t) {
            if (messageBox != null) {
                messageBox.close();
            }
            // Errors from a follow-up action are logged and swallowed, so the callback does not
            // pass them on.
            try {
                Log.error("ExtraCommand", "dataSendError", t);
                if (args.length > 4) {
                    AmuzeshAshpaziV1.instance.runAction(args[4]);
                }
            } catch (Exception ex) {
                Log.error("ExtraCommand", "dataSendError action", ex);
            }
        }

        @Override
        public void onCancel(HttpRequest data) {
            if (messageBox != null) {
                messageBox.close();
            }
            try {
                if (args.length > 5) {
                    AmuzeshAshpaziV1.instance.runAction(args[5]);
                } else if (args.length > 4) {
                    AmuzeshAshpaziV1.instance.runAction(args[4]);
                }
            } catch (Exception ex) {
                Log.error("ExtraCommand", "dataSendError action", ex);
            }
        }

        @Override
        public void onSuccess(HttpRequest data, byte[] bytes) {
            if (messageBox != null) {
                messageBox.close();
            }
            if (args.length > 3) {
                // The response bytes are turned into text, escaped, and put in place of
                // {#http_postback} in the success action, so that action receives the reply.
                String reply = TextUtils.toString(bytes);
                String action = TextUtils.replace(args[3], "{#http_postback}", AmuzeshAshpaziV1.instance.escape(reply));
                try {
                    AmuzeshAshpaziV1.instance.runAction(action);
                } catch (Exception ex) {
                    Log.error("ExtraCommand", "dataSent action", ex);
                }
            }
        }
    }

    /**
     * Maps SMS outcomes to actions: onLoaded runs args[4], onFailed runs args[5], and onStarted
     * runs args[6] or else args[5]. The remaining listener methods do nothing.
     */
    private class SmsSendCallback implements SmsListener {

        String[] args;
        PopupDialog messageBox;

        public SmsSendCallback(String[] args, PopupDialog messageBox) {
            this.args = args;
            this.messageBox = messageBox;
        }

        @Override
        public void onLoaded(SmsMessage sms) {
            if (messageBox != null) {
                messageBox.close();
            }
            if (args.length > 4) {
                try {
                    AmuzeshAshpaziV1.instance.runAction(args[4]);
                } catch (Exception ex) {
                    Log.error("ExtraCommand", "smsSent action", ex);
                }
            }
        }

        @Override
        public void onFailed(SmsMessage sms, Throwable t) {
            if (messageBox != null) {
                messageBox.close();
            }
            try {
                Log.error("ExtraCommand", "smsSendError", t);
                if (args.length > 5) {
                    AmuzeshAshpaziV1.instance.runAction(args[5]);
                }
            } catch (Exception ex) {
                Log.error("ExtraCommand", "smsSendError action", ex);
            }
        }

        @Override
        public void onStarted(SmsMessage sms) {
            if (messageBox != null) {
                messageBox.close();
            }
            try {
                if (args.length > 6) {
                    AmuzeshAshpaziV1.instance.runAction(args[6]);
                } else if (args.length > 5) {
                    AmuzeshAshpaziV1.instance.runAction(args[5]);
                }
            } catch (Exception ex) {
                Log.error("ExtraCommand", "smsSendCancel", ex);
            }
        }

        @Override
        public void onItem(SmsMessage sms) {
        }

        @Override
        public void onProgress(int port) {
        }

        @Override
        public void onError(int port, Throwable t) {
        }

        @Override
        public void onStatus(int port) {
        }
    }
}
