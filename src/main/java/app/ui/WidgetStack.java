package app.ui;

public class WidgetStack extends PageView {
    private UiComponent[] widgets = new UiComponent[0];

    public WidgetStack() {
        super(null, false);
        setCursor(new WidgetStackCursor());
    }

    public void reload() {
        reloadItems();
    }

    public void resetStack() {
        resetItems();
    }

    @Override
    public void add(UiComponent item) {
        UiComponent[] temp = new UiComponent[(this.widgets.length + 1)];
        System.arraycopy(this.widgets, 0, temp, 0, this.widgets.length);
        temp[this.widgets.length] = item;
        this.widgets = temp;
        super.add(item);
    }

    public void popCount(int no) {
        for (int i = 0; i < no; i++) {
            popOne();
        }
    }

    public int size() {
        return this.widgets.length;
    }

    private class WidgetStackCursor implements PageCursor {
        private WidgetStackCursor() {
        }

        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public boolean isSelectable() {
            return WidgetStack.this.widgets.length > 1;
        }

        @Override
        public UiComponent getPrimaryWidget() {
            return null;
        }

        @Override
        public UiComponent getSecondaryWidget() {
            UiComponent[] temp = new UiComponent[(WidgetStack.this.widgets.length - 1)];
            System.arraycopy(WidgetStack.this.widgets, 0, temp, 0, temp.length);
            WidgetStack.this.widgets = temp;
            return WidgetStack.this.widgets[WidgetStack.this.widgets.length - 1];
        }

        @Override
        public String getLabel() {
            return null;
        }
    }
}
