/*
 * Shows a text field above a panel of one-line labels holding a window of a word index read from a
 * URL. Key presses, row focus, pointer drags and the step buttons all move the selection through
 * scrollBy, which moves the model and refreshes the labels and the field text. Each resize
 * rebuilds the model and rows in layoutItems, so the model stays null until the first layout, or
 * when no row fits. On pointer devices, presses that land on children are captured, so a drag
 * anywhere scrolls the list.
 */
package app.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A widget that allows to select elements from a sorted list of item. A text
 * field is placed above the list and the list is positioned according to
 * its value.
 */
public class IndexList extends UiComponent {

    /**
     * Pointer Y location where the press occured. Drag scrolling starts
     * once the pointer has moved far enough from this location.
     */
    private int pressStartY;

    /**
     * Pointer Y location of the last press or scroll step.
     */
    private int lastY;

    /**
     * Null until a layout fits at least one row; key navigation and the selected-value getters
     * check for that.
     */
    WordBrowser model;

    private CheckBox upButton,downButton;

    /**
     * Child hit by the last press; later pointer events are forwarded to it. It is null when the
     * press landed on the list itself.
     */
    private UiComponent pointerTarget=null;
    private UrlResource url;

    private String encoding;


    private ScrollIndicator scrollIndicator;


    private UiComponent listPanel;
    InputField inputField;

    public IndexList(UrlResource url,String encoding) {

		this.url=url;
		this.encoding=encoding;

		inputField = new InputField("");
		inputField.addListener(new InputListener(this));
		addChild(inputField);

		listPanel = new UiComponent();
		addChild(listPanel);

		if (PlatformLoader.getPlatform().hasPointerEvents()) {
			upButton = new StepButton(this, -1);
			addChild(upButton);

			downButton = new StepButton(this, +1);
			addChild(downButton);

			scrollIndicator=new ScrollIndicator();

			addChild(scrollIndicator);

		}

		applyTheme();
	}

    @Override
    public void setTheme(ThemeLoader theme) {

		super.setTheme(theme);

		if(upButton!=null){ // only created on pointer devices

			// With a theme style the button uses it and shows no text. Otherwise it takes
			// CheckBox's default style names, read from a new instance, and shows an arrow as its
			// label.
			if (theme.hasStyle("INDEX-UP")) {
				upButton.buttonStyle="INDEX-UP";
				upButton.buttonClickStyle="INDEX-UP:CLICK";
				upButton.setText("");

			} else {
				upButton.buttonStyle=new CheckBox().buttonStyle;
				upButton.buttonClickStyle=new CheckBox().buttonClickStyle;
				upButton.setText(" \u2191 ");

			}
			// Re-applies the theme so CheckBox.setTheme reloads skins and icons under the style
			// names just assigned.
			upButton.applyTheme();

			if (theme.hasStyle("INDEX-DOWN")) {
				downButton.buttonStyle="INDEX-DOWN";
				downButton.buttonClickStyle="INDEX-DOWN:CLICK";
				downButton.setText("");
			} else {
				downButton.buttonStyle=new CheckBox().buttonStyle;
				downButton.buttonClickStyle=new CheckBox().buttonClickStyle;
				downButton.setText(" \u2193 ");
			}

			downButton.applyTheme();

		}
	}

    @Override
    public void onEvent(int eventType, Object param) {
		// 8: resized, 11: focus gained
		if (eventType == 8) {
			// Layout waits until the component is at least 2 pixels wide and high.
			if (getWidth() > 1 && getHeight() > 1) {
				Rectangle b = getInnerBounds();
				layoutItems(b);
			}
		} else if (eventType == 11) {
			inputField.setHighlighted(true);
			inputField.requestFocus();
		}
	}

    @Override
    public void onKeyEvent(int eventType, int code, int gameAction, boolean virtual) {

		// Only allow navigation if the list has any items available
		if (model != null) {
			switch (eventType) {
				case 1: // key down
				case 3: // key repeated
					// Keys with a non-negative code are ignored here.
					if (code < 0) {
						switch (gameAction) {
							case Canvas.UP:
								scrollBy(-1);
							break;
							case Canvas.DOWN:
								scrollBy(+1);
							break;
							case Canvas.FIRE:
								fireEvent(model.getSelectedBody());
							break;
						}
					}
			}
		}
	}

