package app.ui;

/**
 * One result of a dictionary search: the matched word, the file it was found in, its title and the start position
 * of the match (-1 when unknown).
 */
public class SearchHit {
    public String match;
    public String url;
    public String title;
    public int index;

    public SearchHit(String match, String url, String title, int index) {
        this.match = match;
        this.url = url;
        this.title = title;
        this.index = index;
    }
}
