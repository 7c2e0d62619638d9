package app.ui;

import javax.microedition.lcdui.Canvas;

import belvovik.AmuzeshAshpaziV1;

public class LayoutScreen extends ContentPage {
    public LayoutScreen(String layoutFile, int orientation) {
        super(new ModeIndexList(new UrlResource(layoutFile), "enc", orientation), true, true, false, true);
        IndexList indexWidget = (IndexList) getContent();
        KeyboardLayout[] layouts = AmuzeshAshpaziV1.instance.getLayouts();
        for (KeyboardLayout keyboardLayout : layouts) {
            indexWidget.getInputField().addLayout(keyboardLayout);
        }
        try {
            String layout = (String) AmuzeshAshpaziV1.instance.runAction("c:layout")[0];
            if ("fa".equals(layout) || "ar".equals(layout)) {
                indexWidget.getInputField().setOrientation(1);
            } else if ("en".equals(layout)) {
                indexWidget.getInputField().setOrientation(0);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void dispatchKeyEvent(int type, int keycode, int action, boolean repeat) {
        UiComponent c = getFocusedChild();
        if (type == 1 && keycode < 0 && (c == null || !c.handleKey(keycode, action))) {
            if (AmuzeshAshpaziV1.instance.getCanvas().isTouch() && action == Canvas.RIGHT) {
                AmuzeshAshpaziV1.instance.executeCommand("back", null);
            } else if (!AmuzeshAshpaziV1.instance.getCanvas().isTouch() && action == Canvas.LEFT) {
                AmuzeshAshpaziV1.instance.executeCommand("back", null);
            }
        }
        super.dispatchKeyEvent(type, keycode, action, repeat);
    }

    @Override
    public String getBackLabel() {
        return AmuzeshAshpaziV1.instance.getPageView().isRightToLeft() ? ">" : "<";
    }
}
