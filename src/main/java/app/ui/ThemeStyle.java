package app.ui;

class ThemeStyle {

    public Integer size;
    public Integer color;
    public Integer extra;
    public String parent;
    public String name;
    public Skin border;
    public ImageSlot icon;
}
