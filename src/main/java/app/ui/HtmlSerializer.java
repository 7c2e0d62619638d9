package app.ui;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;

/**
 * Writes a page as XML text that {@link Parser} (and so the HTML page parser) reads back.
 */
public class HtmlSerializer extends KXmlSerializer {

    public HtmlSerializer startTag(String namespace, String name) throws IOException {
        super.startTag(namespace, name);
        return this;
    }

    public HtmlSerializer attribute(String namespace, String name, String value) throws IOException {
        super.attribute(namespace, name, value);
        return this;
    }

    public HtmlSerializer text(String text) throws IOException {
        super.text(text);
        return this;
    }

    public HtmlSerializer endTag(String namespace, String name) throws IOException {
        super.endTag(namespace, name);
        return this;
    }
}
