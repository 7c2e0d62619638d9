package app.ui;

import java.io.IOException;
import java.io.Reader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The XML pull parser used for pages, themes and configuration files. It reads leniently (kXML's relaxed mode),
 * without namespaces. Event codes: 0 start of document, 1 end of document, 2 start tag, 3 end tag, 4 text.
 * At a start tag, {@link #getText()} reads and returns the text content of the element.
 */
public class Parser extends KXmlParser {

    public Parser() {
        try {
            setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
        } catch (XmlPullParserException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    public void setInput(Reader reader) {
        try {
            super.setInput(reader);
        } catch (XmlPullParserException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    public void setReader(LineReader reader) {
        setInput(reader);
    }

    public int next() throws IOException {
        try {
            return super.next();
        } catch (XmlPullParserException e) {
            throw new IOException(e.getMessage());
        }
    }

    /** The value of the named attribute of the current start tag, or null */
    public String getAttribute(String namespace, String name) {
        return getAttributeValue(namespace, name);
    }

    /**
     * At a start tag, reads up to the matching end tag and returns the text inside the element (the parser is left
     * on the end tag); otherwise the text of the current event.
     */
    public String getText() {
        try {
            if (getEventType() != START_TAG) {
                return super.getText();
            }
            int depth = getDepth();
            StringBuffer text = new StringBuffer();
            while (true) {
                int event = next();
                if (event == TEXT) {
                    text.append(super.getText());
                } else if ((event == END_TAG && getDepth() == depth) || event == END_DOCUMENT) {
                    return text.toString();
                }
            }
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }
}
