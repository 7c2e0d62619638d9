package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BackgroundPanel extends UiComponent {
    private Image backgroundImage;
    private Skin stageBorder;

    public BackgroundPanel(Skin innerBorder) {
        stageBorder = innerBorder;
    }

    @Override
    public void setTheme(ThemeLoader themeLoader) {
        stageBorder = themeLoader.getBorder("STAGE", true);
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
                Rectangle rect = getContentBounds();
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
        if (getWidth() < 1 || getHeight() < 1 || stageBorder == null || (stageBorder instanceof Padding)) {
            backgroundImage = null;
            return;
        }
        Rectangle inbounds = getInnerBounds();
        this.backgroundImage = Image.createImage(inbounds.getWidth(), inbounds.getHeight());
        Graphics g = this.backgroundImage.getGraphics();
        // fill only when the background color has an alpha part
        if ((getBackground() & 0xff000000) != 0) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        if (stageBorder != null) {
            stageBorder.paint(g, 0, 0, inbounds.getWidth(), inbounds.getHeight());
        }
    }

    public Rectangle getContentBounds() {
        Rectangle rect;
        if (stageBorder == null) {
            rect = new Rectangle(0, 0, getWidth(), getHeight());
        } else {
            rect = stageBorder.inset(getInnerBounds());
        }
        if (isRightToLeft()) {
            rect = new Rectangle((getWidth() - rect.getWidth()) - rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
        }
        return rect;
    }
}
