/*
 * A single-line label that draws its text aligned within the inner area. When the text is wider
 * than that area, it starts a separate ScrollAnimator thread. The scrolling flag and scrollOffset
 * are package fields read by painting. stopScroll only clears the flag, after which painting
 * ignores the offset.
 */
package app.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class MarqueeLabel extends UiComponent
{
  private Renderable icon;
  private boolean autoScroll=true;
  private String text;
  int textWidth;
  int scrollOffset;
  boolean scrolling;
  private int iconIndex;
  private int align;

  public MarqueeLabel(String text,int align)
  {
    setFocusable(false);
    this.text = text;
    this.align = align;
  }

  public MarqueeLabel()
  {
    this("",4);
  }

  public MarqueeLabel(String text)
  {
    this(text,4);
  }

  public String getText()
  {
    return text;
  }

  /**
   * Rejects null, restarts the offset at half the width and rechecks whether scrolling is needed.
   */
  public void setText(String text)
  {
    if(text==null) throw new IllegalArgumentException("null");
    this.text=text;
    this.scrollOffset=this.getWidth()/2;
    updateScroll();
    this.repaint();
    this.firePropertyChange("Text");
  }

  private boolean hasIcon()
  {
    return icon!=null&&iconIndex>-1;
  }

  /**
   * Measures the text only when scrolling or auto-scroll is on. Nothing is decided while the width
   * is still 0. Otherwise, text wider than the inner area starts scrolling and text that fits
   * stops it.
   */
  private void updateScroll()
  {
    if(scrolling||autoScroll)
    {
      textWidth=getFont().stringWidth(text);
      if(autoScroll)
        if(getWidth()>0)
        {
          if(textWidth>getInnerBounds().getWidth())
          {
            startScroll(80,5);
          }
          else
            stopScroll();
        }
    }
  }

  public void onEvent(int eventType,Object arg)
  {
    if(eventType==8)
      updateScroll();
  }

  public Dimension getPreferredSize()
  {
    Insets insets=getBorderInsets();
    return new Dimension((getText()==null? 0:getFont().stringWidth(text))+insets.right+insets.left,getFont().getHeight()+insets.top+insets.bottom);

  }

  public int getPreferredHeight(int width)
  {
    return getFont().getHeight()+getBorder().getInsets().top+getBorder().getInsets().bottom;
  }

  public void startScroll(int duration,int shiftSize)
  {
    // Ignored while already scrolling, so repeated updates never start a second thread.
    if(!scrolling)
    {
      scrolling=true;
      textWidth=getFont().stringWidth(text);
      scrollOffset=getWidth()/2;
      new Thread(new ScrollAnimator(this,shiftSize,duration)).start();
    }
  }

  public void stopScroll()
  {
    scrolling=false;
  }

  protected void paintContent(Graphics g)
  {
    Rectangle inbound=this.getInnerBounds();
    g.setColor(this.getForeground());
    int iconsshift=0;
    if(hasIcon())
    {
      int iconPos=inbound.getX();
      if(isRightToLeft()) iconPos+=inbound.getWidth()-icon.getWidth();
      icon.draw(g,iconIndex,iconPos,inbound.getY());
      iconsshift=icon.getWidth();
    }

    if(getText()!=null)
    {
      int shift=0;
      // Alignment 2 centres and 8 right-aligns after the icon; a negative shift from overflowing
      // text is clamped to 0. Inner width 100 and centred text of width 60 give shift 20, plus
      // scrollOffset while scrolling.
      if(align==2)
        shift=(inbound.getWidth()-getFont().stringWidth(text))/2;
      else if(align==8)
        shift=inbound.getWidth()-iconsshift-getFont().stringWidth(text);
      shift=Math.max(shift,0);
      if(scrolling) shift+=scrollOffset;

      g.setColor(getForeground());
      // Right-to-left text is positioned from the right edge, moving left by the icon width and
      // the shift.
      if(isRightToLeft())
        getFont().drawText(g,text,inbound.getX()+inbound.getWidth()-iconsshift-shift,inbound.getY(),true);
      else
        getFont().drawText(g,text,inbound.getX()+iconsshift+shift,inbound.getY(),false);
    }
  }

    public void handlePointer(int eventType, int x, int y,int clickCount)
  {
    // Acts only when focusable and focused; the constructor makes the label unfocusable.
    if(this.isFocusable()&&this.isEffectivelyFocused())
      switch(eventType)
      {
        case 6:
          fireEvent();
        default:
      }
  }

  public void onKeyEvent(int eventType,int keyCode,int gameAction,boolean shifted)
  {
    if(this.isFocusable()&&this.isEffectivelyFocused())
      switch(eventType)
      {
        // Event type 2 with FIRE fires the event; other types are ignored.
        case 2:
          switch(gameAction)
          {
            case Canvas.FIRE:
              fireEvent();
            default:
          }
        default:
      }
  }
}
