package app.ui;

import java.io.IOException;
import java.io.Writer;

public interface ChainWriter {
    ChainWriter element(String name) throws IOException, IllegalArgumentException, IllegalStateException;

    ChainWriter attribute(String name, String value) throws IOException, IllegalArgumentException, IllegalStateException;

    ChainWriter attribute(String namespace, String name, String value) throws IOException, IllegalArgumentException, IllegalStateException;

    void writeTo(Writer writer) throws IOException, IllegalArgumentException, IllegalStateException;

    void flag(String name, Boolean value) throws IOException, IllegalArgumentException, IllegalStateException;

    ChainWriter entry(String key, String value) throws IOException, IllegalArgumentException, IllegalStateException;

    void finish() throws IOException, IllegalArgumentException, IllegalStateException;
}
