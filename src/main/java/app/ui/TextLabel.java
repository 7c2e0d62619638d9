/*
 * Shows text as wrapped lines, or as one unwrapped line when singleLine is set, inside a theme
 * skin that switches between the link and link-select styles with focus. An optional icon from a
 * Renderable sits beside the first lines, which are wrapped narrower by the icon width. Wrapping
 * is cached in lines and redone when lastWidth no longer matches, and the setters that affect the
 * icon or theme zero lastWidth to force this. getPreferredHeight also rewraps and stores lines,
 * which paintLines then draws.
 */
package app.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A label contains a text
 * 
 */

public class TextLabel extends UiComponent {

	private String text = "";
	private int align;
	private int iconIndex,lastWidth;
	private Renderable icons;
	private String lines[];
    private boolean singleLine;
    
	/**
	 * setTheme looks up these theme names for the normal and focused skins.
	 */
	public String linkLabel = "LINK";
	public String linkSelectLabel = "LINK:SELECT";
	private Skin linkStyle = Padding.ZERO;
	private Skin linkSelectStyle = Padding.ZERO;
	
	public TextLabel(String text, int align, boolean singleLine) {
		this.text = text;
		this.align = align;
		this.singleLine = singleLine;
		setFocusable(true);
		applyTheme();
	}
	
	public TextLabel() {
		this(null);
	}

	public TextLabel(String text) {
		this(text, Graphics.LEFT, false);
	}
	
	@Override
	public void setTheme(ThemeLoader theme) {
		linkStyle = theme.getBorder(linkLabel, true);
		linkSelectStyle = theme.getBorder(linkSelectLabel, true);
		lastWidth = 0;
		super.setTheme(theme);
	}
	
	@Override
	public void onEvent(int event, Object data) {
		if (event == 8) {
			Rectangle inBounds = linkStyle.inset(getInnerBounds());
			int w = inBounds.getWidth();
			int h = inBounds.getHeight();
			if (w <= 0 || h <= 0) {
				return; 
			}
			if (icons != null && iconIndex != -1) {
				int iconw = icons.getWidth();
				int iconh = icons.getHeight();
				// One indent per font line the icon covers, plus one. A 20 px icon with a 12 px
				// font gives 20/12 + 1 = 2 lines indented by the icon width.
				int numberofindent= ((iconh/getFont().getHeight()) + 1);
				int indents[] = new int[numberofindent];
				for (int i = 0 ; i< numberofindent ; i++)
					indents[i] = iconw;
				if (singleLine) {
					lines = new String[] {text};
				} else if (lines == null || lastWidth != w) {
					lines = getFont().wrapText(getText(), w, isRightToLeft(), (indents), false);
				}
				
			} else {

				if (singleLine) {
					lines = new String[] {text};
				} else if (lines == null || lastWidth != w) {
					lines = getFont().wrapText(getText(), w, isRightToLeft(), null, false);
				}

			}
			
		}
	}
	
	@Override
	public int getPreferredHeight(int width) {
		int result;
		if (width <= 0) {
			result = 0;
		} else if (singleLine) {
			result = getFont().getHeight() + linkStyle.getInsets().top + linkStyle.getInsets().bottom;
		} else { 
			// Height is the border and link insets plus the line count times the font height, or
			// the icon height if that is taller. Insets of 4 and 2 with three 12 px lines give 42.
			result = getBorder().getInsets().top + getBorder().getInsets().bottom;
			result += linkStyle.getInsets().top + linkStyle.getInsets().bottom;
			int innerWidth = width - (getBorder().getInsets().left + getBorder().getInsets().right) - (linkStyle.getInsets().left + linkStyle.getInsets().right) ;
			
			if (icons != null && iconIndex != -1) {
				int iconw = icons.getWidth();
				int iconh = icons.getHeight();
				int numberofindent= (iconh/getFont().getHeight()) + 1;
				int indents[] = new int[numberofindent];
				for (int i = 0 ; i< numberofindent ; i++)
					indents[i] = iconw;
				this.lastWidth = innerWidth;
				this.lines = getFont().wrapText(getText(), innerWidth, isRightToLeft(), indents, false);
				result += Math.max(getFont().getHeight() * lines.length, iconh);	
			} else {
				this.lines = getFont().wrapText(getText(), innerWidth, isRightToLeft(), null, false);
				result += lines.length * getFont().getHeight();
			}
			
		}
		return result;
	}
	
	@Override
	public void onKeyEvent(int event, int key, int action, boolean virtual) {
		switch(event) {
			case 2:
				switch(action) {
					// Only a FIRE action on key event type 2 becomes an Event for listeners; other
					// keys are ignored here.
					case Canvas.FIRE:
						dispatchEvent(new Event(this, null, event, action));
						break;
				}
				break;
		}
	}

