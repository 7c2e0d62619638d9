/*
 * Read-only archive located under a base URL. Its "INDEX" properties give a version, packet_size
 * and record_count, and its "i" file lists record_count tab-separated entries. Entry bytes are
 * stored in resources named by record number. ArchiveEntryStream opens an entry's first record,
 * skips to its offset and continues into the following records until the entry's length is read.
 * An optional decoder wraps both index streams before they are parsed.
 */
package app.ui;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class SimpleArchive implements Archive {

    /**
     * Non-static so that openPart can build record URLs from the enclosing archive's url.
     */
    public class ArchiveEntry {

        /**
         * unique item name
         */
        private String name;

        /**
         * first record containing the item data
         */
        private int index;

        /**
         * byte offset inside record
         */
        private int offset;

        /**
         * total size of the item in bytes
         */
        private int length;

        private String description;
        private String[] params;

        public ArchiveEntry(String name, int index, int offset, int length,
                String desc, String[] params) {
            this.name = name;
            this.index = index;
            this.offset = offset;
            this.length = length;
            this.description = desc;
            this.params = params;
        }

        /**
         * part counts records after the entry's first, so index 7 with part 2 opens resource "9";
         * any failure to open gives null.
         */
        private InputStream openPart(int part) {
            UrlResource itemUrl = new UrlResource(url, Integer.toString(index + part));
            InputStream stream = null;
            try {
                stream = itemUrl.openInputStream();
            } catch (Exception e) {
            }
            return stream;
        }
    }
    /**
     * Reads one entry that may span several consecutive records, and returns -1 once the entry's
     * length is used up.
     */
    private static class ArchiveEntryStream extends InputStream {

        private int part;
        /**
         * Bytes requested so far; it also grows on reads past the end, which keep returning -1.
         */
        private int count;
        private final SimpleArchive archive;
        private ArchiveEntry entry;
        private InputStream in;
        private int length;

        public ArchiveEntryStream(SimpleArchive simpleArchive, ArchiveEntry entry) {
            this.archive = simpleArchive;
            try {
                this.entry = entry;
                in = entry.openPart(part);
                length = entry.length;
                in.skip(entry.offset);
            } catch (IOException ex) {
                Log.log(
                        "SimpleArchive",
                        2,
                        "Error in archive: " + entry.name,
                        ex);
            }
        }

        @Override
        public int read() throws IOException {
            int b;
            if (++count > length) {
                b = -1;
            } else {
                b = in.read();
                // The current record ran out before length was reached, so the stream moves on to
                // the next record and continues from its start.
                if (b == -1) {
                    try {
                        in.close();
                    } catch (Exception ex) {
                        Log.log("IndexArchive", 1, null, ex);
                    }
                    in = entry.openPart(++part);
                    b = in.read();
                }
            }
            return b;
        }

        @Override
        public int available() throws IOException {
            // Bytes of the entry not yet read; it is 0 for an empty entry, which JarResourceStream
            // relies on.
            return length - count;
        }

        @Override
        public void close() throws IOException {
            if (in != null) {
                in.close();
            }
        }
    }
    /**
     * Maps each entry name to its ArchiveEntry; a duplicate name in "i" replaces the earlier
     * entry.
     */
    private Hashtable items = null;
    private String title = null;
    private int packetSize = 0;
    private UrlResource url;
    private PropertyStore indexProperties;
    /**
     * Number of lines read from "i", also used as the table's initial capacity.
     */
    private int recordCount;

    public SimpleArchive(UrlResource url, WrappedInputStream decoder) throws IOException {
        this.url = url;
        indexProperties = new PropertyStore();

        UrlResource indexUrl = new UrlResource(url, "INDEX");
        InputStream index = null;
        try {
            index = indexUrl.openInputStream();
            // The version is only checked to parse, while packet_size and record_count must also
            // parse or the constructor throws NumberFormatException.
            indexProperties.load(decoder == null ? index : decoder.wrap(index));

            // the version entry is only checked to be a number
            Integer.parseInt(indexProperties.getProperty("version"));
            this.packetSize = Integer.parseInt(indexProperties.getProperty("packet_size"));
            recordCount = Integer.parseInt(indexProperties.getProperty("record_count"));
            items = new Hashtable(recordCount);
        } finally {
            try {
                // Close errors, including a null stream when opening failed, are swallowed so the
                // original exception is the one that propagates.
                index.close();
            } catch (Exception e) {
            }
        }

        UrlResource itemsUrl = new UrlResource(url, "i");
        InputStream index_items = null;
        try {
            index_items = itemsUrl.openInputStream();

            String line;
            LineReader reader = new LineReader(decoder == null ? index_items : decoder.wrap(index_items), "UTF-8");
            for (int i = 0; i < recordCount; i++) {
                line = reader.readLine();

                // Fields are name, first record, offset, length, optional description, then extra
                // params; for example "a.txt\t3\t120\t500\tTitle\tx\ty" gives record 3, offset
                // 120, length 500, description "Title" and params {x, y}.
                String[] parts = TextUtils.splitByChar(line, 9);

                String sparams[] = null;
                if (parts.length > 5) {
                    sparams = new String[parts.length - 5];
                    System.arraycopy(parts, 5, sparams, 0, sparams.length);
                }
                ArchiveEntry item = new ArchiveEntry(
                        parts[0], Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
                        Integer.parseInt(parts[3]), parts.length > 4 ? parts[4] : null, sparams);
                items.put(parts[0], item);
            }
        } finally {
            try {
                index_items.close();
            } catch (Exception e) {
            }
        }
    }

    public SimpleArchive(UrlResource url) throws IOException {
        this(url, null);
    }

    public Enumeration keys() {
        return items.keys();
    }

    @Override
    public InputStream openStream(String name) {
        ArchiveEntry item = (ArchiveEntry) items.get(name);
        // An unknown name gives null; otherwise each call returns a fresh stream positioned at the
        // entry's start.
        return item == null ? null : new ArchiveEntryStream(this, item);
    }

    @Override
    public String getDescription(String name) {
        ArchiveEntry item = (ArchiveEntry) items.get(name);
        return item == null ? null : item.description;
    }

    public int size() {
        return items.size();
    }

    @Override
    public UrlResource getBaseUrl() {
        return url;
    }

    @Override
    public String getProperty(String name) {
        return indexProperties.getProperty(name);
    }

    @Override
    public String[] getParams(String name) {
        ArchiveEntry item = (ArchiveEntry) items.get(name);
        return item == null ? null : item.params;
    }
}
