/*
 * Describes a page entry: its two widgets, its label, and whether it is enabled and selectable.
 */
package app.ui;

public interface PageCursor {
    // public methods
    UiComponent getPrimaryWidget();
    
    UiComponent getSecondaryWidget();

    boolean isEnabled();

    boolean isSelectable();

    String getLabel();

}
