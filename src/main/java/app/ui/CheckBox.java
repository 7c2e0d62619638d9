package app.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * <p>
 * A check box to toggle state.
 * </p>
 *
 * <p>
 * This styles<br>
 *   BUTTON<br>
 *   BUTTON:SELECT<br>
 *   BUTTON:CLICK<br>
 *   CHECKED<br>
 *   UNCHECKED<br>
 *   CHECKED:SELECT<br>
 *   UNCHECKED:SELECT<br>
 * are used for drawing the decoration around the button text.
 * </p>
 *
 */
public class CheckBox extends UiComponent {

    /**
     * Style name for button in normal state.
     */
    public String buttonStyle = "BUTTON";

    /**
     * Style name for button in selected state.
     */
    public String buttonSelectStyle = "BUTTON:SELECT";

    /**
     * Style name for button in pressed state.
     */
    public String buttonClickStyle = "BUTTON:CLICK";

    /**
     * Style name for toggle button in checked state.
     */
    public String checkedStyle = "CHECKED";

    /**
     * Style name for toggle button in checked & selected state.
     */
    public String checkedSelectStyle = "CHECKED:SELECT";

    /**
     * Style name for toggle button in non-checked state.
     */
    public String uncheckedStyle = "UNCHECKED";

    /**
     * Style name for toggle button in non-checked & selected state.
     */
    public String uncheckedSelectStyle = "UNCHECKED:SELECT";

    /**
     * The button text.
     */
    private String label;

    /**
     * 0 for a push button, 1 for a toggle, any other value for a radio style check box.
     */
    private int checkedMode;

    /**
     * Is the check box in checked mode?
     */
    private boolean checked;

    /**
     * The alignment flags of icon and text.
     */
    private int alignment;

    /**
     * UiComponent for painting the icon.
     */
    private IconPainter iconPainter;

    /**
     * UiComponent for painting the text.
     */
    private TextPainter textPainter;

    /**
     * Predefined borders.
     */
    private Skin[] skins;

    /**
     * Predefined icons.
     */
    private ImageSlot[] icons;

