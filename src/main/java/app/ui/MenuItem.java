package app.ui;

public interface MenuItem {
    // public methods
    Component getPrimaryWidget();
    
    Component getSecondaryWidget();

    boolean isEnabled();

    boolean isSelectable();

    String getLabel();

}
