/*
 * Base class for search handlers that holds the char table, mapping and extra strings. Callers
 * such as IndexLinkAction set these before calling onSelect, and subclasses read them through the
 * getters.
 */
package app.ui;

public abstract class SearchRequest implements MessageCallback {

    private String charTable;
    private String charMapping;
    private String charExtra;

    public String getCharTable() {
        return charTable;
    }

    @Override
    public void setCharTable(String value) {
        charTable = value;

    }

    public String getCharExtra() {
        return charExtra;
    }

    @Override
    public void setCharMapping(String value) {
        charMapping = value;
    }

    public String getCharMapping() {
        return charMapping;
    }

    @Override
    public void setCharExtra(String value) {
        charExtra = value;
    }
}
