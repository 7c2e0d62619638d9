/*
 * Editable text component that keeps its content in currentText with an insertion index, cursor,
 * and turns key and pointer input into edits, caret moves and scrolling. Every content change goes
 * through applyText, which can filter characters, re-wraps multi-line text into lines and can fire
 * a "Text" property change; lines is null in single-line mode, and the caret and scroll helpers
 * branch on that. onKeyEvent maps keys through the selected keyboard layout to characters or
 * editing commands, and repeated presses of one key cycle through that key's characters. The outer
 * component paints only the skin, while the private ContentArea child draws the text, caret,
 * password mask, highlight and scrollbar and handles taps and drags. A key-repeat timer and a
 * caret blink timer are started on focus and by edits, and stopped on blur.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Text field that can hold single and multi-line text.
 */
public class InputField extends UiComponent {

    /**
     * Theme key setTheme uses to look up the skin drawn while the field is not focused; its insets
     * also feed the preferred sizes and the content area bounds.
     */
    public String normalStyleKey = "INPUT";

    /**
     * Theme key for the skin that paintContent draws while the field is effectively focused.
     */
    public String selectStyleKey = "INPUT:SELECT";

    /**
     * List of keyboard layouts
     */
    private Vector layouts = new Vector();

    /**
     * Flag indicating if this input field can be edited
     */
    boolean editable = true;

    /**
     * Character filter
     */
    private CharFilter filter;

    /**
     * True if this is a password input field
     */
    private boolean password = false;

    /**
     * Content text of this input panel
     */
    private String currentText = "";

    /**
     * Cursor index in the currentText string
     */
    private int cursor = 0;

    /*
     * Index of keyboard layout mode
     */
    private int layoutIndex;

    /*
     * Key code of the last key that maps to several characters
     */
    int lastKeyCode = 0;

    /*
     * Current key repeat index for a given key
     */
    int keyRepeatIndex = 0;

    /**
     * Time the last key was pressed
     */
    private long lastKeyTime;

    /**
     * Y position where drag started
     */
    private int dragStartY;

    /**
     * This flag is true if the text is highlighted
     */
    private boolean highlighted;

    /**
     * The color to use to paint a highlighted field
     */
    private int highlightColor;

    /**
     * The color to use to paint a non-focused highlighted field
     */
    private int disabledHighlightColor;

    /**
     * True if this text field is multi-line
     */
    private boolean multiline;

    /**
     * Skin used when unfocused
     */
    private Skin normalSkin = Padding.ZERO;

    /**
     * Skin used when focused
     */
    private Skin focusedSkin = Padding.ZERO;

    /**
     * Text lines for multiline edit fields
     */
    private String[] lines;

    /**
     * Scroll position
     */
    private int scrollX, scrollY;

    /**
     * Set true on focus, false on blur, and to the current focus state on every caret move; the
     * caret is drawn only while this and editable are both true.
     */
    boolean caretVisible;

    /**
     * The area that draws the text
     */
    private ContentArea contentArea = new ContentArea();

    /**
     * Text field with no text
     */
    public InputField() {
        // Passing null skips setText, so the field starts with empty text and the cursor at 0.
        this(null);
    }

    /**
     * Instance with specified initial text
     */
    public InputField(String text) {
        addChild(contentArea);
        // Both timers are only created here, with periods of 1500 ms and 500 ms; they start
        // running on the focus event or on an edit.
        keyRepeatTimer = new PeriodicTimer(new ResetTask(this), 1500);
        blinkTimer = new PeriodicTimer(new BlinkTask(this), 500);

        if (text != null) {
            setText(text);
        }
        applyTheme();
    }

    PeriodicTimer keyRepeatTimer;

    private PeriodicTimer blinkTimer;

    /**
     * @see UiComponent#setTheme(ThemeLoader)
     */
    @Override
    public void setTheme(ThemeLoader t) {
        // A missing normal skin throws IllegalArgumentException, because the size, layout and
        // wrapping code all read normalSkin's insets.
        normalSkin = t.getBorder(normalStyleKey, true);
        if (normalSkin==null) throw new IllegalArgumentException();
        System.out.println("normalBorder: " + normalSkin+" "+normalStyleKey);
        focusedSkin = t.getBorder(selectStyleKey, true);
        // Each highlight colour is replaced only when the theme defines it, so otherwise it keeps
        // its previous value, which starts as 0; a value with a zero alpha byte is skipped when
        // the highlight is painted.
        if (t.getColor("INPUT-HIGHLIGHT") != null) {
            highlightColor = t.getColor("INPUT-HIGHLIGHT");
        }

        if (t.getColor("INPUT-HIGHLIGHT:DISABLE") != null) {
            disabledHighlightColor = t.getColor("INPUT-HIGHLIGHT:DISABLE");
        }
        // The superclass is called after this field's own skins and colours are set.
        super.setTheme(t);
    }

