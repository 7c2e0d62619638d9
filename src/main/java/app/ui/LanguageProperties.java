/*
 * Lazily created shared property store that translates a word by looking up "<language>.<word>"
 * and falls back to the word itself when no entry exists.
 */
package app.ui;

public class LanguageProperties extends PropertyStore {

    private static LanguageProperties instance = null;

    public String translate(String word) {
        // Example: with language "fa", the word "Back" is looked up as "fa.Back".
        String w = getProperty(new StringBuffer()
                .append(getProperty("language")).append(".").append(word)
                .toString());
        return w != null ? w : word;
    }

    public static LanguageProperties getInstance() {
        if (instance == null) {
            // Exceptions are swallowed, so a failed load keeps whatever was read before the
            // failure.
            try {
                instance = new LanguageProperties();
                instance.loadFromRecordStore("properties");
                instance.loadXmlResource("/config.xml");

            } catch (Exception e) {
            }
        }
        return instance;
    }

    public boolean hasProperties() {
        return saveToRecordStore("properties");
    }

    @Override
    protected boolean isTransient(String name) {
        // Returns true when a dot sits at index 0, 1 or 2, as in "fa.Back"; "language" has no dot.
        int index = name.indexOf('.');
        return index > -1 && index < 3;
    }

}
