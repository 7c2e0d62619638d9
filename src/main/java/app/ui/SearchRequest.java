package app.ui;

public abstract class SearchRequest implements MessageCallback {

    private String query;
    private String path;
    private String title;

    public String getQuery() {
        return query;
    }

    @Override
    public void onText(String value) {
        query = value;

    }

    public String getTitle() {
        return title;
    }

    @Override
    public void onCommand(String value) {
        path = value;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void onError(String value) {
        title = value;
    }
}
