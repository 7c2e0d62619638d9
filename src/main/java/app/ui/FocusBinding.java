/*
 * On a "Focused" result, while the owner is effectively focused and a target page exists, asks the
 * application to select that page's layout for the first language, which must exist.
 */
package app.ui;

import belvovik.AmuzeshAshpaziV1;

class FocusBinding implements PropertyChangeListener
{
  private final FocusableView owner;
  private final ContentPage focusTarget;
  private final String[] languages;

  FocusBinding(FocusableView owner,ContentPage focusTarget,String[] languages)
  {
    this.owner=owner;
    this.focusTarget=focusTarget;
    this.languages=languages;
  }

  public void onResult(Object source,String result)
  {
    if("Focused".equals(result)&&owner.isEffectivelyFocused())
    {
      if(focusTarget!=null)
      {
        AmuzeshAshpaziV1.instance.selectLayout(languages[0],focusTarget);
      }
    }
  }
}
