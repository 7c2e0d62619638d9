/*
 * A content page that lists text blocks and themed items and offers a "transfer" menu, which turns
 * a page's text into a page with an SMS link. Pressing key 3 while the send button exists opens
 * that menu through showTransferFlow. The menu items carry user data that SendHandler reads to
 * collect either the shown text or all of it with buildText, then render it as a parsed HTML page.
 * toValue and toLabel give this page's own text as plain text or as HTML in the page's colors and
 * direction.
 */
package app.ui;

import ir.belvovik.toolkit.parser.HtmlParser;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import belvovik.AmuzeshAshpaziV1;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlSerializer;

public class TransferFlow extends ContentPage implements LabelProvider, ActionHandler {
    private static final String LOG_TAG= TransferFlow.class.getName();

    private Timer timer;
    private CheckBox toggleButton;

    /**
     * Reset to 0 each time the countdown timer is started.
     */
    int tick=0;
        private CheckBox sendButton;


    /**
     * The send button is added only when extrabuttons is true, and its label "3" matches the key
     * handled in onKeyEvent. A failure while setting it up is logged, and the rest of the page is
     * still built.
     */
    public TransferFlow(boolean extrabuttons, boolean keyboard, Hashtable shortcuts) {
        super(new ShortcutKeyHandler(shortcuts), true, extrabuttons | keyboard, false, keyboard);
        if (extrabuttons) {
            try {
                sendButton= new CheckBox("3");
                sendButton.addListener(new SendButtonHandler(this));
                addButton(sendButton);
                sendButton.buttonStyle= "TOOLKIT-SEND";
                sendButton.buttonClickStyle= "TOOLKIT-SEND:CLICK";
                sendButton.applyTheme();
            } catch (Exception ex) {
            	Log.error(LOG_TAG, null, ex);
            }
        }
    }

    public TransferFlow(boolean extrabuttons, boolean keyboard) {
        this(extrabuttons, keyboard, null);
    }

    /**
     * Extra buttons are enabled only when the "transferflow" language property is exactly "true",
     * so a missing or different value disables them.
     */
    public TransferFlow(boolean keyboard) {
        this("true".equals(LanguageProperties.getInstance().getProperty("transferflow")), keyboard);
    }

    public TransferFlow() {
        this("true".equals(LanguageProperties.getInstance().getProperty("transferflow")), false);
    }

    public TextBlock addText(String text) {
        return addText(text, null);
    }

    /**
     * With a style, the background comes from the theme color, or is 0 when the theme has none,
     * and the theme's extra value sets the orientation. The block is made unfocusable so focus
     * moves past it.
     */
    public TextBlock addText(String text, String style) {
        TextBlock textView= new TextBlock(this, text);
        if (style != null) {
            Integer backgroudColor= getTheme().getColor(style);
            if (backgroudColor != null) {
                textView.setBackground(backgroudColor.intValue());
            } else {
                textView.setBackground(0);
            }
            Integer direction= getTheme().getExtra(style);
            if (direction != null) textView.setOrientation(direction);
        }
        textView.setFocusable(false);
        getContent().addChild(textView);
        return textView;
    }

    /**
     * Unlike addText, a style without a theme color leaves the background unchanged. An icon is
     * set only when the theme supplies one that has an image.
     */
    public TextLabel addItem(String text, String style) {
        TextLabel item= new TextLabel(text, Graphics.LEFT, false);
        if (style != null) {
            ImageSlot icon= getTheme().getIcon(style);
            if (icon != null && icon.image != null) item.setIconsWithIndex(icon.image, icon.index);
            Integer backgroudColor= getTheme().getColor(style);
            if (backgroudColor != null) item.setBackground(backgroudColor.intValue());
            Integer direction= getTheme().getExtra(style);
            if (direction != null) item.setOrientation(direction);
        }
        getContent().addChild(item);
        return item;
    }


    @Override
    public void onKeyEvent(int eventType, int keyCode, int gameAction, boolean virtual) {
        // The base page handles the key first; this override only adds the key-3 shortcut.
        super.onKeyEvent(eventType, keyCode, gameAction, virtual);
        UiComponent focusedChild = getFocusedChild();
    	switch(eventType) {
	        // Only event type 1 is acted on. Key 3 opens the transfer menu only when the send
	        // button exists and neither the page's focused child nor the content's focused child
	        // consumes the key.
	        case 1:
	        	switch(keyCode) {
					case Canvas.KEY_NUM3:
						if(sendButton != null) {
							if(focusedChild == null || !focusedChild.handleKey(keyCode, gameAction)) {
								UiComponent currentWidget = getContent().getFocusedChild();
								// The content is cast to ScrollContainer before it is passed on,
								// so it must be one at runtime.
								if(currentWidget == null || !currentWidget.handleKey(keyCode, 0))
									showTransferFlow((ScrollContainer)getContent());
							}
						}
	        	}
	        break;
	        default:
	        break;
        }
    }