    /**
     * Create a check box, with the specified text and mode.
     *
     * @param label the button label
     * @param checkedMode 0 for a button, 1 for a toggle, any other value for a radio style check box
     */
    public CheckBox(String label, int checkedMode) {
		// Only toggle and radio boxes take focus; a push button never does.
		setFocusable(checkedMode != 0);
		this.label = label;
		this.checkedMode = checkedMode;
		// 68 is 0x40|4 and 66 is 0x40|2. Both center vertically. Only 66 has the 2 bit that
		// centers horizontally, and layout never tests the 4 bit, so toggles and radios start at
		// the left.
		this.alignment = checkedMode != 0 ? 68 : 66;

		iconPainter = new IconPainter();
		addChild(iconPainter);

		textPainter = new TextPainter();
		addChild(textPainter);

		applyTheme();
	}
    /**
     * Create a check box.
     */
    public CheckBox() {
		this("");
	}
    /**
     * Create a check box, with the specified text.
     *
     * @param label the button label
     */
    public CheckBox(String label) {
		this(label, 0);
	}
    /**
     * Return the button label.
     *
     * @return the text
     */
    public String getText() {
		return label;
	}
    /**
     * Set the button label.
     *
     * @param label the text to set, or null for no text
     */
    public void setText(String label) {
		this.label = label;
		firePropertyChange("Text");
		invalidate();
		repaint();
	}
    /**
     * Set the alignment of icon and text.
     * <br>
     * Once set, the change is effective when component's next layout occures.
     *
     * @param align the alignment
     */
    public void setAlignment(int align) {
		this.alignment = align;
		invalidate();
		repaint();
	}
    /**
     * Is the check box in checked mode?
     *
     * @return true if checked
     */
    public boolean isChecked() {
		return checked;
	}
    /**
     * {@inheritDoc}
     */
    @Override
    public void setTheme(ThemeLoader theme) {
		super.setTheme(theme);
		// Both arrays are indexed by getStyleIndex: 0 normal, 1 select, 2 click, 3 checked, 4
		// checked select, 5 unchecked, 6 unchecked select. Keep this order in step with the style
		// fields. Painting, layout and sizing read these arrays, so a theme must be set before any
		// of them runs.
		skins = new Skin[] {
			theme.getBorder(buttonStyle, true),
			theme.getBorder(buttonSelectStyle, true),
			theme.getBorder(buttonClickStyle, true),
			theme.getBorder(checkedStyle, true),
			theme.getBorder(checkedSelectStyle, true),
			theme.getBorder(uncheckedStyle, true),
			theme.getBorder(uncheckedSelectStyle, true)
		};
		// An icon slot is null when the theme has no icon for that style; every reader checks for
		// null.
		icons = new ImageSlot[] {
			theme.getIcon(buttonStyle),
			theme.getIcon(buttonSelectStyle),
			theme.getIcon(buttonClickStyle),
			theme.getIcon(checkedStyle),
			theme.getIcon(checkedSelectStyle),
			theme.getIcon(uncheckedStyle),
			theme.getIcon(uncheckedSelectStyle)
		};
	}
    /**
     * {@inheritDoc}
     */
    @Override
    protected void paintContent(Graphics g) {
		Skin s = skins[getStyleIndex()];
		Rectangle r = getInnerBounds();
		s.paint(g, r.getX(), r.getY(), r.getWidth(), r.getHeight());
	}
    /**
     * {@inheritDoc}
     */
    @Override
    public void onEvent(int eventType, Object param) {
		// resized
		if (eventType == 8) {
			// Layout always measures with a single skin and icon: slot 0 for push buttons, slot 3
			// (checked) for toggles and radios. Icons for the other states are painted into the
			// same bounds.
			int index = checkedMode != 0 ? 3 : 0;

			Rectangle r = getInnerBounds();
			Insets i = skins[index].getInsets();
			// In right-to-left mode the right inset is applied at x instead of the left one.
			int x = r.getX() + (isRightToLeft() ? i.right : i.left);
			int y = r.getY() + i.top;
			int w = r.getWidth() - i.left - i.right;
			int h = r.getHeight() - i.top - i.bottom;

			// If the insets leave no room, both children keep their previous bounds.
			if (w > 0 && h > 0) {
				ImageSlot is = icons[index];
				int iw = is == null ? 0 : is.image.getWidth();
				int ih = is == null ? 0 : is.image.getHeight();
				int sw = label == null ? 0 : getFont().stringWidth(label);
				int sh = label == null ? 0 : getFont().getHeight();

				// Layout icon and text
				int ix = x;
				if ((alignment & 2) > 0) {
					// Operator precedence makes this (w - iw - sw) >> 1. Example: w 100, icon 16,
					// text 40 gives an offset of 22. When the content is wider than w, the offset
					// is negative and the content starts left of x.
					ix += w - iw - sw >> 1;
				} else if ((alignment & 8) > 0) {
					ix += w - iw - sw;
				}

				// A zero-width icon or text leaves that painter's bounds unchanged.
				if (iw > 0) {
					int iy = y;
					if ((alignment & 0x40) > 0) {
						iy += h - ih >> 1;
					} else if ((alignment & 0x20) > 0) {
						iy += h - ih;
					}
					iconPainter.setBounds(ix, iy, iw, ih);
				}

				if (sw > 0) {
					int ty = y;
					if ((alignment & 0x40) > 0) {
						ty += h - sh >> 1;
					} else if ((alignment & 0x20) > 0) {
						ty += h - sh;
					}
					// The text sits right after the icon, on the same row.
					textPainter.setBounds(ix + iw, ty, sw, sh);
				}
			}
		}
	}
    /**
     * Set the check box state. Will send a notification to listeners having
     * subscribed for "State" event.
     *
     * @param state whether the checkbox is checked or not
     */
    public void setChecked(boolean state) {
		// Listeners get "State" only when the value actually changes.
		if (checked != state) {
			checked = state;
			firePropertyChange("State");
			repaint();
		}
	}
    /**
     * Returns whether this checkbox is checked.
     * @return true or false.
     */
    public boolean getState() {
		return checked;
	}
    /**
     * Return the mode of the check box.
     *
     * @return 0 for a button, 1 for a toggle, any other value for a radio style check box
     */
    public int getCheckedMode() {
		return checkedMode;
	}
    /**
     * Set this checkbox to checked state if it is a toggle button.
     *
     * @param state whether the checkbox is checked or not
     */
    public void setCheckedIfToggle(boolean state) {
		// This applies to toggles and radios alike; a push button keeps its transient pressed
		// state.
		if (checkedMode != 0 && checked != state) {
			setChecked(state);
		}
	}
    /**
     * {@inheritDoc}
     */
    @Override
    public Dimension getPreferredSize() {
		// Always sized with the normal style, slot 0, adding both the component border insets and
		// the skin insets.
		int w = label == null ? 0 : getFont().stringWidth(label);
		if (icons[0] != null) {
			w += icons[0].image.getWidth();
		}
		w += getBorder().getInsets().left + getBorder().getInsets().right;
		w += skins[0].getInsets().left + skins[0].getInsets().right;
		int h = getFont().getHeight();
		if (icons[0] != null) {
			h = Math.max(h, icons[0].image.getHeight());
		}
		h += getBorder().getInsets().top + getBorder().getInsets().bottom;
		h += skins[0].getInsets().top + skins[0].getInsets().bottom;
		return new Dimension(w, h);
	}
    /**
     * {@inheritDoc}
     */
    @Override
    public int getPreferredHeight(int width) {
		return getPreferredSize().getHeight();
	}
    /**
     * {@inheritDoc}
     */
    @Override
    public void handlePointer(int type, int x, int y, int clickCount) {
		switch (type) {
			case 4: // pressed
				if (isFocusable()) {
					requestFocus();
				}
				// For a push button, checked means held down. A radio only ever checks itself here
				// and never unchecks itself.
				if (checkedMode == 0) {
					setChecked(true);
				} else if (checkedMode == 1) {
					setChecked(!checked);
				} else {
					if (!checked) {
						setChecked(true);
					}
				}
				break;
			case 5: // released
				if (checkedMode == 0) {
					setChecked(false);
				}
				break;
			// Only push buttons fire an action; toggles and radios report through the "State"
			// property change.
			case 6: // clicked
				if (checkedMode == 0) {
					fireEvent();
				}
				break;
			case 7: // dragged
				// Release a push button dragged outside, press it again inside
				if (checkedMode == 0 && checked != getBounds().containsLocal(x, y)) {
					setChecked(!checked);
				}
			break;
		}
	}
    /**
     * {@inheritDoc}
     */
    @Override
    public void onKeyEvent(int keyEventType, int code, int gameAction,
		boolean virtual)
	{
		// 1: key down, 2: key up, game action 8: fire
		if (keyEventType == 1) {
			if (gameAction == Canvas.FIRE) {
				if (checkedMode == 0) {
					setChecked(true);
				} else if (checkedMode == 1) {
					setChecked(!checked);
				} else {
					if (!checked) {
						setChecked(true);
					}
				}
			}
		} else if (keyEventType == 2) {
			if (gameAction == Canvas.FIRE) {
				// Push buttons fire on key release, after returning to the unpressed state.
				if (checkedMode == 0) {
					setChecked(false);
					fireEvent();
				}
			}
		}
	}
    /**
     * Return the style index for button image decorations.
     *
     * @return the index
     */
    private int getStyleIndex() {
		// A focused push button uses index 1 even while it is pressed.
		return (checkedMode == 0)
			? isEffectivelyFocused() ? 1 : checked ? 2 : 0
			: isEffectivelyFocused() ? checked ? 4 : 6 : checked ? 3 : 5;
	}

    /**
     * UiComponent for drawing the icon.
     */
    private class IconPainter extends UiComponent {

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void paintContent(Graphics g) {
			ImageSlot is = icons[getStyleIndex()];
			if (is != null) {
				is.image.drawAligned(g, is.index, 0, 0, Graphics.TOP | Graphics.LEFT);
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void handlePointer(int type, int x, int y, int clickCount) {
			// Forwarded so that a press on the icon acts as a press on the check box.
			CheckBox.this.handlePointer(type, x, y, clickCount);
		}

    }

    /**
     * UiComponent for drawing the text.
     */
    private class TextPainter extends UiComponent {

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void paintContent(Graphics g) {
			if (label != null) {
				// In right-to-left mode the text is anchored at the right edge.
				getFont().drawText(g, label, isRightToLeft() ? getWidth() : 0, 0, isRightToLeft());
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void handlePointer(int type, int x, int y, int clickCount) {
			// Forwarded so that a press on the text acts as a press on the check box.
			CheckBox.this.handlePointer(type, x, y, clickCount);
		}

    }

}
