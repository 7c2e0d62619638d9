/*
 * A button that keeps an item array and a selected value whose string form becomes the button
 * text. addItem grows the array by copying it into one a slot larger; setItems replaces it. Popup
 * lists each item as a label. When one is chosen, it passes the stored item back through
 * selectValue and hides itself.
 */
package app.ui;

public class ComboBox extends CheckBox
{
  Object[] items=null;
  private Object value;

  public ComboBox()
  {
    addListener(new ShowListListener(this));
    buttonStyle="COMBO";
    buttonSelectStyle="COMBO:SELECT";
    buttonClickStyle="COMBO:CLICK";
    applyTheme();
    setAlignment(66);
    setFocusable(true);
  }

  /**
   * Rejects null items and returns the new item count.
   */
  public int addItem(Object item)
  {
    if(item==null) throw new IllegalArgumentException("null");
    if(items==null)
      items=new Object[]{item};
    else
    {
      Object[] temp=new Object[items.length+1];
      System.arraycopy(items,0,temp,0,items.length);
      temp[items.length]=item;
      items=temp;
    }
    return items.length;
  }

  public int size()
  {
    return items==null? 0:items.length;
  }

  /**
   * Keeps the given array itself, not a copy; null makes size() return 0.
   */
  public void setItems(Object[] items)
  {
    this.items=items;
  }

  public void clearItems()
  {
    setItems(new Object[0]);
  }

  public void selectValue(Object value)
  {
    setValue(value,true);
  }

  public void setValue(Object value,boolean fire)
  {
    this.value=value;
    setText(value==null? "":value.toString());
    if(fire)
      firePropertyChange("Value");
    repaint();
  }

  public Object getValue()
  {
    return value;
  }

  /**
   * Returns the index of the first item equal to the value, or -1 when there are no items or no
   * value.
   */
  public int getSelectedIndex()
  {
    if(items!=null&&value!=null)
      for(int i=0;i<items.length;i++)
        if(value.equals(items[i]))
          return i;
    return -1;
  }

  /**
   * Fires a property change only when the index differs from the current selection; an
   * out-of-range index throws.
   */
  public void selectIndex(int index)
  {
    if(items!=null)
      setValue(items[index],index!=getSelectedIndex());
  }

  static class Popup extends WidgetBase implements ActionHandler
  {
    private final ComboBox comboBox;
    private ScrollContainer itemGroup;
    private TextLabel selectedItem;

    public Popup(ComboBox combo)
    {
      this.comboBox=combo;

      itemGroup=new ScrollContainer();
      addChild(itemGroup);

      for(int i=0;i<combo.items.length;i++)
      {
        TextLabel selectItem=new TextLabel(combo.items[i].toString(),2,false);
        selectItem.addListener(this);
        selectItem.setUserData(combo.items[i]);
        itemGroup.addChild(selectItem);
        // The first label is the default; a later label equal to the value overrides it, so the
        // last match wins.
        if(i==0||(combo.value!=null&&combo.value.equals(combo.items[i])))
          selectedItem=selectItem;
      }
      applyTheme();
    }


    public void setTheme(ThemeLoader theme)
    {
      if(itemGroup!=null)
      {
        Skin border=theme.getBorder("POPUP",true);
        if(border==null) border=Padding.ZERO;
        itemGroup.setBorder(border);
        setBorder(theme.getBorder("POPUP-BACKGROUND",true));
      }
      super.setTheme(theme);
    }

        public void onEvent(int eventType, Object arg)
    {
      super.onEvent(eventType, arg);
      switch(eventType)
      {
        case 8:
           // Centres the list in a square three quarters of the smaller side. A 240x320 popup
           // gives size 180 at (30, 70), since minus binds before the shift.
           int size=Math.min(getWidth(),getHeight())*3/4;
           itemGroup.setBounds(getWidth()-size>>1, getHeight()-size>>1, size, size);
           break;

        case 9:
          if(selectedItem!=null)
            selectedItem.requestFocus();
          break;
      }
    }

    public void onAction(Event actionEvent)
    {
      TextLabel item=(TextLabel)actionEvent.getSource();
      comboBox.selectValue(item.getUserData());
      setVisible(false);
    }
  }
}