    /**
     * @see UiComponent#getPreferredHeight(int)
     */
    @Override
    public int getPreferredHeight(int width) {
        // Height is the outer border insets plus the skin insets plus one font line, or seven
        // lines when multiline. Example: border 2+2, skin 3+3 and a 12 px font give 10 + 12 = 22,
        // or 10 + 84 = 94 multiline.
        int h = getBorder().getInsets().top + getBorder().getInsets().bottom;
        h += normalSkin.getInsets().top + normalSkin.getInsets().bottom;
        return h + (multiline ? 7 * getFont().getHeight() : getFont().getHeight());
    }

    @Override
    public Dimension getPreferredSize() {
        // The height is one font line plus both sets of vertical insets, and the width is three
        // times that height, whatever multiline is. Example: 22 px high gives 66 x 22.
        Insets insets1 = getBorder().getInsets();
        Insets insets2 = normalSkin.getInsets();
        int h = getFont().getHeight();
        h += insets1.top + insets1.bottom;
        h += insets2.top + insets2.bottom;
        return new Dimension(3 * h, h);
    }

    /**
     * Add keyboard layout for this text field
     * 
     * @param layout
     *            keyboard layout
     */
    public void addLayout(KeyboardLayout layout) {
        // Layouts keep the order they were added in; layoutIndex picks the active one, and the '#'
        // key steps through them.
        layouts.addElement(layout);
    }

    /**
     * Add several keyboard layouts
     * 
     * @param layout
     *            keyboard layouts
     */
    public void addLayouts(KeyboardLayout[] layout) {
        for (int i = 0; i < layout.length; i++) {
            layouts.addElement(layout[i]);
        }
    }

    /**
     * The filter drops characters in setText, limits the characters a layout yields for a key, and
     * rejects typed characters in onKeyEvent.
     */
    public void setFilter(CharFilter filter) {
        this.filter = filter;
    }

    public void setMultiline(boolean yes) {
        multiline = yes;
        // lines are not re-wrapped here; they are rebuilt on the next applyText call, such as the
        // one made on a resize event.
        invalidate();
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * @see UiComponent#onEvent(int, Object)
     */
    @Override
    public void onEvent(int eventType, Object arg) {
        // 8 = resized, 11 = focused, 12 = blurred
        if (eventType == 8) {
            // On resize, the content area is placed at the skin-inset inner bounds offset by the
            // inner bounds' origin. The text is then re-applied without filtering and without a
            // change event, so the multi-line wrapping matches the new width.
            Rectangle b = getInnerBounds();
            int x = b.getX();
            int y = b.getY();

            b = normalSkin.inset(b);
            contentArea.setBounds(b.getX() + x, b.getY() + y, b.getWidth(), b.getHeight());
            applyText(currentText, false, false);
        } else if (eventType == 11) {
            // Gaining focus shows the caret and starts both timers.
            caretVisible = true;
            keyRepeatTimer.setRunning(true);
            blinkTimer.setRunning(true);
        } else if (eventType == 12) {
            // Losing focus stops both timers and hides the caret.
            keyRepeatTimer.setRunning(false);
            blinkTimer.setRunning(false);
            caretVisible = false;
        }
    }

    /**
     * Sets the text
     * 
     * @param text
     *            new text
     */
    public void setText(String text) {
        // Filters the text, fires "Text" if the content differs, and puts the cursor at the end.
        setTextNotify(text, true);
    }

    /**
     * Sets the text
     * 
     * @param text
     *            new text
     * @param action
     *            true to fire textChanged action
     */
    public void setTextNotify(String text, boolean action) {
        applyText(text, true, action);
        // The cursor is set after filtering, so it matches the stored length. Example: with a
        // digits-only filter, "a1b2" is stored as "12" and the cursor becomes 2.
        cursor = currentText.length();
    }

    /**
     * Apply text
     */
    public void applyText(String text, boolean useFilter, boolean action) {
        // Null is rejected, because every later step calls methods on the text.
        if (text == null) {
            throw new IllegalArgumentException("null");
        }

        if (filter != null) {
            // Edits made from inside the class pass false, because their characters were already
            // checked against the filter when the key was read.
            if (useFilter) {
                StringBuffer sb = new StringBuffer();
                char[] chars = text.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    if (filter.accepts(chars[i])) {
                        sb.append(chars[i]);
                    }
                }

                text = sb.toString();
            }
        }
        // Worked out before currentText is overwritten; an equal string or action false suppresses
        // the property change.
        boolean changed = action && !text.equals(currentText);
        currentText = text;

        // The wrap width is the skin-inset inner width, the same width the content area gets on
        // resize.
        if (multiline) {
            Rectangle b = getInnerBounds();
            b = normalSkin.inset(b);
            lines = getFont().wrapText(text, b.getWidth(), isRightToLeft(), null, false, false);
        } else {
            // A null lines value marks single-line mode: getCaretPosition then returns (0,0), and
            // the vertical caret keys are not handled.
            lines = null;
        }

        if (changed) {
            // Fired after lines are rebuilt, so a listener already sees the wrapped state.
            firePropertyChange("Text");
        }
        repaint();
    }

