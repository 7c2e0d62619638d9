/*
 * A bar of language toggle buttons, one per keyboard panel built for the given languages, plus a
 * close button. The buttons share a ButtonGroup and start with the first one checked. updateState
 * swaps in the panel for a language. Layout places that panel above a bottom row of square
 * buttons.
 */
package app.ui;

import belvovik.AmuzeshAshpaziV1;

public class LanguageBar extends UiComponent
{
  private String[] languages;
  private CheckBox[] languageButtons;
  private CheckBox closeButton;
  private VirtualKeyboard[] panels;
  private VirtualKeyboard currentPanel;


  public LanguageBar()
  {
    this(AmuzeshAshpaziV1.instance.getLanguages());
  }

  public LanguageBar(String[] languages)
  {
    this.languages=languages;
    panels=KeyboardLoader.createKeyboards(AmuzeshAshpaziV1.instance.getCanvas(),languages);
    buildButtons(languages);
  }

  public void buildButtons(String[] languages)
  {
    removeAllChildren();
    ButtonGroup buttonGroup=new ButtonGroup();
    languageButtons=new CheckBox[languages.length];
    // Iterates over panels but indexes languages and languageButtons, so there must be at least as
    // many languages as panels.
    for(int i=0;i<panels.length;i++)
    {
      CheckBox button=new CheckBox(languages[i],2);
      button.checkedStyle=button.buttonClickStyle;
      button.uncheckedStyle=button.buttonStyle;
      button.setAlignment(66);
      button.applyTheme();
      addChild(button);
      buttonGroup.add(button);
      button.setFocusable(false);
      languageButtons[i]=button;
      button.addListener(new StateListener(this));
    }
    closeButton=new CheckBox("X");
    addChild(closeButton);
    closeButton.addListener(new PanelCloseListener(this));
    languageButtons[0].setCheckedIfToggle(true);
    invalidate();
  }

  /**
   * Removes the previous panel, then adds and shows the panel whose language equals the given one.
   */
  void updateState(String language)
  {
    if(currentPanel!=null) removeChild(currentPanel);
    for(int i=0;i<languages.length;i++)
      if(languages[i].equals(language))
      {
        currentPanel=panels[i];
        currentPanel.setVisible(true);
        addChild(currentPanel);
        invalidate();
      }
  }

  final void close()
  {
    setVisible(false);
    firePropertyChange("close");
  }

  

  public void onEvent(int eventType,Object arg)
  {
    switch(eventType)
    {
      // Row height is the font height; with pointer input it grows to 1.5x, capped at a sixth of
      // the smaller side and at 45. For font 20 on 240x320, min(30, 40, 45) gives 30, and button i
      // sits at x = w-(i+1)*30, filling from the right.
      case 8:
        int w=this.getWidth();
        int h=this.getHeight();
        if(w>0&&h>0)
        {
          int fontH=getFont().getHeight();
          if(PlatformLoader.getPlatform().hasPointerEvents())
            fontH=Math.min(Math.min((int)(fontH*1.5),Math.min(w,h)/6),45);
          if(currentPanel!=null)
            currentPanel.setBounds(0,0,w,h-fontH);
          closeButton.setBounds(0,h-fontH,fontH,fontH);
          for(int i=0;i<languageButtons.length;i++)
            languageButtons[i].setBounds(w-(i+1)*fontH,h-fontH,fontH,fontH);
        }
    }
  }

  /**
   * Needs a current panel; adds one and a half font heights for the button row.
   */
  public int getPreferredHeight(int width)
  {
    return currentPanel.getPreferredHeight(width)+getFont().getHeight()*3/2;
  }
}
