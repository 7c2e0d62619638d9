package app.ui;

/**
 * Two-way mapping between values and their display labels, plus the label currently shown.
 */
public interface LabelProvider {

    /**
     * Converts a value to its label.
     * 
     * @param value
     *            value to translate to a label
     */
    public String toLabel(Object value);

    /**
     * Converts a label to its value.
     * 
     * @param label
     *            label to translate
     */
    public String toValue(Object label);

    /**
     * Gets the current label.
     */
    public String getLabel();

}