    /**
     * Gets the text
     * 
     * @return text content of this text field
     */
    public String getText() {
        return currentText;
    }

    /**
     * Refreshes caret
     */
    final void refresh() {
        repaint();
    }

    /**
     * Gets the position of the text caret
     */
    private Point getCaretPosition() {
        // Walks the wrapped lines, taking away each full line length until the cursor falls inside
        // a line, and returns column x and row y. It relies on the line lengths adding up to the
        // text length. Example: with lines "ab\n" and "cd", cursor 2 gives (2,0); cursor 3 ends on
        // the newline, so it gives (0,1); cursor 4 gives (1,1).
        if (lines != null) {
            Point pm = new Point();
            int c = cursor;
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                if (c > line.length()) {
                    c -= lines[i].length();
                } else if (c == line.length() && c > 0 && line.charAt(c - 1) == '\n') {
                    pm.setX(0);
                    pm.setY(i + 1);
                    return pm;
                } else {
                    pm.setX(c);
                    pm.setY(i);
                    return pm;
                }
            }
            return pm;
        } else {
            // In single-line mode the position is not used for drawing, so it is fixed at (0,0).
            return new Point(0, 0);
        }
    }

    /**
     * Moves the caret to the next or previous position
     * 
     * @param forward
     *            move to the next position if true, the previous otherwise
     */
    private void moveCaret(boolean forward) {
        // Any caret move shows the caret only if focused and resets the multi-tap sequence, so the
        // next press of the same key inserts a new character. The cursor is then clamped to [0,
        // length]. Example: with a length of 5, moving forward from 5 gives 6 and then 5.
        caretVisible = isEffectivelyFocused();
        keyRepeatIndex = 0;
        blinkTimer.setRunning(true);
        cursor += forward ? 1 : -1;
        cursor = Math.max(cursor, 0);
        cursor = Math.min(cursor, currentText.length());
        ensureCaretVisible();
    }

    /**
     * Scrolls just enough to bring the caret back into view. In multi-line mode it works by rows:
     * with a 10 px font, a 35 px inset height and row 4 at scrollY 0, relY is 40, and 40 + 10 > 35
     * sets scrollY to 15. In single-line mode it works by the pixel width of the text before the
     * cursor: 130 px in a 100 px view sets scrollX to 30.
     */
    private void ensureCaretVisible() {
        Rectangle b = getInnerBounds();
        b = normalSkin.inset(b);

        int hMargin = getFont().getHeight();
        if (multiline) {
            int row = getCaretPosition().getY();
            int relY = row * hMargin - scrollY;
            if (relY < 0) {
                scrollY += relY;
            } else if ((relY + hMargin) > b.getHeight()) {
                scrollY += relY + hMargin - b.getHeight();
            }
        } else {
            lines = null;
            int pos = getFont().widthOf(currentText, cursor, isRightToLeft());
            if (scrollX > pos) {
                scrollX = pos;
            } else if (pos - scrollX > getViewWidth()) {
                scrollX = pos - getViewWidth();
            }
        }
    }

    /**
     * Gets the width of the view area
     */
    private int getViewWidth() {
        // Uses the inner bounds width, not the skin-inset width that the vertical check uses.
        return getInnerBounds().getWidth();
    }

    /**
     * Deletes the character before the specified text cursor position (backspace)
     * 
     * @param c
     *            cursor position
     */
    private void deleteCharBefore(int c) {
        // Removes the character at index c-1 and then moves the caret back one place; c outside
        // 1..length does nothing. Example: "abc" with c=2 becomes "ac" with the cursor at 1.
        if (c > 0 && c <= currentText.length()) {
            StringBuffer sb = new StringBuffer();
            sb.append(currentText.substring(0, c - 1));
            sb.append(currentText.substring(c));
            applyText(sb.toString(), false, true);
            moveCaret(false);
        }
    }

    /**
     * Empties the entire text content
     */
    private void clearText() {
        // Fires a change if there was text, puts the cursor at 0 and clears the highlight, so the
        // next key acts normally again.
        applyText("", false, true);
        cursor = 0;
        highlighted = false;
    }

    /**
     * Replaces the character before the specified position
     */
    private void insertCharAt(char ch, int c) {
        // Used for multi-tap: replaces the character at c-1 in place and leaves the cursor where
        // it is. Example: "ab" with c=2 and 'c' becomes "ac". lastKeyTime is updated so that the
        // masked password view briefly shows this character.
        lastKeyTime = System.currentTimeMillis();
        if (c > 0 && c <= currentText.length()) {
            keyRepeatTimer.setRunning(true);
            blinkTimer.setRunning(true);
            StringBuffer sb = new StringBuffer();
            sb.append(currentText.substring(0, c - 1));
            sb.append(ch);
            sb.append(currentText.substring(c));
            applyText(sb.toString(), false, true);
        }
    }

    /**
     * Inserts a character before the caret
     */
    private void insertChar(char ch) {
        lastKeyTime = System.currentTimeMillis();
        keyRepeatTimer.setRunning(true);
        blinkTimer.setRunning(true);
        StringBuffer sb = new StringBuffer();
        // While the text is highlighted, the typed character replaces the whole text; the cursor
        // is set to 1, and moveCaret's clamp then keeps it at 1.
        if (highlighted) {
            cursor = 1;
            sb.append(ch);
            highlighted = false;
        } else {
            // Clamped first, so that substring cannot go past the end. Example: "ac" with the
            // cursor at 1 and 'b' gives "abc", and moveCaret moves the cursor to 2.
            cursor = Math.min(cursor, currentText.length());
            sb.append(currentText.substring(0, cursor));
            sb.append(ch);
            sb.append(currentText.substring(cursor));
        }

        applyText(sb.toString(), false, true);
        moveCaret(true);
    }

    /**
     * Turns a (row, column) pair back into a text index by adding the full lengths of the rows
     * above. Example: with lines "abc\n" and "de", row 1 column 1 gives 4 + 1 = 5.
     */
    private void moveCaretTo(int line, int offset) {
        caretVisible = isEffectivelyFocused();
        keyRepeatIndex = 0;
        blinkTimer.setRunning(true);
        cursor = offset;
        for (int i = 0; i < line; i++) {
            cursor += lines[i].length();
        }
        ensureCaretVisible();
        repaint();
    }

    /**
     * @see UiComponent#onKeyEvent(int, int, int,boolean)
     */
    @Override
    public void onKeyEvent(int type, int keycode, int action, boolean extended) {
        // Only event types 1 and 3 are handled; every other type is ignored.
        switch (type) {
        // key pressed, multi press
        case 1:
        case 3:
            if (!editable) {
                return;
            }

            char[] keyChars;
            // The layout decides the characters for the key unless none are configured or the key
            // is extended; otherwise the key code itself becomes the single character.
            if (layouts.size() > 0 && !extended ) {
                // Correct layout id
                if (layoutIndex >= layouts.size()) {
                    // Pulls a stale index back to the last layout, so elementAt stays in range.
                    layoutIndex = layouts.size() - 1;
                }

                KeyboardLayout layout = (KeyboardLayout) layouts.elementAt(layoutIndex);

                // Nothing permitted?
                keyChars = layout.getKeyChars(keycode, filter);
                // A key that gives no characters under this layout and filter is dropped.
                if (keyChars.length == 0) {
                    break;
                }
            } else {
                // Insert char scan code normal keyboard
                keyChars = new char[] { (char) keycode };
            }

            // Convert standard editing chars to commands
            if (!extended && keyChars.length == 1) {
                // * = backspace
                if (keycode == Canvas.KEY_STAR) {
                    // '*' becomes backspace (-8), and '#' becomes a layout switch (-1888) only
                    // when there is more than one layout. Both apply only to non-extended keys
                    // that produce a single character.
                    keycode = -8;
                }
                // # = next layout
                else if (keycode == Canvas.KEY_POUND && layouts.size() > 1) {
                    keycode = -1888;
                }
            }

            // Process edit keys
            if (-Math.abs(keycode) == -8 || keycode == -16) {
                if (highlighted) {
                    clearText();
                } else {
                    deleteCharBefore(cursor);
                }
            }
            // Next mode
            else if (keycode == -1888) {
                if (layouts.size() > 0) {
                    // Steps to the next layout and wraps from the last one back to 0.
                    layoutIndex = layoutIndex + 1;
                    if (layoutIndex >= layouts.size()) {
                        layoutIndex = 0;
                    }
                }
            }
            // Enter
            else if (keycode < 0 && (action == Canvas.FIRE || keycode == -20)) {
                // Enter adds a newline only when multiline; in single-line mode the key is taken
                // but does nothing.
                if (multiline) {
                    insertChar('\n');
                }
            } else if (keycode < 0) {
                // Caret left
                if (action == Canvas.LEFT) {
                    highlighted = false;
                    // The direction is mirrored for right-to-left text, so LEFT moves the cursor
                    // forward there. Any caret move removes the highlight.
                    moveCaret(isRightToLeft());
                    repaint();
                }
                // Caret right
                else if (action == Canvas.RIGHT) {
                    highlighted = false;
                    moveCaret(!isRightToLeft());
                    repaint();
                }
                // Caret up
                else if (multiline && lines != null && action == Canvas.UP) {
                    // Keeps the column while moving up a row; on the top row nothing happens.
                    Point pm = getCaretPosition();
                    if (pm.getY() > 0) {
                        moveCaretTo(pm.getY() - 1, pm.getX());
                    }
                }
                // Caret down
                else if (multiline && lines != null && action == Canvas.DOWN) {
                    Point pm = getCaretPosition();
                    // Moves down a row only when the caret is not already on the last row.
                    if (pm.getY() < lines.length - 1) {
                        moveCaretTo(pm.getY() + 1, pm.getX());
                    }
                }
            } else if (keycode > 0 && (filter == null || filter.accepts(keyChars[0]))) {
                // Positive codes are characters; the filter checks only the first character of the
                // key's list.
                insertKeyChars(keyChars, keycode);
            }
        }
    }

    /**
     * Single-character keys just insert. For keys with several characters, the first press inserts
     * the first one, and each quick repeat of the same key replaces the character before the
     * cursor with the next one, wrapping around. Example: a key giving {a,b,c} inserts a, then
     * changes it to b and then c, and a fourth press wraps back to a. Pressing a different key
     * starts a new character.
     */
    private void insertKeyChars(char[] keyChars, int keyCode) {
        if (keyChars.length == 1) {
            insertChar(keyChars[0]);
            keyRepeatIndex = 0;
        } else {
            if (keyRepeatIndex == 0) {
                // Key pressed for the first time -> insert first character
                insertChar(keyChars[0]);
                lastKeyCode = keyCode;
            } else if (lastKeyCode != keyCode) {
                // Other key after timeout or previous char accepted
                insertChar(keyChars[0]);
                lastKeyCode = keyCode;
                keyRepeatIndex = 0;
            } else {
                // Key pressed in short time -> step through char list
                if (keyRepeatIndex >= keyChars.length) {
                    keyRepeatIndex = 0;
                }
                insertCharAt(keyChars[keyRepeatIndex], cursor);
            }
            // insertChar's moveCaret has already reset the index to 0, so after a new character
            // this leaves it at 1, ready for the next repeat.
            keyRepeatIndex++;
        }
    }

    /**
     * Checks whether this field handles the specified key
     * 
     * @param keycode
     *            key code
     * @param action
     *            game action code
     */
    @Override
    public boolean handleKey(int keycode, int action) {
        // Tells the caller whether the field takes this key. A read-only field takes none, and
        // every non-negative key code is taken. Negative codes are taken as follows: left and
        // right while highlighted; up and down only if a row exists in that direction; left and
        // right only if the cursor can still move that way, with the directions mirrored for
        // right-to-left text. Any other negative code is taken.
        if (!isEditable()) {
            return false;
        }

        if (keycode < 0) {
            if (highlighted && (action == Canvas.RIGHT || action == Canvas.LEFT)) {
                return true;
            } else if (action == Canvas.UP) {
                if (multiline && getCaretPosition().getY() > 0) {
                    return true;
                } else {
                    return false;
                }
            } else if (action == Canvas.DOWN) {
                if (multiline && lines != null && getCaretPosition().getY() < lines.length - 1) {
                    return true;
                } else {
                    return false;
                }
            } else if (action == Canvas.LEFT) {
                if (isRightToLeft()) {
                    if (currentText.length() == cursor) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    if (cursor == 0) {
                        return false;
                    } else {
                        return true;
                    }
                }
            } else if (action == Canvas.RIGHT) {
                if (isRightToLeft()) {
                    if (cursor == 0) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    if (currentText.length() == cursor) {
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        }

        return true;

    }

    /**
     * Sets highlighted state
     * 
     * @param yes
     *            true to highlight
     */
    public void setHighlighted(boolean yes) {
        // Empty text can never be highlighted; it repaints only when the requested state differs.
        if (highlighted != yes) {
            if (currentText != null && currentText.length() > 0) {
                highlighted = yes;
            } else {
                highlighted = false;
            }
            repaint();
        }
    }

    /**
     * Sets the password state
     * 
     * @param yes
     *            true to mask the text
     */
    public void setPassword(boolean yes) {
        // Does not repaint here; masking shows up on the next single-line paint.
        password = yes;
    }

    /**
     * @see UiComponent#paintContent(Graphics)
     */
    @Override
    protected void paintContent(Graphics g) {
        // Draws only the focused or normal skin; the text and caret are drawn by the ContentArea
        // child.
        Skin border = isEffectivelyFocused() ? focusedSkin : normalSkin;

        Rectangle b = getInnerBounds();
        border.paint(g, b.getX(), b.getY(), b.getWidth(), b.getHeight());
    }

    /**
     * Content area component
     */
    private class ContentArea extends UiComponent {

        /**
         * @see UiComponent#handlePointer(int, int, int, int)
         */
        @Override
        public void handlePointer(int type, int x, int y, int clickcount) {
            // Pointer types handled: 4 is press, 6 is release and 7 is drag.
            switch (type) {
            // press
            case 4:
                if (InputField.this.isFocusable()) {
                    if (!InputField.this.isEffectivelyFocused()) {
                        InputField.this.requestFocus();
                    }
                }
                // Remembers where the drag starts, so the drag can measure its distance against
                // the touch slop.
                dragStartY = y;
                break;

            // release
            case 6:
                // The row is (scrollY + y) / fontHeight, clamped to the existing lines. Example: a
                // 12 px font, scrollY 30 and y 20 give 50 / 12 = row 4. The column comes from
                // offsetAt, with x mirrored from the right edge for right-to-left text.
                int hMargin = getFont().getHeight();
                int lineIndex = (scrollY + y) / hMargin;

                if (lines != null && lines.length > 0) {
                    lineIndex = Math.max(lineIndex, 0);
                    lineIndex = Math.min(lineIndex, lines.length - 1);
                    moveCaretTo(lineIndex,
                            getFont().offsetAt(lines[lineIndex], (isRightToLeft() ? getInnerBounds().getWidth() - x : x), isRightToLeft()));
                }

                // A multi-click highlights the whole text; a single click removes the highlight.
                InputField.this.setHighlighted((clickcount > 1));
                break;

            // drag
            case 7:
                // Scrolls only after moving past the touch slop and only when the rows are taller
                // than the area. Dragging up scrolls down, and the value is clamped to [0, rows x
                // fontHeight - height]. Example: 10 rows of 12 px in 48 px give a maximum of 72.
                // The origin is then reset, so each move scrolls by its own distance.
                if (Math.abs(dragStartY - y) > getTouchSlop()) {
                    if ((lines != null) && (lines.length * getFont().getHeight() > getInnerBounds().getHeight())) {
                        int maxScroll = getFont().getHeight() * lines.length - (getInnerBounds().getHeight());
                        scrollY += dragStartY - y;
                        scrollY = Math.max(scrollY, 0);
                        scrollY = Math.min(scrollY, maxScroll);
                        dragStartY = y;
                        repaint();
                    }
                }
                break;
            }
        }

        /**
         * @see UiComponent#paintContent(Graphics)
         */
        @Override
        protected void paintContent(Graphics g) {
            int w = getWidth();
            int h = getHeight();

            int hMargin = getFont().getHeight();
            if (multiline) {
                g.setColor(getForeground());

                if (lines != null) {
                    int textY = 0;
                    for (int i = 0; i < lines.length; i++) {
                        // Calculate the y position for this row
                        textY = hMargin * i - scrollY;

                        // Skip invisible rows
                        if (textY <= -hMargin) {
                            continue;
                        } else if (textY > h) {
                            break;
                        }

                        getFont().drawText(g, lines[i], isRightToLeft() ? (w + scrollX) : -scrollX, textY, isRightToLeft(), Graphics.TOP);
                    }

                    // Draw the caret
                    if (caretVisible & editable) {
                        Point position = getCaretPosition();
                        // The caret x is the pixel width of the row's prefix up to the caret
                        // column, shifted by scrollX and mirrored for right-to-left text.
                        int caretX = getFont().widthOf(lines[position.getY()], position.getX(), isRightToLeft());
                        if (isRightToLeft()) {
                            caretX = w - caretX + scrollX;
                        } else {
                            caretX = caretX - scrollX;
                        }
                         
                        int caretY = position.getY() * hMargin - scrollY;
                        g.drawLine(caretX, caretY, caretX, caretY + hMargin);
                    }

                }

                // Lateral scrollbar indicator
                if (lines != null && (lines.length * hMargin) > h) {
                    int scrollBarWidth = 3;
                    int totalHeight = lines.length * hMargin;
                    // A 3 px bar on the left whose size and offset match the visible share of the
                    // content. Example: h = 48 and 120 px of rows give a height of 2304 / 120 =
                    // 19; scrollY 72 gives y = 3456 / 120 = 28.
                    int scrollBarHeight = (h * h) / totalHeight;
                    int scrollBarY = (scrollY * h) / totalHeight;
                    g.fillRect(0, scrollBarY, scrollBarWidth, scrollBarHeight);
                }
            } 
            else {
                String drawText = currentText;
                // Every character except the last becomes '*', and the last one is masked too once
                // 1000 ms have passed since the last key. Example: "abc" just typed shows as
                // "**c".
                if (password && drawText.length() > 0) {
                    char[] chars = drawText.toCharArray();
                    for (int i = 0; i < chars.length - 1; i++) {
                        chars[i] = '*';
                    }

                    if (System.currentTimeMillis() - lastKeyTime > 1000) {
                        chars[chars.length - 1] = '*';
                    }
                    drawText = new String(chars);
                }

                if (highlighted) {
                    int color;
                    if (InputField.this.isEffectivelyFocused()) {
                        color = highlightColor;
                    }
                    else {
                        color = disabledHighlightColor;
                    }

                    // A colour whose alpha byte is 0, including an unset colour, paints no
                    // highlight. The fill is as wide as the text, capped at the component width,
                    // and right-aligned for right-to-left text.
                    if ((color & 0xFF000000) != 0) {
                        g.setColor(color);

                        // Paint background
                        int strW = getFont().stringWidth(drawText);
                        strW = Math.min(strW, getWidth());

                        int y = (h - hMargin) >> 1;
                        if (isRightToLeft()) {
                            g.fillRect(w - strW, y, strW, getHeight());
                        } else {
                            g.fillRect(0, y, strW, getHeight());
                        }
                    }
                }

                g.setColor(getForeground());
                int y = h >> 1;
                getFont().drawText(g, drawText, isRightToLeft() ? (w + scrollX) : -scrollX, y, isRightToLeft(), 1);
                if (caretVisible & editable) {
                    // The width is measured on the masked string, so the caret matches the '*'
                    // glyphs that are drawn; the caret is one font height tall, centred on y.
                    int caretX = getFont().widthOf(drawText, cursor, isRightToLeft());

                    if (isRightToLeft()) {
                        caretX = w - caretX + scrollX;
                    } else {
                        caretX = caretX - scrollX;
                    }

                    g.drawLine(caretX, y - (hMargin >> 1), caretX, y + (hMargin >> 1));
                }

            }
        }
    }
}
