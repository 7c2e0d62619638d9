package app.ui;

public abstract class SearchRequest implements MessageCallback {

    private String query;
    private String path;
    private String title;

    public String getQuery() {
        return query;
    }

    @Override
    public void setCharTable(String value) {
        query = value;

    }

    public String getTitle() {
        return title;
    }

    @Override
    public void setCharMapping(String value) {
        path = value;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void setCharExtra(String value) {
        title = value;
    }
}