    /**
     * Precondition: model is non-null. A zero delta does nothing, which lets drags and row focus
     * that come out to no step pass harmlessly.
     */
    public void scrollBy(int delta) {
		if (delta != 0) {
			model.move(delta);
			refreshItems(true);
		}
	}

    private void layoutItems(Rectangle b) {

		// Suspend repainting so that no duplicate paint events are
		// issued due to events in resize process
		suspendRepaint();
		int bx=b.getX();
		int by=b.getY();
		int bw=b.getWidth();
		int bh=b.getHeight();

		int fontHeight = getFont().getHeight();

		// Layout elements
		int inputHeight = inputField.getPreferredSize().getHeight();
		inputField.setBounds(bx, by, bw, inputHeight);
		inputField.requestFocus();

		ItemListener itemListener = new ItemListener();

		by +=inputHeight;
		bh -=inputHeight;
		// Rows are whole font heights: 100 pixels at font height 16 gives 6 rows, and the last 4
		// pixels stay empty.
		int lines = bh / fontHeight;
		if (lines > 0) {

			// A new model is created on every layout, so seekWord below restores the position from
			// the typed text.
			model = new WordBrowser(url,lines, null,encoding);

			// Never more rows than records: 3 records with room for 6 rows gives 3 labels.
			lines = Math.min(lines, model.getRecordCount());

			listPanel.removeAllChildren();
			listPanel.setFocusable(false);

			listPanel.setBounds(bx, by,bw ,bh);

			for (int i=0; i<lines; ++i) {
				TextLabel label = new TextLabel("", Graphics.LEFT, true);
				label.setBounds(0, fontHeight * i, bw, fontHeight);
				label.addListener(itemListener);
				listPanel.addChild(label);
			}

			model.seekWord(inputField.getText());

		} else {
			model = null;
		}

		if(upButton!=null){

			// Subtraction binds before >>, so the indicator is vertically centred: with bh 100 and
			// font height 16 it sits at by + 42.
			scrollIndicator.setBounds(bx,by+(bh-fontHeight>>1),bw,fontHeight);
			scrollIndicator.setVisible(false);


			Dimension size= upButton.getPreferredSize();
			// The up button's bottom edge and the down button's top edge meet at the panel's
			// vertical middle, and both are right-aligned.
			upButton.setBounds(bx+bw-size.getWidth(),by+(bh>>1)-size.getHeight(),size.getWidth(), size.getHeight());

			size=downButton.getPreferredSize();
			downButton.setBounds(bx+bw-size.getWidth(),by+(bh>>1),size.getWidth(), size.getHeight());

		}

		refreshItems(false);
	}

    /**
     * Assumes the model's display count is at least the number of row labels and that the selected
     * index names an existing row.
     */
    final void refreshItems(boolean fromMoveCall) {
		suspendRepaint();
		if (model != null) {
			String[] texts = new String[model.getDisplayCount()];

			model.fillVisibleWords(texts);

			// Stripe parity starts from the current record, so colours stay with records while
			// scrolling: record 7 gives STRIP2, then STRIP1. A missing theme colour becomes 0.
			boolean even=model.getCurrentRecord()%2==0;
			for (int i=0; i < listPanel.getChildCount(); ++i) {
				TextLabel b = (TextLabel) listPanel.getChild(i);
				b.setText(texts[i]);
				Integer bgColor =null;
				if(even){
					bgColor=getTheme().getColor("INDEX-STRIP1");
				}
				else{
					bgColor=getTheme().getColor("INDEX-STRIP2");
				}
				b.setBackground(bgColor == null ? 0: bgColor.intValue());
				even=!even;
			}

			// Focusing the selected row fires the row's focus event again; its offset is then 0,
			// so scrollBy does nothing and no loop starts.
			TextLabel item = (TextLabel) listPanel.getChild(model.getSelectedIndex());
			item.requestFocus();
			if (fromMoveCall) {
				// Only moves copy the selected word into the field; a plain layout keeps the typed
				// text.
				inputField.setTextNotify(model.getSelectedWord(), false);
			}
		}
		resumeRepaint();
	}


    public InputField getInputField() {
		return inputField;
	}

    public String getSelectedValue() {
		return model == null ? null : model.getSelectedBody();
	}

    public String getSelectedText() {
		return model == null ? null : model.getSelectedWord();
	}