	@Override
	public void handlePointer(int type, int x, int y, int count) {
		switch(type) {
		 case 8:
			 System.out.println("Hold");
			 break;
		 case 4:
			 requestFocus();
			 break;
		 case 6:
			dispatchEvent(new Event(this, null, type, count));
		 }
	}
	
	@Override
	public void paintContent(Graphics graphics) {
		if (getWidth() >= 1 && getHeight() >= 1) {
			Rectangle inbounds = getInnerBounds();
			Skin style;
			// The skin is chosen on each paint from the focus state, and text is drawn inside that
			// skin's insets.
			if (isFocused()) {
				style = linkSelectStyle;
			} else {
				style = linkStyle;
			}
			style.paint(graphics, inbounds.getX(), inbounds.getY(), inbounds.getWidth(), inbounds.getHeight());

			inbounds = style.inset(inbounds);
			paintLines(graphics, inbounds);
			}
		}
	
	
	private void paintLines(Graphics graphics, Rectangle inbounds) {
		int x = inbounds.getX();
		int y = inbounds.getY();
		int w = inbounds.getWidth();
		int h = inbounds.getHeight();
		int fontHeight = getFont().getHeight();
		
		int startLineY;
		int indentLines ;
		
		if (isRightToLeft()) {
			// Centres the block of lines within the component's full height.
			startLineY = ((getHeight() - this.lines.length * fontHeight) >>1);
			indentLines = 0;
			
			if (icons != null && iconIndex != -1) {
				int iconw = icons.getWidth();
				int iconh = icons.getHeight();
				// Rounds up to the number of lines the icon spans, capped at the line count. A 20
				// px icon over 12 px lines gives 1 + 1 = 2, and the icon is then centred in those
				// lines, (24 - 20) >> 1 = 2 px down.
				indentLines = (iconh/fontHeight) + ((iconh % fontHeight == 0) ? 0 :1);
				indentLines = Math.min(indentLines,lines.length);
				
				getIcons().draw(graphics, iconIndex, inbounds.getX() + w - iconw , startLineY + ((((indentLines)* fontHeight - iconh))>>1));
				
				for (int i = 0; i < indentLines; i++) {
					// In right-to-left layout, text is drawn from the right edge by passing true
					// to drawText, and the indented lines end at the icon's left side.
					getFont().drawText(graphics, lines[i], x + w - iconw, startLineY + (i * fontHeight), true);
				}
			} 
			
			for (int i = indentLines; i < this.lines.length; i++) {
				getFont().drawText(graphics, lines[i], x + w, startLineY + (i * fontHeight), true);
			}
			
		} else {
			startLineY = ((getHeight() - this.lines.length * fontHeight) >>1);
			indentLines = 0;
			
			if (icons != null && iconIndex != -1) {
				
				int iconw = icons.getWidth();
				int iconh = icons.getHeight();
				indentLines = (iconh/fontHeight) + ((iconh % fontHeight == 0) ? 0 : 1);
				indentLines = Math.min(indentLines,lines.length);
				
				getIcons().draw(graphics, iconIndex, x , startLineY + ((((indentLines)* fontHeight - iconh))>>1));
				
				for (int i = 0; i < indentLines; i++) {
					getFont().drawText(graphics, lines[i], x + iconw, startLineY + (i * fontHeight), false);
				}
			} 
			
			for (int i = indentLines; i < this.lines.length; i++) {
				getFont().drawText(graphics, lines[i], x, startLineY + (i * fontHeight), false);
			}
		}
	}

	public void setIconIndex(int iconIndex) {
		if (this.iconIndex != iconIndex) {
			this.iconIndex = iconIndex;
			this.lastWidth = 0;
			firePropertyChange("IconIndex");
		}
	}
	
	public Renderable getIcons() {
		return icons;
	}

	public void setIcons(Renderable icons) {
		// Only a different icon source fires a change and clears lastWidth, so the next layout
		// rewraps around it.
		if (this.icons == null || !this.icons.equals(icons)) {
			this.icons = icons;
			this.lastWidth = 0;
			firePropertyChange("Icons");
		}
	}
	
	public void setIconsWithIndex(Renderable icons, int iconIndex) {
		setIcons(icons);
		setIconIndex(iconIndex);
	}
	
	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		// A null value is rejected with an exception rather than stored.
		if (text == null) {
			throw new IllegalArgumentException("null");
		}
		this.text = text;
		invalidate();
	}

}
