/*
 * Base node of a UI tree: each component keeps bounds in its parent's coordinates, a border skin,
 * colours, font, orientation, children and overlays. Painting runs down, translating and clipping
 * the Graphics for each visible child and then each overlay, mirroring x in right-to-left layouts,
 * while repaint requests run up the parent chain. Focus is a chain of focused flags with one child
 * per level, guarded by a focus owner shared by all components. Key events follow the focused
 * child and pointer presses the child under the pointer, while state changes reach subclasses
 * through onEvent and listeners through the fire methods.
 */
package app.ui;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class UiComponent {
	
	/**
	 * Set once when the class loads; a release counts as a click only when both axes stay strictly
	 * under this distance from the press.
	 */
	public static int touchSlop = 4;
	private static final TextRenderer defaultFont;
	/**
	 * Shared by every component; while it is visible and attached, requestFocus only goes through
	 * for it or one of its descendants.
	 */
	private static UiComponent focusOwner;
	
	static {
		defaultFont = new FontTextRenderer();
		
		// pixel window around the pointer press within which a release still counts as a click,
		// scaled by the screen area
		Dimension size = PlatformLoader.getPlatform().getScreenSize();
		int wh = size.getWidth() * size.getHeight();
		// For example a 240 by 320 screen gives 76800 / 12800 = 6 pixels.
		touchSlop = wh / 12800;
	}
	
	protected int getTouchSlop () {
		return touchSlop;
	}
	
	/*
	 * UI Properties
	 */
	
	/** position and dimension of this component within the parent */
	private Rectangle bounds = Rectangle.EMPTY;
	
	/** position and dimension of the component without the border area */
	private Rectangle innerBounds = Rectangle.EMPTY;
	
	/**
	 * innerBounds is always bounds inset by this skin, recomputed in setBounds and setBorder.
	 */
	private Skin border = Padding.ZERO;
	
	/** focus tracking */
	private boolean focusable = true;
	private boolean focused = false;
	
	/** should this component be rendered */
	private boolean visible = true;
	
	/** pure Ui text rendering */
	private TextRenderer font;
	
	/** the text color */
	private int foreground = 0xff000000;
	
	/** the background */
	private int background = 0;
	
	/** layout direction */
	private int orientation = -1;
	
	/** the theme applied to this component */
	private ThemeLoader theme = ThemeLoader.getInstance();
	
	/*
	 * the main hierarchy
	 */
	
	// painted above the children
	protected Vector overlays;
	
	/**
	 * Created on the first addChild and set back to null by removeAllChildren, so the readers
	 * below treat null as having no children.
	 */
	private Vector children;
	
	/**
	 * Set by addChild and addOverlay and cleared by removeChild; repaint, focus, font and
	 * orientation inheritance all go through it.
	 */
	UiComponent parent;
	
	/** concrete implementations can use this for whatever 
	 * they want this is just a pure void* field */
	private Object userData;
	
	/** pure listener support */
	private Vector listeners;
	
	/*
	 * Primitive property setters and getters
	 */
	
	public Rectangle getBounds() {
		return bounds;
	}
	
	public void setBounds (int x, int y, int w, int h) {
		this.setBounds (new Rectangle (x, y, w, h));
	}
	
	public void setBounds (Point point, Dimension dimension) {
		this.setBounds (new Rectangle (point.getX(), point.getY(), dimension.getWidth(), dimension.getHeight()));
	}
	
	public void setBounds(Rectangle bounds) {
		if (bounds == null) {
			throw new IllegalArgumentException("null");
		}
		// Equal bounds do nothing, so setting the same rectangle again fires no event and no
		// repaint.
		if (!this.bounds.equals(bounds)) {
			Rectangle lastbound = this.bounds;
			this.bounds = bounds;
			innerBounds = border.inset (bounds);
			
			// only invalidate if the size changes
			if (lastbound.getWidth() != bounds.getWidth() || lastbound.getHeight() != bounds.getHeight()) {
				fireStateChange(8, null); // invalidated
				repaint();
			} else {
				// repaint the area change between previous bounds and new bounds which differ only by location
				if (getParent() != null) {
					// Example: moving a 20 wide component from x 4 to x 10 gives x = -6, so it
					// repaints local x -6 over a width of 26, covering the old and the new spot in
					// one rectangle.
					int x = lastbound.getX() - bounds.getX();
					int y = lastbound.getY() - bounds.getY();
					// next position shifted to left or top scenarios
					repaint(Math.min(x, 0), Math.min(y, 0), bounds.getWidth() + Math.abs(x), bounds.getHeight() + Math.abs(y));
				} else {
					// A root has no parent to translate into, so it repaints its whole area.
					repaint();
				}
			}
		}
	}
	
	public void setSize (int width, int height) {
		setBounds (getX(), getY(), width, height);
	}
	
	public Dimension getSize() {
		return new Dimension (getWidth(), getHeight());
	}
	
	public void setLocation (int x, int y) {
		setBounds (x, y, getWidth(), getHeight());
	}
	
	public Rectangle getInnerBounds() {
		return innerBounds;
	}
	
	public Insets getBorderInsets() {
		return border.getInsets();
	}
	
	public Skin getBorder() {
		return border;
	}
	
	public void setBorder (Skin border) {
		if (border == null) {
			throw new IllegalArgumentException("null");
		}
		this.border = border;
		// Unlike setBounds, changing the border fires no invalidation and no repaint.
		this.innerBounds = border.inset (bounds);
	}
	
	public int getX() {
		return bounds.getX();
	}
	
	public int getY() {
		return bounds.getY();
	}
	
	public int getWidth() {
		return bounds.getWidth();
	}
	
	public int getHeight() {
		return bounds.getHeight();
	}
	
	/**
	 * Zero by default; subclasses override this or getPreferredHeight, which here ignores the
	 * width it is given.
	 */
	public Dimension getPreferredSize() {
		return new Dimension (0, 0);
	}
	
	public int getPreferredHeight (int width)  {
		return getPreferredSize().getHeight();
	}
	
	/*
	 * Defines the order of components in the hierarchy
	 */
	
	public int getChildCount() {
		return children == null? 0 : children.size();
	}
	
	public UiComponent getParent() {
		return parent;
	}
	
	/*
	 * Theme settings
	 */
	
	public void applyTheme() {
		applyTheme(false);
	}
	
	public void applyTheme(boolean applyToChilds) {
		// Re-applies the stored theme through setTheme so overrides such as CanvasPanel's border
		// reset run again; with applyToChilds it recurses over children from last to first.
		setTheme(theme);
		if (applyToChilds && children != null) {
			for (int i = children.size()-1; i >=0; i--) {
				UiComponent child = getChild(i);
				child.applyTheme(applyToChilds);
			}
		}
	}
	
	public void setTheme(ThemeLoader theme) {
		setTheme(theme, false);
	}
	
	public void setTheme(ThemeLoader theme, boolean applyToChilds) {
		// Only stores the theme; children change only when applyToChilds is true.
		this.theme = theme;	
		if (applyToChilds && children != null) {
			for (int i = children.size()-1; i >=0; i--) {
				UiComponent child = getChild(i);
				child.setTheme(theme, applyToChilds);
			}
		}
	}
	
	public ThemeLoader getTheme() {
		return theme;
	}
	
	/*
	 * focus traversal
	 */

	protected boolean canTakeFocus() {
		// Subclasses return true to become the shared focus owner when focused; here no component
		// claims it.
		return false;
	}
	
	public void requestFocus() {
		// A component without a parent cannot be focused; it only prints a message.
		if (parent == null) {
			System.out.println("No parent found for focus");
			return;
		}
		// An owner that is hidden or detached is ignored and the request goes through.
		if (focusOwner != null && focusOwner.isVisible() && focusOwner.parent != null) {
			// a live focus owner only lets itself or its ancestors take the focus
			boolean found = false;
			UiComponent node = this;
			do {
				if (node.equals(focusOwner)) {
					found = true;
				}
				node = node.getParent();
			} while (node != null);
			if (!found) {
				return;
			}
		}
		try {
			// Clearing the owner first lets focusChild pick a new owner for this request.
			focusOwner = null;
			parent.focusChild(this);
			repaint();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// In finally, so it runs even if focusChild throws: a component left with no focused
			// child passes focus to its first focusable child whose bounds lie inside its own,
			// which repeats further down.
			if (getFocusedChild() == null) { 
				for (int i = 0; i < getChildCount(); i++) {
					UiComponent child = getChild(i);
					if (child.isFocusable()) {
						if (getBounds().containsRect(child.getBounds())) {
							child.requestFocus();
							break;
						}
					}
				}
			} 
		}
	}
	
	/**
	 * Marks child as the one focused child of this, unfocusing the previous one, then climbs while
	 * each level is focusable, so a deep request sets focused flags along the path upward. The
	 * owner becomes the first component on that climb, starting at the requester, whose
	 * canTakeFocus is true.
	 */
	private void focusChild(UiComponent child) {
		focusOwner = focusOwner != null ? focusOwner : (child.canTakeFocus() ? child : null);
		UiComponent lastFocused = getFocusedChild();
		if (lastFocused != null && !lastFocused.equals(child)) {
			lastFocused.setFocused(false);
		}
		child.setFocused(true);
		if (parent != null && this.isFocusable()) {
			parent.focusChild(this);
		}
	}
	
	public boolean isEffectivelyFocused() {
		// True only when this and every ancestor are both focusable and focused; the root counts
		// once its own flags are set.
		return (this.focusable & this.focused) ? (this.parent != null ? this.parent.isEffectivelyFocused() : true) : false;
	}
	
	public boolean isFocused() {
		return focused;
	}
	
	private void setFocused(boolean focused) {
		if (this.focused != focused) {
			this.focused = focused;
			// Events go to this component and then down its chain of focused children, so
			// descendants learn their branch gained or lost focus while their own flags stay as
			// they are.
			UiComponent node = this;
			do {
				node.fireStateChange(focused ? 11 : 12, null); // focused : focus lost
				node.firePropertyChange("Focused");
				node = node.getFocusedChild();
			} while (node != null);
			repaint();
		}
	}
	
	public boolean isFocusable() {
		return focusable;
	}
	
	public void setFocusable (boolean focusable) {
		this.focusable = focusable;
	}
	
	/**
	 * Tries the children after the focused one, then wraps to those before it, taking the first
	 * visible focusable one. Example: with five children and index 2 focused it tries 3, 4, 0, 1;
	 * with none focused it tries 0 to 4. Returns null when nothing else qualifies.
	 */
	public UiComponent focusNext() {
		if (children != null) {
			UiComponent current = getFocusedChild();
			int indexOfFocus = current == null ? -1 : children.indexOf(current);
			int i = indexOfFocus + 1;
			int size = children.size();
			while (i < size) {
				UiComponent next = getChild(i++);
				if (next.isFocusable() && next.isVisible()) {
					next.requestFocus();
					return next;
				};
			}
			i = 0;
			while (i < indexOfFocus) {
				UiComponent next = getChild(i++);
				if (next.isFocusable() && next.isVisible()) {
					next.requestFocus();
					return next;
				};
			}
		}
		return null;
	}
	
	/**
	 * Mirror of focusNext: with five children and index 2 focused it tries 1, 0, 4, 3; with none
	 * focused the index starts at the size, so it tries 4 down to 0.
	 */
	public UiComponent focusPrevious() {
		if (children != null) {
			UiComponent current = getFocusedChild();
			int indexOfFocus = current == null ? children.size() : children.indexOf(current);
			int i = indexOfFocus - 1;
			while (i >= 0) {
				UiComponent previous = getChild(i--);
				if (previous.isFocusable() && previous.isVisible()) {
					previous.requestFocus();
					return previous;
				}
			}
			i = children.size() - 1;
			while (i > indexOfFocus) {
				UiComponent previous = getChild(i--);
				if (previous.isFocusable() && previous.isVisible()) {
					previous.requestFocus();
					return previous;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the first child that is both visible and flagged focused, so hiding the focused
	 * child makes this report none while its flag stays set.
	 */
	public UiComponent getFocusedChild() {
		for (Enumeration e = getChildren(); e != null && e.hasMoreElements();) {
			UiComponent next = (UiComponent) e.nextElement();
			if (next.visible && next.focused) {
				return next;
			}
		}
		return null;
	}
	
	public Object getUserData() {
		return userData;
	}
	
	public void setUserData (Object extraObject) {
		this.userData = extraObject;
	}
	
	public boolean isShown() {
		// True when visible, attached, the parent has a nonzero size and this rectangle overlaps
		// the parent's area; ancestors above the parent are not checked.
		return visible && parent != null && parent.getWidth() != 0 && parent.getHeight() != 0
		       && getX() < parent.getWidth() && getY() < parent.getHeight()
		       && getX() + getWidth() > 0 && getY() + getHeight() > 0;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public void setVisible(boolean visible) {
		if (this.visible != visible) {
			this.visible = visible;
			if (parent != null) {
				// Shown and hidden are fired only when attached, and fireStateChange passes them
				// to every descendant.
				fireStateChange(visible ? 9 : 10, null); // shown : hidden
			}
			repaint();
		}
	}
	
	/**
	 * Walks the parent chain by identity; addChild and addOverlay use it to refuse a node that
	 * would become its own ancestor.
	 */
	private boolean isAncestor (UiComponent candidate) {
		UiComponent ancestor = this.parent;
		while (ancestor != null) {
			if (ancestor == candidate) {
				return true;
			}
			ancestor = ancestor.parent;
		}
		return false;
	}
	
	public UiComponent() {
	}
	
	/******************************************
	* Container methods               *
	******************************************/
	
	protected void addOverlay(UiComponent overlay) {
		if (overlay == null) {
			throw new IllegalArgumentException("null");
		} else if (overlay == this || isAncestor(overlay)) {
			throw new IllegalArgumentException("cycle");
		}
		if (overlays == null) {
			overlays = new Vector();
		}
		overlays.addElement(overlay);
		// Overlays get this as parent but are not children, so getChildCount, getChildAt and focus
		// traversal skip them; paint draws them after all children.
		overlay.parent = this;
	}
	
	public void addChild (UiComponent child) {
		addChild (child, -1);
	}
	
	public synchronized void addChild(UiComponent child, int index) {
		if (child == null) {
			throw new IllegalArgumentException("null");
		} else if (child == this || isAncestor(child)) {
			throw new IllegalArgumentException("cycle");
		}
		
		if (children == null) {
			children = new Vector();
		}
		
		if (child.parent != null) {
			// Re-adding to the same parent returns at once, so the index is ignored and the order
			// stays.
			if (child.parent.equals (this)) {
				return;
			}
			child.parent.removeChild (child);
		}
		
		if (index >= 0) {
			// Indices past the end are clamped, so a large index appends.
			children.insertElementAt (child, Math.min (index, getChildCount()));
		} else {
			children.addElement (child);
		}
		
		child.parent = this;
		// A newly attached child starts unfocused, so getFocusedChild reports it only once it is
		// focused here.
		child.focused = false;
		fireStateChange(13, child); // child added
		child.invalidate();
	}
	
	public synchronized boolean removeChild (UiComponent child) {
		if (children != null && children.removeElement (child)) {
			// Repainting before clearing the parent matters, since repaint only reaches the screen
			// through the parent chain.
			child.repaint(); // the area it leaves
			child.parent = null;
			fireStateChange (14, child); // child removed
			// The parent gets child removed with the child as argument, and the child gets removed
			// from parent with this parent.
			child.fireStateChange (15, this); // removed from this parent
			return true;
		}
		return false;
	}
	
	public void removeAllChildren() {
		UiComponent child;
		if (children != null) {
			for (int i = children.size() - 1; i >= 0; i--) {
				child = (UiComponent) children.elementAt(i);
				removeChild(child);
			}
		}
		// Leaves the list null rather than empty, so getChildren returns null afterwards.
		children = null;
	}
	
	public UiComponent getChild (int index) {
		// With no list yet any index returns null instead of throwing.
		if (children == null) {
			return null;
		}
		if (index < 0 || index >= children.size()) {
			throw new IllegalArgumentException("Out of rang (" + children.size() + " child): " + index);
		}
		return (UiComponent) children.elementAt(index);
	}
	
	public Enumeration getChildren() {
		return children == null ? null : children.elements();
	}
	
	public UiComponent getLastChild() {
		return children == null ? null : (UiComponent) children.lastElement();
	}
	
	public int indexOfChild(UiComponent child) {
		return child == null || children == null ? -1 : children.indexOf(child);
	}
	
	/*
	 * Event Broadcasting interface
	 */
	
	public void addListener (Action listener) {
		if (listener == null) {
			throw new IllegalArgumentException("null");
		}
		// Listeners of different interfaces share one list; each fire method calls only those
		// implementing its interface, in the order added.
		if (listeners == null) {
			listeners = new Vector();
		}
		listeners.addElement(listener);
	}
	
	private Enumeration getListeners() {
		return listeners != null ? listeners.elements() : null;
	}
	
	public void firePropertyChange (String propertyName) {
		if (listeners != null) {
			// The size is read once, so listeners added during this dispatch are not called in
			// this pass.
			int size = listeners.size();
			for (int i = 0; i < size; i++) {
				Object listener = listeners.elementAt(i);
				if (listener instanceof PropertyChangeListener) {
					((PropertyChangeListener) listener).onResult(this, propertyName);
				}
			}
		}
	}
	
	public void fireError (String message, Exception ex) {
		if (listeners != null) {
			Object listener;
			for (Enumeration e = getListeners(); e.hasMoreElements();) {
				listener = e.nextElement();
				if (listener instanceof ActionCallback) {
					((ActionCallback) listener).onResult(new ResultHolder(this, ex));
				}
			}
		}
	}
	
	public void fireEvent() {
		dispatchEvent(new Event());
	}
	
	public void fireEvent(Object arg) {
		dispatchEvent(new Event (this, arg));
	}
	
	public void dispatchEvent (Event event) {
		// The source is always overwritten with this component, including events passed in from
		// elsewhere.
		event.setSource (this);
		if (listeners != null) {
			int size = listeners.size();
			for (int i = 0; i < size; i++) {
				Object listener = listeners.elementAt(i);
				if (listener instanceof ActionHandler) {
					((ActionHandler) listener).onAction(event);
				}
			}
		}
	}
	
	public void fireKeyEvent (int eventType, int key) {
		if (listeners != null) {
			int size = listeners.size();
			for (int i = 0; i < size; i++) {
				Object listener = listeners.elementAt(i);
				if (listener instanceof KeyEventListener) {
					((KeyEventListener) listener).onKeyEvent(this, eventType, key);
				}
			}
		}
	}
	
	/*
	 * Painting methods if you like
	 */
	
	public TextRenderer getFont () {
		// traverse the hierarchy
		return font == null ? (parent == null ? defaultFont : parent.getFont()) : font;
	}
	
	public void setFont (TextRenderer font) {
		this.font = font;
		// Descendants without their own font inherit this one through getFont, yet only this
		// component is invalidated.
		invalidate();
	}
	
	public void setOrientation (int orientation) {
		if (this.orientation != orientation) {
			this.orientation = orientation;
			invalidate();
			
			// children inheriting the orientation need a new layout too
			Enumeration e = getChildren();
			while (e != null && e.hasMoreElements()) {
				UiComponent component = (UiComponent) e.nextElement();
				// Only direct children with -1 are invalidated; deeper inheriting descendants are
				// not.
				if (component.orientation == -1) {
					component.invalidate();
				}
			}
			
		}
	}
	
	public int getOrientation() {
		return orientation;
	}
	
	public boolean isRightToLeft() {
		// -1 inherits the parent's orientation, 0 is left to right
		if (orientation == -1) {
			return parent != null && parent.isRightToLeft();
		}
		// Any value other than -1 and 0 counts as right-to-left.
		return orientation != 0;
	}
	
	public int getForeground() {
		return foreground;
	}
	
	public void setForeground (int color) {
		this.foreground = color;
	}
	
	public int getBackground() {
		return background;
	}
	
	public void setBackground (int color) {
		this.background = color;
	}
	
	public void invalidate() {
		invalidate (false);
	}
	
	/** fire the invalidation event, optionally for all descendants */
	public void invalidate (boolean updateChilds) {
		// The invalidation reaches only this component's onEvent; descendants follow only when
		// updateChilds is true.
		fireStateChange (8, null); // invalidated
		repaint();
		if (updateChilds && children != null) {
			for (int i = 0; i < children.size(); i++)  {
				getChild(i).invalidate(updateChilds);
			}
		}
	}
	
	public void paintBackground (Graphics g) {
		// Only a non-zero alpha byte paints, so the default background of 0 draws nothing, while
		// the default foreground is opaque black.
		if ((background & 0xff000000) != 0) {
			int oldColor = g.getColor();
			g.setColor (background);
			g.fillRect (0, 0, getWidth(), getHeight());
			g.setColor (oldColor);
		}
	}
	
	private boolean repaintSuspended;
	private boolean repaintPending;
	public void suspendRepaint() {
		// While suspended, repaint and paint only set repaintPending; resumeRepaint then issues a
		// single repaint for all of them, and suspending again clears an earlier pending flag.
		repaintSuspended = true;
		repaintPending = false;
	}
	
	public void resumeRepaint() {
		resumeRepaint(true);
	}
	
	public void resumeRepaint (boolean repaintIfNeeded) {
		repaintSuspended = false;
		if (repaintIfNeeded && repaintPending) {
			repaintPending = false;
			repaint();
		}
	}
	
	protected synchronized void paint (Graphics g) {
		if (repaintSuspended) {
			repaintPending = true;
		} else {
			// Clip, translation, colour and stroke are saved so each child starts from this
			// component's state and the caller gets it back at the end.
			int cx = g.getClipX();
			int cy = g.getClipY();
			int cw = g.getClipWidth();
			int ch = g.getClipHeight();
			
			int tx = g.getTranslateX();
			int ty = g.getTranslateY();
			int oldColor = g.getColor();
			int oldStyle = g.getStrokeStyle();
			
			// paint background
			paintBackground (g);
			// Order is background, border, content in the foreground colour, children by index,
			// then overlays, so each later one draws over the earlier ones.
			border.paint (g, 0, 0, getWidth(), getHeight());
			// paint content
			g.setColor (getForeground());
			paintContent (g);
			
			// children
			for (int i = 0; i < getChildCount(); i++)  {
				UiComponent child = getChild(i);
				if (!child.isVisible()) {
					continue;
				}
				Rectangle childBounds = child.bounds;
				// Children wholly left of or above this area, or starting beyond its size, are
				// skipped; those only touching an edge fall through to the clip check.
				if ((childBounds.getX() + childBounds.getWidth()) < 0
							|| (childBounds.getY() + childBounds.getHeight()) < 0
							|| childBounds.getX() > getWidth()
							|| childBounds.getY() > getHeight()) {
					continue;
				}
				
				// Graphics.translate is relative, so translating by the difference returns to the
				// saved origin before each child.
				g.translate (tx - g.getTranslateX(), ty - g.getTranslateY());
				
				g.setClip (cx, cy, cw, ch);
				
				// In right-to-left layouts x is mirrored: in a 100 wide parent a child at x 10
				// with width 30 is drawn at 100 - 40 = 60.
				int rtlTranslatePos = isRightToLeft() ? getWidth() - (childBounds.getX() + childBounds.getWidth()) : childBounds.getX();
				
				g.translate (rtlTranslatePos, childBounds.getY());
				
				g.clipRect (0, 0, childBounds.getWidth(), childBounds.getHeight());
				// The child paints only if its rectangle still intersects the saved clip.
				if (g.getClipWidth() > 0 && g.getClipHeight() > 0) {
					child.paint (g);
				}
			}
			
			// overlays
			for (int i = 0, count = overlays == null ? 0 : overlays.size(); i < count; i++)  {
				UiComponent child = (UiComponent) overlays.elementAt (i);
				if (!child.isVisible()) {
					continue;
				}
				Rectangle childBounds = child.bounds;
				if ((childBounds.getX() + childBounds.getWidth()) < 0
							|| (childBounds.getY() + childBounds.getHeight()) < 0
							|| childBounds.getX() > getWidth()
							|| childBounds.getY() > getHeight()) {
					continue;
				}
				
				g.translate (tx - g.getTranslateX(), ty - g.getTranslateY());
				
				g.setClip (cx, cy, cw, ch);
				
				// Same mirroring as for children.
				g.translate (isRightToLeft() ? getWidth() - childBounds.getX() - childBounds.getWidth() : childBounds.getX(), childBounds.getY());
				
				g.clipRect (0, 0, childBounds.getWidth(), childBounds.getHeight());
				if (g.getClipWidth() > 0 && g.getClipHeight() > 0) {
					child.paint (g);
				}
			}
			
			g.translate (tx - g.getTranslateX(), ty - g.getTranslateY());
			g.setClip (cx, cy, cw, ch);
			g.setColor (oldColor);
			g.setStrokeStyle (oldStyle);
		}
	}
	
	public void repaint() {
		repaint (0, 0, getWidth(), getHeight());
	}
	
	public void repaint (int x, int y, int w, int h) {
		if (repaintSuspended) {
			repaintPending = true;
		} else if (parent != null && parent.isVisible()) {
			// Forwards the rectangle in the parent's space with the same mirroring as paint, e.g.
			// a 30 wide child at x 10 in a 100 wide right-to-left parent shifts by 60; the request
			// stops where a parent is missing or hidden.
			int shift = bounds.getX();
			if (parent.isRightToLeft()) {
				shift = parent.getWidth() - getX() - getWidth();
			}
			parent.repaint (shift  + x, bounds.getY() + y, w, h);
		}
	}
	
	public UiComponent getChildAt (int x, int y) {
		UiComponent child;
		// Scans from the last child, which paints on top, so overlapping children resolve to the
		// topmost visible one; x and y are in this component's unmirrored space.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			child = (UiComponent) children.elementAt(i);
			if (child.isVisible() && child.bounds.containsPoint(x, y)) {
				return child;
			}
		}
		return null;
	}
	
	public synchronized void update() {
		// depth first over the visible children
		if (children != null) {
			// Visits visible children from last to first and through their subtrees; the base does
			// nothing else.
			for (int i = getChildCount() - 1; i >= 0; i--) {
				UiComponent child = (UiComponent) children.elementAt(i);
				if (child.isVisible()) {
					child.update();
				}
			}
		}
	}
	
	private UiComponent keyDownChild;
	public void dispatchKeyEvent (int eventType, int keyCode, int gameAction, boolean virtual) {
		onKeyEvent (eventType, keyCode, gameAction, virtual);
		if (1 == eventType) { // key down
			UiComponent focusedChild = getFocusedChild();
			if (focusedChild != null) {
				focusedChild.dispatchKeyEvent (eventType, keyCode, gameAction, virtual);
			}
			// Stored even when null, so a key down with no focused child keeps later events from
			// reaching an earlier child.
			keyDownChild = focusedChild;
		} else if (keyDownChild != null) { // dispatch later events to the child that got the key down
			keyDownChild.dispatchKeyEvent (eventType, keyCode, gameAction, virtual);
		}
	}
	
	private int pressX;
	private int pressY;
	private int clickCount;
	private long lastClickTime;
	public void dispatchPointerEvent (int eventType, int x, int y, long time, AppCanvas.PointerOwner pointerOwner) {
		if (eventType == 4) { // pointer pressed
			pressX = x;
			pressY = y;
			// Child bounds are kept left to right, so x is mirrored for hit testing and then
			// turned into the child's local x: in a 100 wide right-to-left component a press at 70
			// tests 30, hits a child at x 10 with width 30, and reaches it at 70 - 60 = 10.
			UiComponent child = getChildAt (isRightToLeft() ? getWidth() - x : x, y);
			if (child != null) {
				child.dispatchPointerEvent (eventType, x - (isRightToLeft() ? getWidth() - child.getWidth() - child.getX() : child.getX()), y - child.getY(), time, pointerOwner);
			} else {
				// Only a press with no child under it makes this component the pointer owner and
				// calls its handlePointer.
				pointerOwner.setOwner (this, x, y);
				handlePointer (eventType, x, y, 0);
			}
		} else {
			// Events other than a press go to this component's handlePointer directly, not to its
			// children.
			handlePointer (eventType, x, y, 0);
			// A release inside this component as tested by containsLocal and within touchSlop of
			// the press is also a click; clicks within 500 ms of the last raise clickCount, e.g.
			// releases at 1000 and 1400 give 2, and one at 2000 resets it to 1.
			if (eventType == 5 && bounds.containsLocal (x, y) &&
						Math.abs (pressX - x) < touchSlop && Math.abs (pressY - y) < touchSlop) {
				if (time - lastClickTime <= 500) {
					clickCount++;
				} else {
					clickCount = 1;
				}
				lastClickTime = time;
				// click
				handlePointer (6, x, y, clickCount);
			}
		}
	}
	
	public void fireStateChange (int eventType, Object arg) {
		onEvent (eventType, arg);
		// Only shown and hidden spread to the subtree; every other event reaches just this
		// component's onEvent.
		if (eventType == 9 || eventType == 10) { // shown or hidden
			for (int i = getChildCount() - 1; i >= 0; i--) {
				UiComponent child = (UiComponent) children.elementAt(i);
				child.fireStateChange (eventType, arg);
			}
		}
	}
	
	protected void paintContent (Graphics g) {
	}
	
	
	public void onKeyEvent (int eventType, int keyCode, int gameAction, boolean virtual) {
	}
	
	public boolean handleKey (int keycode, int gameAction) {
		UiComponent focused = getFocusedChild();
		// Passes the key down the chain of focused children; false when none is focused or the
		// deepest does not consume it.
		return focused != null && focused.handleKey (keycode, gameAction);
	}
	
	public boolean handleDrag (int x, int y, int dragMode) {
		UiComponent focused = getFocusedChild();
		// Same routing as handleKey, for drags.
		return focused != null && focused.handleDrag (x, y, dragMode);
	}
	
	public void handlePointer (int eventType, int x, int y, int clickCount) {
	}
	
	/**
	 * Hook for fireStateChange; the codes used here are 8 invalidated, 9 and 10 shown and hidden,
	 * 11 and 12 focus gained and lost, 13 to 15 child added, removed and removed from parent.
	 */
	public void onEvent (int eventType, Object arg) {
	}
	
}
