package app.ui;

/**
 * Handles the results of a dictionary search. The three string callbacks pass the character tables of the searched
 * directory before a hit is selected.
 */
public interface MessageCallback {
    /** Whether this handler opens the given hit */
    boolean isHandled(SearchHit hit);

    void setCharTable(String value);

    void setCharMapping(String value);

    void setCharExtra(String value);

    /** Opens the hit */
    void onSelect(SearchHit hit);
}
