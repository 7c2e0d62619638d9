/*
 * Reads a paged archive described by an INDEX properties file and a top-level list of block names,
 * and serves entries whose bytes may span several numbered part files. The constructor loads the
 * counts and the block-name table. findItem binary-searches that table to pick a block file
 * "i<n>", scans it for the entry's exact line and decodes the fields into an IndexItem. openStream
 * then returns an ItemInputStream that reads the entry across consecutive part files, or it
 * follows the entry's link to another entry.
 */
package app.ui;

import java.io.IOException;
import java.io.InputStream;

public class IndexArchive implements Archive {
    private UrlResource baseUrl;
    private PropertyStore properties;

    private int packetSize;
    private int recordCount;
    private int indexSize;
    private int indexCount;
    private int pageCount;

    private String[] names;
    private int[] offsets;

    // constructors
    public IndexArchive(UrlResource url) throws IOException {
        this(url, null);
    }

    /**
     * An IOException is printed and rethrown, while a non-numeric count (including "version")
     * escapes as NumberFormatException. The optional decoder wraps both the INDEX stream and the
     * "i" stream.
     */
    public IndexArchive(UrlResource url, WrappedInputStream decoder) throws IOException {
        if (url == null) {
            throw new IllegalArgumentException("null");
        }
        this.baseUrl = url;
        this.properties= new PropertyStore();
        UrlResource indexUrl = new UrlResource(url, "INDEX");
        InputStream index = null;
        try {
            index = indexUrl.openInputStream();
            properties.load(decoder == null ? index : decoder.wrap(index));
            // The version is parsed only to reject an INDEX file whose version is not an integer;
            // its value is not kept.
            Integer.parseInt(properties.getProperty("version"));
            packetSize = Integer.parseInt(properties.getProperty("packet_size"));
            recordCount = Integer.parseInt(properties.getProperty("record_count"));
            indexSize = Integer.parseInt(properties.getProperty("index_size"));
            indexCount = Integer.parseInt(properties.getProperty("index_number"));
            pageCount = Integer.parseInt(properties.getProperty("page_number"));
            this.names= new String[indexCount];
            this.offsets= new int[indexCount];
        } catch (IOException ex) {
            System.out.println("Error in opening url: " + url);
            throw ex;
        } finally {
            try {index.close();} catch (Exception x){}
        }
        UrlResource indexItemUrl = new UrlResource(indexUrl, "i");
        InputStream index_items = null;
        try {
            index_items = indexItemUrl.openInputStream();
            LineReader reader = new LineReader(decoder == null ? index_items : decoder.wrap(index_items), "UTF-8");
            for (int i=0; i<indexCount; i++) {
                String line = reader.readLine();
                // Each line is "name<TAB>number". Names must be in ascending compareTo order for
                // the binary search in findItem to pick the right block.
                int tab= line.indexOf("\t");
                names[i]= new String(line.substring(0, tab));
                offsets[i]= Integer.parseInt(line.substring(tab+1));
            }
        } finally {
            try {index_items.close();} catch (Exception x){}
        }
    }


    // private methods
    private int binarySearch(String[] array, String key) {
        // Binary search over the sorted names. It returns the matching position, or -(insertion
        // point + 1) when the key is absent, and findItem turns that value into a block number.
        int low = 0;
        int high = array.length - 1;

        while (low <= high) {
            int mid = (low + high) >> 1;
            int cmp = key.compareTo(array[mid]);

            if (mid<0 || mid >high) break;

            if (cmp > 0) {
                low = mid + 1;
            } else if (cmp < 0) {
                high = mid - 1;
            } else {
                return mid; // key found
            }
        }
        // Example: with names {"a","m"} and key "c", low ends at 1, so the result is -2.
        return -(low + 1);  // key not found.
    }

    @Override
    public InputStream openStream(String name) {
        // A linked entry is opened by recursively opening the linked name, so chains of links are
        // followed; an unknown name gives null.
        IndexItem item = findItem(name);
        return item != null ? item.link == null ? new ItemInputStream(this, item) : openStream(item.link) : null;
    }