    @Override
    public void handlePointer(int type, int x, int y, int clickCount) {
		switch (type) {
			case 4: // pressed
					pressStartY=y;
					lastY=y;
				break;
			case 5: // released

				if(scrollIndicator.isVisible())
					scrollIndicator.setVisible(false);
				break;
			case 7: // dragged
				// Dragging starts past a third of the font height. Steps are whole font heights,
				// and lastY advances only by whole steps, so the remainder carries over: with
				// height 15, lastY 100 and y 140, it scrolls 2 and lastY becomes 130.
				if (Math.abs(pressStartY-y) > getFont().getHeight()/3) {
					if(!scrollIndicator.isVisible()){
						scrollIndicator.setVisible(true);
					}

					int steps=(y-lastY)/getFont().getHeight();
					scrollBy(steps);
					lastY+=steps*getFont().getHeight();
				}
			break;
		}
	}

    @Override
    public void dispatchPointerEvent(int type, int x, int y, long when,
		AppCanvas.PointerOwner ctrl)
	{
		super.dispatchPointerEvent(type, x, y, when, ctrl);

		// On a press that hit a child, the list remembers the child, records the start position
		// and takes ownership of the pointer. Later events still reach the child while the list
		// tracks drags.
		if(type==4){

			if(equals(ctrl.target)){
				pointerTarget=null;
			}
			else{
					pointerTarget=ctrl.target;
					pressStartY=ctrl.y;
					lastY=ctrl.y;
					ctrl.setOwner(this, ctrl.x, ctrl.y);
			}
		}
		else if(pointerTarget!=null){

			pointerTarget.dispatchPointerEvent(type, x,y, when, ctrl);
		}
	}

    /**
     * {@link CheckBox} button that scrolls by a fixed step in the index.
     */
    private static class StepButton extends CheckBox implements PropertyChangeListener{

		private final IndexList outer;
		private int stepSize;

		private boolean wasSelected,stepPending;

		/**
		 * The implicit CheckBox() makes this a push button: checked on press, unchecked on
		 * release, each change firing "State" to this listener.
		 */
		public StepButton(IndexList outer, int step) {
			this.outer = outer;
			wasSelected=false;
			addListener(this);
			stepSize=step;
		}

		@Override
		public synchronized void update() {
			super.update();
			if(wasSelected && stepPending){
				scrollWithStep();
			}
			// Toggling means that, while held, it scrolls on every second update: after a press
			// stepPending is false, so update 1 only sets it and update 2 scrolls.
			stepPending=!stepPending;
		}

		public void scrollWithStep(){
			outer.scrollBy(stepSize);
		}

		@Override
		public void onResult(Object evt, String command) {

			if(command.equals("State")){

				// A press scrolls once at once and arms repeating; a release stops it.
				if(isChecked()){

					scrollWithStep();
					stepPending=false;
					wasSelected=true;

				}
				else{
					wasSelected=false;
				}
			}
		}
    }

    /**
     * Widget that indicates that manual scrolling is being done.
     */
    private class ScrollIndicator extends UiComponent {

		@Override
		protected void paintContent(Graphics g) {

			int width=getWidth();
			// Each triangle is half the height tall: one points up and one points down, and they
			// share a base on the midline centred horizontally. At height 16 the base spans
			// width/2 ± 8.
			int middleHeight=getHeight()>>1;

			g.drawLine(0,middleHeight, getWidth(),middleHeight);

			g.fillTriangle((width>>1)-middleHeight,middleHeight,(width>>1)+middleHeight,middleHeight,width>>1,0);
			g.fillTriangle((width>>1)-middleHeight,middleHeight,(width>>1)+middleHeight,middleHeight,width>>1,middleHeight<<1);

		}
	}

    private class ItemListener implements PropertyChangeListener, ActionHandler {

		@Override
		public void onResult(Object evt, String command) {

			// A row that gains focus, for example by pointer, pulls the model selection to it by
			// scrolling its offset from the selected index.
			if ("Focused".equals(command)) {
				TextLabel comp = (TextLabel) evt;
				if (comp.isFocused()) {
					scrollBy(listPanel.indexOfChild(comp) - model.getSelectedIndex());
				}
			}
		}

		@Override
		public void onAction(Event evt) {

			UiComponent comp=listPanel.getFocusedChild();
			int index = listPanel.indexOfChild(comp);

			// Same for the focused row, after which the selected entry's body is fired as the
			// event.
			scrollBy(index - model.getSelectedIndex());
			fireEvent(model.getSelectedBody());

		}
    }

}
