package app.ui;

import javax.microedition.lcdui.Graphics;

class RewindButton extends CheckBox {
    private final Navigator owner;

    RewindButton(Navigator owner) {
        this.owner = owner;
    }

    @Override
    public void paintContent(Graphics g) {
        super.paintContent(g);
        int size;
        int x;
        int y;
        if (isRightToLeft()) {
            size = getHeight() >> 1;
            x = (getWidth() - size) >> 1;
            y = (getHeight() - size) >> 1;
            g.setColor(getForeground());
            g.drawLine(x, y, x, y + size);
            g.drawLine(x, y + size, x + size, (size >> 1) + y);
            g.drawLine(x + size, (size >> 1) + y, x, y);
            return;
        }
        size = getHeight() >> 1;
        x = (getWidth() - size) >> 1;
        y = (getHeight() - size) >> 1;
        g.setColor(getForeground());
        g.drawLine(x + size, y, x + size, y + size);
        g.drawLine(x + size, y + size, x, (size >> 1) + y);
        g.drawLine(x, (size >> 1) + y, x + size, y);
    }
}
