package app.ui;

public interface MenuItem {
    // public methods
    UiComponent getPrimaryWidget();
    
    UiComponent getSecondaryWidget();

    boolean isEnabled();

    boolean isSelectable();

    String getLabel();

}
