/*
 * Adds Bluetooth and OBEX sending to ExtraCommand. Each call goes to the parent first, and send
 * and form are handled here only when the parent returns null. Both paths end in sendFile, which
 * resolves the content, address, file name, optional MIME type and optional port. It pushes the
 * bytes with BluetoothSender and reports the outcome in a wait dialog.
 */
package ir.belvovik.toolkit;

import app.ui.BluetoothSender;
import app.ui.CloseCommandListener;
import app.ui.LanguageProperties;
import app.ui.PopupDialog;
import app.ui.TransferFlow;
import app.ui.UiComponent;

import java.util.Enumeration;
import java.util.Hashtable;

import belvovik.AmuzeshAshpaziV1;

/**
 * This class can invoke sending form data by bluetooth or obex address
 */
public class ExtraCommand2 extends ExtraCommand {

    public ExtraCommand2() {
    }

    @Override
    public Object invoke(String command, String[] args) {
        // The parent has already run for every command, so form sends by sms or http happen there,
        // and the branches below act only on bluetooth and obex.
        Object value = super.invoke(command, args);
        if (value == null) {
            if (args.length > 0) {
                // Drops the leading type argument, so send with bluetooth or obex, then content,
                // address, name, optional mime and optional port, reaches sendFile with content
                // first.
                String[] tempArg = new String[args.length - 1];
                System.arraycopy(args, 1, tempArg, 0, tempArg.length);
                if ("send".equals(command)) {
                    String type = AmuzeshAshpaziV1.instance.resolve(args[0]);
                    if ("bluetooth".equals(type) || "obex".equals(type)) {
                        sendFile(tempArg, "obex".equals(type));
                    }
                } else if ("form".equals(command)) {
                    UiComponent pageView = AmuzeshAshpaziV1.instance.getPageView();
                    // Unlike the parent, this branch reads form values from a TransferFlow that
                    // must be the page view's last child. Otherwise nothing is sent.
                    if (pageView.getLastChild() instanceof TransferFlow) {
                        TransferFlow flow = (TransferFlow) pageView.getLastChild();
                        Hashtable values = flow.getValues();
                        String type = AmuzeshAshpaziV1.instance.resolve(args[0]);
                        if ("send".equals(type) && values.size() > 0) {
                            String sendtype = AmuzeshAshpaziV1.instance.resolve(args[1]);
                            if ("bluetooth".equals(sendtype) || "obex".equals(sendtype)) {
                                StringBuffer buffer = new StringBuffer();
                                for (Enumeration e = values.keys(); e.hasMoreElements();) {
                                    Object key = e.nextElement();
                                    buffer.append(key).append("=").append(values.get(key)).append("\n");
                                }
                                // The joined key=value lines overwrite args[1] in the caller's
                                // array. Dropping args[0] then leaves content, address, name and
                                // the rest in the order sendFile reads.
                                args[1] = buffer.toString();
                                String[] temp = new String[args.length - 1];
                                System.arraycopy(args, 1, temp, 0, temp.length);
                                sendFile(temp, "obex".equals(sendtype));
                            }
                        }
                    }
                }
            }
        }
        return value;
    }

    private void sendFile(String[] params, boolean obexaddress) {
        // Fewer than three parameters only prints the usage and sends nothing.
        if (params.length < 3) {
            System.out.println("Illegal usage:\n" +
                    "\tparam[0]: Content\n" +
                    "\tparam[1]: address\n" +
                    "\tparam[2]: File name\n" +
                    "\tparam[3]: Mime type");
            return;
        }
        LanguageProperties lang = LanguageProperties.getInstance();
        PopupDialog messageBox = null;
        try {
            // The dialog's cancel command is wired to a CloseCommandListener for this command
            // object before the transfer starts.
            messageBox = new PopupDialog(lang.translate("pleasewait"), lang.translate("cancel"), null);
            messageBox.showOn(AmuzeshAshpaziV1.instance.getPageView());
            messageBox.addListener(new CloseCommandListener(this));
            BluetoothSender pusher = new BluetoothSender();
            String address = AmuzeshAshpaziV1.instance.resolve(params[1]);
            // The resolved content is sent as its UTF-8 bytes.
            byte[] data = AmuzeshAshpaziV1.instance.resolve(params[0]).getBytes("UTF-8");
            String name = AmuzeshAshpaziV1.instance.resolve(params[2]);
            String mimeType = null;
            if (params.length > 3) {
                mimeType = AmuzeshAshpaziV1.instance.resolve(params[3]);
            }
            // Port 1 is used unless params[4] gives one, and the port matters only for obex
            // addresses.
            int port = 1;
            if (params.length > 4) {
                port = Integer.parseInt(AmuzeshAshpaziV1.instance.resolve(params[4]));
            }
            if (obexaddress) {
                pusher.pushObject(new StringBuffer("btgoep://").append(address).append(":").append(port).append(";authenticate=false;encrypt=false;master=false").toString(), data, name, mimeType);
            } else {
                pusher.sendToAddress(address, data, name, mimeType);
            }
            // Success, or any exception, replaces the dialog text with the sent or fail message
            // for 3000 ms.
            messageBox.setTextTimed(lang.translate("transfer.sent"), 3000);
        } catch (Exception e) {
            e.printStackTrace();
            messageBox.setTextTimed(lang.translate("transfer.fail"), 3000);
        }
    }
}