    @Override
    public void onAction(Event actionEvent) {
        // A press on the toggle button starts a repeating countdown when the button is not yet
        // checked and stops it otherwise; every other action goes back.
        if (actionEvent != null && actionEvent.getSource() == toggleButton) {
            if (!toggleButton.isChecked()) {
                // The period in seconds is the page width divided by 70. A 240-pixel page gives 3,
                // so the first tick comes after 3000 ms and then every 3000 ms.
                int interval= getWidth()/70;
                tick=0;
                timer= new Timer();
                timer.schedule(new CountdownTask(this),
                        interval*1000, interval*1000);
            }
            else {
                // Relies on the timer started by the earlier unchecked press.
                timer.cancel();
                timer=null;
            }
        }
        else {
            AmuzeshAshpaziV1.instance.executeCommand("back");
        }
    }

    /**
     * Builds and shows a menu page for the given content: a header, a "page" item, an optional
     * "total" item and a "back" item. Each item is tagged with user data that one shared
     * SendHandler reads to decide what to send.
     */
    public static void showTransferFlow(ScrollContainer fw) {
        LanguageProperties props= LanguageProperties.getInstance();
        TransferFlow flow= new TransferFlow();
        SendHandler handler= new SendHandler(fw);
        flow.getContent().addChild(new MarqueeLabel(props.translate("transfer") + ":"));
        TextLabel page= flow.addItem(props.translate("transfer.text.page"), "text");
        page.setUserData("page");
        page.addListener(handler);
        // "total" is offered only when the content is shorter than a third of the canvas height;
        // for example, 100 px of content on a 320 px canvas gives 300 < 320.
        if (fw.getHeight()*3 < (AmuzeshAshpaziV1.instance.getCanvas()).getHeight()) {
            TextLabel total= flow.addItem(props.translate("transfer.text.total"), "text");
            total.setUserData("total");
            total.addListener(handler);
        }
        TextLabel back= flow.addItem(props.translate("back"), "back");
        back.setUserData("back");
        back.addListener(handler);
        (AmuzeshAshpaziV1.instance.getPageView()).show(flow);
    }

    public Hashtable getValues() {
        return collectValues(getContent());
    }

    /**
     * Fills the first direct child input named name whose widget is a ComboBox, reading text as
     * lines of "first<TAB>second". Lines that split into fewer than two fields are skipped.
     * Example: "1<TAB>A" and "2<TAB>B" give two items, and the first is selected. Returns false,
     * changing no combo, when no such input exists.
     */
    public static boolean fillCombo(UiComponent widget, String name, String text) {
        boolean result= false;
        Enumeration children= widget.getChildren();
        while (children.hasMoreElements()) {
            Object child= children.nextElement();
            if (!(child instanceof FocusableView)) continue;
            FocusableView input= (FocusableView)child;
            String inputName= input.getName();
            if (name.equals(inputName) && input.getWidget() instanceof ComboBox) {
                ComboBox combo= (ComboBox)input.getWidget();
                combo.clearItems();
                String[] lines= TextUtils.splitByChar(text, '\n');
                for (int i= 0; i<lines.length; i++) {
                    String[] parts= TextUtils.splitBySeparator(lines[i], "\t");
                    if (parts.length>1) {
                        ComboItem comboItem= new ComboItem(parts[0], parts[1]);
                        combo.addItem(comboItem);
                    }
                }
                combo.selectIndex(0);
                result= true;
                break;
            }
        }
        return result;
    }

    /**
     * Walks direct children only, mapping each FocusableView's name to its non-null value. A later
     * input with the same name overwrites an earlier one, and a put that throws, as Hashtable does
     * for a null name, is skipped.
     */
    public static Hashtable collectValues(UiComponent widget) {
        Hashtable items= new Hashtable();
        Enumeration children= widget.getChildren();
        while (children.hasMoreElements()) {
            Object child= children.nextElement();
            if (child instanceof FocusableView) {
                FocusableView input= (FocusableView)child;
                String value= input.getValue();
                if (value != null) try {items.put(input.getName(), value.toString());} catch (Exception ex){ex.getMessage();}
            }
        }
        return items;
    }

