/*
 * Measures and draws single-line text with the platform default font; drawText turns the alignment
 * bits into a top-left point because the string is drawn with anchor 0.
 */
package app.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * <p>The default implementation of abstract text renderer. Default font was used.</p>
 */
public class FontTextRenderer extends TextRenderer{
  private Font font = Font.getDefaultFont();
  public int getHeight(){
    return font.getHeight();
  }
  public int stringWidth(String s){
    return font.stringWidth(s);
  }
  public int widthOf(String s, int end, boolean rtl){
    return stringWidth(s.substring(0, end));
  }
  public void drawText(Graphics g, String s, Holder[] style, int maxWidth, int x, int y, boolean wrap, int align, boolean rtl){
    int startx = x;
    int starty = y;
    int width = 0;
    int height = getHeight();
    // Align 8 with width 40 moves the start 40 left so the text ends at x; rtl with align 0 draws
    // from x-40, also ending at x.
    if(rtl || (align & 0x2b) > 0){ // we need to compute width/height
      width = stringWidth(s);
      if((align & 8) > 0)
        startx += rtl ? width : -width;
      else if((align & 2) > 0)
        startx += rtl ? width / 2 : -width / 2;
      if((align & 0x20) > 0)
        starty -= height;
      else if((align & 1) > 0)
        starty -= height / 2;
    }
    g.drawString(s, startx + (rtl ? -width : 0), starty, 0);
  }
}
