package app.ui;

/**
 * <p>The virtual keyboard component emulates a soft keyboard on the canvas. You create a virtual keyboard
 * with specified language, row counts, key labels for each key and key labels for each key when shift key is down,
 * plus the number labels and shifted number labels.</p>
 * <p>VirtualKeyboard maintains keys and layout and shows them in Canvas. When a key was hit, it delivers the
 * key codes to Canvas via {@link app.ui.AppCanvas#handleKeyState(int, int, boolean)}.</p> 
 */
public class VirtualKeyboard extends CanvasPanel implements KeyEventListener, ActionHandler{
  private boolean numberMode = false;
  private boolean upperCase = false;
  private String language;
  private int rowCount;
  private String []texts;
  private String []shiftTexts;
  private final String []numbers;
  private final String []shiftNumbers;
  private int controlCount;
  private KeyButton []keys;
  public VirtualKeyboard(AppCanvas c, String lang, int rc, String []texts, String []shiftTexts, String []numbers, String[] shiftNumbers){
    super(c);
    language = lang;
    rowCount = rc;
    this.texts = texts;
    this.shiftTexts = shiftTexts;
    this.numbers = numbers;
    this.shiftNumbers = shiftNumbers;
    String []controls = {"A", "12", " ", "Enr", "\u2190", "\u2192", "Del"};
    // A zero value gives a key with no codes, which onAction handles by its label.
    int []controlValues = {0, 0, ' ', '\n', 0, 0, -8};
    controlCount = controls.length;
    // create the character keys followed by the control keys
    keys = new KeyButton[texts.length + controls.length];
    int i;
    for(i = 0; i < texts.length; i++){
      String s = texts[i];
      KeyButton btn = new KeyButton(s, toKeyCodes(s), false);
      btn.addListener(this);
      keys[i] = btn;
      addChild(btn);
    }
    for(i = 0; i < controls.length; i++){
      KeyButton btn = new KeyButton(controls[i], controlValues[i] == 0 ? null : new int[]{controlValues[i]}, controlValues[i] == 0 || controlValues[i] == -8);
      btn.addListener(this);
      keys[texts.length + i] = btn;
      addChild(btn);
    }
  }
  private int []toKeyCodes(String s){
    char []c = s.toCharArray();
    int []v = new int[c.length];
    for(int i = 0; i < c.length; i++)
      v[i] = c[i];
    return v;
  }
  public void onKeyEvent(Object s, int code, int key){
    if(s instanceof KeyButton)
      getCanvas().handleKeyState(code, key, true);
  }
  public boolean allowsFocus(){ return false; }
  public int getPreferredHeight(int width){
    Insets b = getBorderInsets();
    // Half the inner width, rounded down to a multiple of 5; an inner width of 243 gives 120.
    return (width - b.left - b.right) / 10 * 5;
  }
  public void onEvent(int eventType, Object data){
    if(eventType == 8){
      Rectangle bounds = getInnerBounds();
      int x = bounds.getX();
      int y = bounds.getY();
      int w = bounds.getWidth();
      int h = bounds.getHeight();
      // Assumes rowCount is nonzero and divides texts.length; otherwise the control row starts at
      // the wrong key.
      int kc = texts.length / rowCount;
      // One extra row holds the control keys.
      int kh = h / (rowCount + 1);
      int kw = w / kc;
      // extra width shared by the wide control keys (space, enter, delete)
      int rw = (kc - controlCount) * kw / 3;
      int k = 0;
      for(int i = 0; i < rowCount + 1; i++){
        int px = x;
        for(int j = 0; j < (rowCount == i ? controlCount : kc); j++){
          String s = keys[k].getText();
          int pkw = kw;
          if(s.equals(" ") || s.equals("Enr") || s.equals("Del"))
            pkw += rw;
          keys[k].setBounds(px, kh * i + y, pkw, kh);
          px += pkw;
          k++;
        }
      }
    }
  }

  public void onAction(Event e){
    if(e.getSource() instanceof KeyButton){
      KeyButton t = (KeyButton)e.getSource();
      // Only keys without codes reach here; keys with codes go through onKeyEvent.
      if(t.getKeys() == null){
        if("A".equals(t.getText())){
          upperCase = true;
          // The label set depends on both the case and number flags.
          updateKeyLabels(numberMode ? shiftNumbers : shiftTexts);
          t.setText("a");
        }
        else if("a".equals(t.getText())){
          upperCase = false;
          updateKeyLabels(numberMode ? numbers : texts);
          t.setText("A");
        }
        else if("12".equals(t.getText())){
          numberMode = true;
          updateKeyLabels(upperCase ? shiftNumbers : numbers);
          t.setText("ab");
        }
        else if("ab".equals(t.getText())){
          numberMode = false;
          updateKeyLabels(upperCase ? shiftTexts : texts);
          t.setText("12");
        }
        else if("Clr".equals(t.getText())){
          onKeyEvent(t, 1, -8);
          onKeyEvent(t, 2, -8);
        }
        else if("\u2191".equals(t.getText())){
          onKeyEvent(t, 1, -1);
          onKeyEvent(t, 2, -1);
        }
        else if("\u2193".equals(t.getText())){
          onKeyEvent(t, 1, -2);
          onKeyEvent(t, 2, -2);
        }
        else if("\u2190".equals(t.getText())){
          // Each arrow sends its key as state 1 followed by state 2.
          onKeyEvent(t, 1, -4);
          onKeyEvent(t, 2, -4);
        }
        else if("\u2192".equals(t.getText())){
          onKeyEvent(t, 1, -3);
          onKeyEvent(t, 2, -3);
        }
      }
    }
  }
  private void updateKeyLabels(String []texts){
    // Only the first texts.length keys are relabelled; a shorter array leaves the rest unchanged.
    for(int i = 0; i < texts.length; i++){
      keys[i].setText(texts[i]);
      keys[i].setKeys(toKeyCodes(texts[i]));
    }
  }
}
