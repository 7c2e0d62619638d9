/*
 * Puts a digit-only input field between two arrow buttons whose listeners step the value. On
 * layout events it places the three children and mirrors the arrow labels for right-to-left text.
 * Left and right game keys are claimed by the bar and routed to the button that shows the matching
 * arrow. The children's style keys are captured at construction and written back on every theme
 * change.
 */
package app.ui;

import javax.microedition.lcdui.Canvas;

/**
 * A numeric field placed between two arrow buttons.
 */
public class NavigationBar extends UiComponent {

	/**
	 * Bounds read by the decrement and increment listeners, which are handed this bar; the
	 * defaults are 1 and 100.
	 */
	int startIndex = 1;
	int endIndex = 100;

	/**
	 * <p>Constructs an text field with '0' value</p>
	 */
	public NavigationBar() {
		field.setText("0");
		field.setOrientation(0);
		addChild(field);
		field.setFilter(new DigitFilter());

		leftButton = new CheckBox();
		addChild(leftButton);

		leftButton.addListener(new DecrementListener(this));

		rightButton = new CheckBox();
		addChild(rightButton);

		rightButton.addListener(new IncrementListener(this));

		savedFieldStyle = field.normalStyleKey;
		savedFieldSelectStyle = field.selectStyleKey;
		savedLeftStyle = leftButton.buttonStyle;
		savedLeftClickStyle = leftButton.buttonClickStyle;
		savedRightStyle = rightButton.buttonStyle;
		savedRightClickStyle = rightButton.buttonClickStyle;

	}

	/**
	 * Writes the style keys captured in the constructor back onto each child and reapplies them
	 * before the base class applies the new theme.
	 */
	@Override
	public void setTheme(ThemeLoader theme) {
		field.normalStyleKey = savedFieldStyle;
		field.selectStyleKey = savedFieldSelectStyle;
		field.applyTheme();

		leftButton.buttonStyle = savedLeftStyle;
		leftButton.buttonClickStyle = savedLeftClickStyle;
		leftButton.applyTheme();

		rightButton.buttonStyle = savedRightStyle;
		rightButton.buttonClickStyle = savedRightClickStyle;
		rightButton.applyTheme();

		super.setTheme(theme);
	}

	@Override
	public void onEvent(int type, Object dispatcher) {
		super.onEvent(type, dispatcher);

		if (type == 8) {
			Rectangle ib = getInnerBounds();

			// Only the labels swap; the left button stays on the left and keeps its decrement
			// listener.
			if (isRightToLeft()) {
				//swap the buttons
				leftButton.setText("  >  ");
				rightButton.setText("  <  ");
			} else {
				leftButton.setText("  <  ");
				rightButton.setText("  >  ");
			}

			Dimension size1 = leftButton.getPreferredSize();
			leftButton.setBounds(ib.getX(), ib.getY(), size1.getWidth(), ib.getHeight());

			Dimension size2 = rightButton.getPreferredSize();
			// Unlike the left button, the right one takes its preferred height rather than the
			// full inner height.
			rightButton.setBounds(ib.getX() + ib.getWidth() - size2.getWidth(), ib.getY(), size2.getWidth(), size2.getHeight());

			// The field fills the gap with 10 pixels on each side; with inner x 0, width 200 and
			// buttons 30 wide, it gets x 40 and width 120.
			field.setBounds(ib.getX() + size1.getWidth() + 10, ib.getY(), ib.getWidth() - size1.getWidth() - size2.getWidth() - 20, ib.getHeight());

		}
	}

	@Override
	public boolean handleKey(int keyCode, int gameAction) {

		// Claiming only these two actions lets every other key pass on to other handlers.
		if (gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onKeyEvent(int type, int keyCode, int gameAction, boolean handled) {
		super.onKeyEvent(type, keyCode, gameAction, handled);

		if (type == 1) {
			switch (gameAction) {
				case Canvas.LEFT:
					// In right-to-left mode the left key fires the right button, which is the one
					// labelled with the left arrow.
					if (isRightToLeft()) {
						rightButton.fireEvent();
					} else {
						leftButton.fireEvent();
					}
					break;
				case Canvas.RIGHT:
					if (isRightToLeft()) {
						leftButton.fireEvent();
					} else {
						rightButton.fireEvent();
					}
					break;
			}
		}
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension size1 = leftButton.getPreferredSize();
		Dimension size2 = rightButton.getPreferredSize();
		Dimension size3 = field.getPreferredSize();
		return new Dimension(size1.getWidth() + size2.getWidth() + size3.getWidth(),
			Math.max(Math.max(size1.getHeight(), size2.getHeight()), size3.getHeight()));
	}
	private CheckBox rightButton;
	private CheckBox leftButton;
	InputField field = new InputField();
	public String savedFieldStyle;
	public String savedFieldSelectStyle;
	public String savedLeftStyle;
	public String savedLeftClickStyle;
	public String savedRightStyle;
	public String savedRightClickStyle;
}
