package app.ui;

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
                font = new StringBuffer().append(font.substring(0, font.length() - 10)).append(".bmf").toString();
                belvovik.AmuzeshAshpaziV1.instance.runAction(new StringBuffer().append("c:font:").append(font).toString());
            } else if (font.endsWith("_large.bmf")) {
                font = new StringBuffer().append(font.substring(0, font.length() - 10)).append("_small.bmf").toString();
                belvovik.AmuzeshAshpaziV1.instance.runAction(new StringBuffer().append("c:font:").append(font).toString());
            } else if (font.endsWith(".bmf")) {
                String fontsize = (String) belvovik.AmuzeshAshpaziV1.instance.runAction("c:size")[0];
                if ("large".equals(fontsize)) {
                    font = new StringBuffer().append(font.substring(0, font.length() - 4)).append("_large.bmf").toString();
                    belvovik.AmuzeshAshpaziV1.instance.runAction(new StringBuffer().append("c:font:").append(font).toString());
                } else {
                    font = new StringBuffer().append(font.substring(0, font.length() - 4)).append("_small.bmf").toString();
                    belvovik.AmuzeshAshpaziV1.instance.runAction(new StringBuffer().append("c:font:").append(font).toString());
                }
            }
        } catch (Exception e) {
        }
        this.screen.invalidate();
    }
}
