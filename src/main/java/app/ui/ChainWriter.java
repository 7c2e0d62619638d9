package app.ui;

import java.io.IOException;
import java.io.Writer;

public interface ChainWriter {
    ChainWriter text(String text) throws IOException, IllegalArgumentException, IllegalStateException;

    ChainWriter startTag(String namespace, String name) throws IOException, IllegalArgumentException, IllegalStateException;

    ChainWriter attribute(String namespace, String name, String value) throws IOException, IllegalArgumentException, IllegalStateException;

    void setOutput(Writer writer) throws IOException, IllegalArgumentException, IllegalStateException;

    void startDocument(String encoding, Boolean standalone) throws IOException, IllegalArgumentException, IllegalStateException;

    ChainWriter endTag(String namespace, String name) throws IOException, IllegalArgumentException, IllegalStateException;

    void endDocument() throws IOException, IllegalArgumentException, IllegalStateException;
}
