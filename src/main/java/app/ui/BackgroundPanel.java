package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BackgroundPanel extends UiComponent {
    private Image backgroundImage;
    private Skin border2;

    public BackgroundPanel(Skin innerBorder) {
        border2 = innerBorder;
    }

    @Override
    public void setTheme(ThemeLoader themeLoader) {
        border2 = themeLoader.getBorder("STAGE", true);
        Integer backgroundColor = themeLoader.getColor("STAGE-BACKGROUND");
        if (backgroundColor != null) {
            setBackground(backgroundColor.intValue());
        }
        super.setTheme(themeLoader);
    }

    @Override
    protected void paintContent(Graphics g) {
        if (backgroundImage != null) {
            Rectangle inbounds = getInnerBounds();
            g.drawImage(backgroundImage, inbounds.getX(), inbounds.getY(), 0);
        }
    }

    @Override
    public void onEvent(int code, Object data) {
        switch (code) {
            case 8:
                Rectangle rect = getListeners();
                for (int i = 0; i < getChildCount(); i++) {
                    getChild(i).setBounds(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
                }
                updateBackground();
                return;
            default:
                return;
        }
    }

    public void updateBackground() {
        if (getWidth() < 1 || getHeight() < 1 || border2 == null || (border2 instanceof Padding)) {
            backgroundImage = null;
            return;
        }
        Rectangle inbounds = getInnerBounds();
        this.backgroundImage = Image.createImage(inbounds.getWidth(), inbounds.getHeight());
        Graphics g = this.backgroundImage.getGraphics();
        // fill only when the background color has an alpha part
        if ((getBackground() & -16777216) != 0) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        if (border2 != null) {
            border2.paint(g, 0, 0, inbounds.getWidth(), inbounds.getHeight());
        }
    }

    public Rectangle getListeners() {
        Rectangle rect;
        if (border2 == null) {
            rect = new Rectangle(0, 0, getWidth(), getHeight());
        } else {
            rect = border2.inset(getInnerBounds());
        }
        if (isRightToLeft()) {
            rect = new Rectangle((getWidth() - rect.getWidth()) - rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
        }
        return rect;
    }
}
