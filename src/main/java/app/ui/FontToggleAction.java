package app.ui;

import belvovik.AmuzeshAshpaziV1;

class FontToggleAction implements ActionHandler {
    private final TextPage screen;

    FontToggleAction(TextPage screen) {
        this.screen = screen;
    }

    @Override
    public void onAction(Event event) {
        String font = LanguageProperties.getInstance().getProperty("font");
        if (font == null || font.length() == 0) {
            font = "medium";
        }
        try {
            if (font.endsWith("_small.bmf")) {
                font = font.substring(0, font.length() - 10) + ".bmf";
                AmuzeshAshpaziV1.instance.runAction("c:font:" + font);
            } else if (font.endsWith("_large.bmf")) {
                font = font.substring(0, font.length() - 10) + "_small.bmf";
                AmuzeshAshpaziV1.instance.runAction("c:font:" + font);
            } else if (font.endsWith(".bmf")) {
                String fontsize = (String) AmuzeshAshpaziV1.instance.runAction("c:size")[0];
                if ("large".equals(fontsize)) {
                    font = font.substring(0, font.length() - 4) + "_large.bmf";
                    AmuzeshAshpaziV1.instance.runAction("c:font:" + font);
                } else {
                    font = font.substring(0, font.length() - 4) + "_small.bmf";
                    AmuzeshAshpaziV1.instance.runAction("c:font:" + font);
                }
            }
        } catch (Exception e) {
        }
        this.screen.invalidate();
    }
}