    public IndexItem findItem(String name) {
        // index block
        int index = binarySearch(names, name);
        // A miss before the first name maps to block 0. Any other miss, -(low+1), becomes low-1,
        // the last block whose first name sorts below the key. With {"a","m"}, "c" gives -2 and
        // block 0, and "z" gives -3 and block 1.
        if (index < 0) {
            if (index == -1) {
                index = 0;
            } else {
                index= -index-2;
            }
        }
        // item
        if (index > -1) {
            UrlResource indexUrl = new UrlResource(baseUrl, "i" + (index));
            InputStream indexIn = null;
            try {
                indexIn = indexUrl.openInputStream();
                LineReader reader = new LineReader(indexIn, "UTF-8");
                // Scanning stops at end of stream or at the first empty line; a name not found by
                // then yields null.
                for (String line = reader.readLine(); line != null && line.length() > 0; line = reader.readLine()) {
                    String currentName= line.substring(0, line.indexOf('\t'));
                    if (name.equals(currentName)) {
                        // The fields are name, encoded part number, encoded offset, encoded
                        // length, optional description, optional link, then any further fields as
                        // params. An empty description or link becomes null.
                        String[] parts = TextUtils.splitByChar(line, '\t');
                        String[] params = null;
                        if (parts.length > 6) {
                            params = new String[parts.length - 6];
                            System.arraycopy(parts, 6, params, 0, params.length);
                        }
                        return new IndexItem(parts[0], decodeRecordSize(Integer.parseInt(parts[1])),
                                decodeOffset(Integer.parseInt(parts[2])), decodeOffset(Integer.parseInt(parts[3])),
                                parts.length > 4 && parts[4].length() > 0 ? parts[4] : null,
                                parts.length > 5 && parts[5].length() > 0 ? parts[5] : null, params);
                    }
                }
            } catch (Exception ex) {
                // Any read or parse error is logged, and the entry is treated as not found.
                Log.log("IndexArchive", 1, "Error in item: " + name, ex);
            } finally {
                try {indexIn.close();} catch (Exception x){}
            }
        }
        return null;
    }

    /**
     * The part number, offset and length are stored transformed. These helpers reverse that with a
     * mask, a subtraction and an integer division, and findItem passes the results to IndexItem as
     * index, offset and length.
     */
    private int decodeRecordSize(int n) {return (((       n ^ 0x00471543)-17)/13);}

    private int decodeOffset(int n) {return (((       n ^ 0x00FEF443)-11)/3);}

    @Override
    public String getDescription(String name) {
        IndexItem item = findItem(name);
        return item == null ? null : item.description;
    }

    // properties
    @Override
    public UrlResource getBaseUrl() {
        return baseUrl;
    }

    @Override
    public String getProperty(String name) {
        return properties.getProperty(name);
    }

    @Override
    public String[] getParams(String name) {
        IndexItem item = findItem(name);
        return item == null ? null : item.params;
    }


    /**
     * Decoded location of one entry: the number of its first part file, the byte offset in that
     * file and the byte length, plus an optional description, link and params.
     */
    public class IndexItem {
        private String name;
        private int index;
        private int offset;
        private int length;
        private String description;
        private String link;
        private String[] params;

        public IndexItem(String name, int index, int offset, int length, String description, String link, String[] params) {
            this.name = name;
            this.index = index;
            this.offset = offset;
            this.length = length;
            this.description = description;
            this.link = link;
            this.params = params;
        }

        /**
         * Opens part file number index+part, relative to the base URL; a failure is printed and
         * yields null.
         */
        private InputStream openPart(int part) {
            InputStream stream;
            UrlResource itemUrl = new UrlResource(baseUrl, Integer.toString(index + part));
            try {
                stream = itemUrl.openInputStream();
            } catch (Exception ex) {
                ex.printStackTrace();
                stream=null;
            }
            return stream;
        }
    }

    /**
     * Streams exactly length bytes of an entry. It starts offset bytes into the first part file
     * and moves to the next numbered part whenever the current one runs out.
     */
    private static class ItemInputStream extends InputStream {
        private int partIndex;
        private int count;
        private final IndexArchive archive;
        private IndexItem item;
        private InputStream in;
        private int size;

        public ItemInputStream(IndexArchive archive, IndexItem item) {
            this.archive = archive;
            try {
                this.item = item;
                this.in = item.openPart(partIndex);
                size = item.length;
                in.skip(item.offset);
            } catch (IOException ex) {
                Log.log("IndexArchive", 1, "Error in setup item input stream", ex);
            }
        }

        @Override
        public int read() throws IOException {
            // count is incremented before reading, so once size bytes have been returned every
            // call gives -1. Example: with size 3, three bytes come back and the fourth call
            // returns -1.
            if (++count > size) {
                return -1;
            }
            int value = in.read();
            // At the end of a part, close it and continue from the first byte of the next part
            // file.
            if (value == -1) {
                try {in.close();} catch (Exception ex) {Log.log("IndexArchive", 1, null, ex);}
                in = item.openPart(++partIndex);
                value = in.read();
            }
            return value;
        }

        @Override
        public int available() throws IOException {
            // Reports the bytes left in the entry, not what the current part stream holds.
            return size - count;
        }

        @Override
        public void close() throws IOException {
            if (in != null) in.close();
        }
    }

}
