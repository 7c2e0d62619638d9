package app.ui;

class ItemData {

    public Integer weight;
    public Integer priority;
    public Integer order;
    public String label;
    public String name;
    public Skin style;
    public ImageSlot action;
}