    /**
     * For type "total" every direct child counts, and for any other type only shown children do.
     * Each text block, label or marquee adds its text plus a newline, except labels whose text
     * equals the translated "back" or "exit".
     */
    public static String buildText(ScrollContainer flow, Object type) {
        StringBuffer buffer= new StringBuffer();
        Enumeration children= flow.getChildren();
        while (children.hasMoreElements()) {
            UiComponent child= (UiComponent)children.nextElement();
            if ("total".equals(type) || (child.isShown())) {
                if (child instanceof TextBlock) buffer.append(((TextBlock)child).text).append("\n");
                else if (child instanceof TextLabel) {
                    TextLabel selectItem= (TextLabel)child;
                    LanguageProperties props= LanguageProperties.getInstance();
                    if (!selectItem.getText().equals(props.translate("back")) && !selectItem.getText().equals(props.translate("exit"))) buffer.append(selectItem.getText()).append("\n");
                } else if (child instanceof MarqueeLabel) buffer.append(((MarqueeLabel)child).getText()).append("\n");
            }
        }
        return buffer.toString();
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String toLabel(Object type) {
        // The top byte of each color is masked off before hex conversion. Line breaks in the text
        // become <br/> inside a body styled with the page colors and text direction.
        String bg= Integer.toHexString(getContent().getBackground() & 0x00FFFFFF);
        String fg= Integer.toHexString(getContent().getForeground() & 0x00FFFFFF);
        String s= isRightToLeft() ? "rtl" : "ltr";
        String text= TextUtils.replace(toValue(type), "\n", "<br/>");
        StringBuffer html= new StringBuffer();
        html.append("<html>");
        html.append("<body style='color: #").append(fg).append("; background-color: #").append(bg).append("; direction: ").append(s).append("'>");
        html.append(text);
        html.append("</body>");
        html.append("</html>");
        return html.toString();
    }

    @Override
    public String toValue(Object type) {
        StringBuffer buffer= new StringBuffer();
        Enumeration children= getContent().getChildren();
        while (children.hasMoreElements()) {
            UiComponent child= (UiComponent)children.nextElement();
            if ("total".equals(type) || (child.isShown())) {
                if (child instanceof TextBlock) buffer.append(((TextBlock)child).text).append("\n");
                else if (child instanceof TextLabel) {
                    TextLabel selectItem= (TextLabel)child;
                    LanguageProperties props= LanguageProperties.getInstance();
                    if (!selectItem.getText().equals(props.translate("back")) && !selectItem.getText().equals(props.translate("exit")) && !selectItem.getText().equals(props.translate("send"))) buffer.append(selectItem.getText()).append("\n");
                } else if (child instanceof MarqueeLabel) buffer.append(((MarqueeLabel)child).getText()).append("\n");
            }
        }
        return buffer.toString();
    }


    /**
     * Shows text wrapped to the width it is measured at, and keeps the raw text so buildText and
     * toValue can read it unwrapped.
     */
    public static class TextBlock extends ScrollingTextView {
        private final TransferFlow flow;
        private String[] lines;
        private String text;

        public TextBlock(TransferFlow flow, String text) {
            super(new String[0], false);
            this.flow= flow;
            this.lines= new String[0];
            this.text= text;
        }

        @Override
        public int getPreferredHeight(int width) {
            // The lines are rewrapped on every height request, and the last one gets a trailing
            // newline. The height is the line count times the font height: 3 lines at 16 px give
            // 48.
            lines= getFont().wrapText(text, width, isRightToLeft(), null, true, false);
            lines[lines.length-1]= lines[lines.length-1] + "\n";
            setLines(lines);
            return lines.length*getFont().getHeight();
        }
    }

    /**
     * Handles the transfer menu items: "back" returns to the previous page, and "page" or "total"
     * sends the matching text of the stored content.
     */
    private static class SendHandler implements ActionHandler {
        private ScrollContainer flow;

        public SendHandler(ScrollContainer flowWidget) {
            flow= flowWidget;
        }

        @Override
        public void onAction(Event actionEvent) {
            LanguageProperties props= LanguageProperties.getInstance();
            UiComponent widget= (UiComponent)actionEvent.getSource();
            Object data= widget.getUserData();
            if ("back".equals(data)) AmuzeshAshpaziV1.instance.executeCommand("back");
            else {
                try {
                    // The collected text is escaped and placed in the href of a single link with
                    // class "sms", after the "w:transfersms::" prefix. The serialized document is
                    // then parsed back into a page and shown. Any failure is logged, and no page
                    // is shown.
                    String text= buildText(flow, data);
                    text= AmuzeshAshpaziV1.instance.escape(text);
                    StringBufferWriter writer= new StringBufferWriter();
                    XmlSerializer serializer= new KXmlSerializer();
                    serializer.setOutput(writer);
                    serializer.startDocument("UTF-8", Boolean.TRUE);
                    serializer.startTag("", "html");
                    serializer.startTag("", "body");
                    serializer.startTag("", "a");
                    serializer.attribute("", "class", "sms");
                    serializer.attribute("", "href", "w:transfersms::" + text);
                    serializer.text(props.translate("transfer.sms"));
                    serializer.endTag("", "a");
                    serializer.endTag("", "body");
                    serializer.endTag("", "html");
                    serializer.endDocument();
                    String html= writer.getBuffer().toString();
                    HtmlParser parser= new HtmlParser();
                    AmuzeshAshpaziV1.instance.getPageView().show(parser.parseReader(new LineReader(new StringSource(html)), new Object[] {"false", "true"}));
                }
                catch (Exception ex) {
                    Log.error(LOG_TAG, null, ex);
                }
            }
        }
    }

}
