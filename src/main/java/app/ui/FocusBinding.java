package app.ui;

import belvovik.AmuzeshAshpaziV1;

class FocusBinding implements PropertyChangeListener
{
  private final FocusableView owner;
  private final ContentPage focusTarget;
  private final String[] keys;

  FocusBinding(FocusableView owner,ContentPage focusTarget,String[] keys)
  {
    this.owner=owner;
    this.focusTarget=focusTarget;
    this.keys=keys;
  }

  public void onResult(Object source,String result)
  {
    if("Focused".equals(result)&&owner.isEffectivelyFocused())
    {
      if(focusTarget!=null)
      {
        AmuzeshAshpaziV1.instance.selectLayout(keys[0],focusTarget);
      }
    }
  }
}
