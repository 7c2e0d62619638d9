package app.ui;

import java.io.IOException;
import java.io.Reader;

/**
 * List view model over a paged word index. Keeps a ring buffer of records
 * around the visible window and moves the selection through it.
 * 
 */
public class WordBrowser {

    private int pageCount;

    private int bufferSize;

    private String lastWord;

    private String charOrder;

    private String replaceFrom;

    private String replaceTo;

    private RingBuffer recordRing;

    private int maxRecordSize;

    private int displayCount;

    private int currentPage;

    /**
     * This is the number of the last record read. Numbers start at 1 and also count records
     * skipped by the filter.
     */
    private int currentRecord;

    /**
     * Counts buffered records before topNode, at most bufferSize - displayCount.
     */
    private int beforeCount;

    /**
     * afterCount - beforeCount is the selected row within the display.
     */
    private int afterCount;

    private Reader currentReader;

    /**
     * pageOffsets[i] is the number of the first record on page i, taken from the i file.
     */
    private int[] pageOffsets;

    private String[] pageFirstWords;

    private int recordCount;

    private Validator indexFilter;

    private RingBuffer.RingNode topNode;

    private RingBuffer.RingNode selectedNode;

    private UrlResource url;

    private String encoding;

    private String baseUrl;

    /**
     * Constructor. buffer size = 2x display size
     */
    public WordBrowser(UrlResource url, int displayCount, Validator indexFilter, String enc) {
        this(url, displayCount, displayCount * 2, indexFilter, enc);
    }

    /**
     * Constructor. buffer size must be larger than display size.
     */
    public WordBrowser(UrlResource url, int displayCount, int bufferSize, Validator indexFilter, String enc) {
        this.url = url;
        this.encoding = enc;
        this.baseUrl = url.toString();
        // The trailing slash lets INDEX, i, CHARS and page numbers be appended as file names.
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        try {
            initialize(displayCount, bufferSize, indexFilter);
        } catch (IOException e) {
            // IOException is rethrown unchecked, so the constructor declares no checked exception.
            throw new WrappedException(e);
        }
    }

    /**
     * Create reader and load first visible records.
     */
    private void initialize(int displayCount, int bufferSize, Validator indexFilter) throws IOException {
        // This check runs before both sizes are clamped to recordCount below.
        if (displayCount < 1 || bufferSize <= displayCount) {
            throw new IllegalArgumentException();
        }
        this.indexFilter = indexFilter;
        PropertyStore p = new PropertyStore();
        try {
            p.load(new UrlResource(baseUrl + "INDEX").openStream(), encoding);
        } catch (Exception ex) {
            Log.error("IndexLoader", "Index not found: " + url, ex);
            throw new WrappedException(ex);
        }
        // A key missing from INDEX makes parseInt throw.
        recordCount = Integer.parseInt(p.getProperty("record_count"));
        maxRecordSize = Integer.parseInt(p.getProperty("max_record_size"));
        pageCount = Integer.parseInt(p.getProperty("page_number"));
        // limit buffer and display sizes to the number of records
        this.bufferSize = Math.min(bufferSize, recordCount);
        this.displayCount = Math.min(displayCount, recordCount);
        this.pageFirstWords = new String[pageCount];
        this.pageOffsets = new int[pageCount];
        LineReader indexReader = new LineReader(new UrlResource(baseUrl + "i").openStream(), encoding);
        // The i file holds one "firstWord<TAB>firstRecordNumber" line per page, followed by one
        // line with the last word of the index.
        for (int i = 0; i < pageCount; i++) {
            String line = indexReader.readLine();
            int tab = line.indexOf("\t");
            pageFirstWords[i] = new String(line.substring(0, tab));
            pageOffsets[i] = Integer.parseInt(line.substring(tab + 1));
        }
        lastWord = indexReader.readLine();
        try {
            indexReader.close();
        } catch (Exception ex) {
            Log.error("IndexLoader", null, ex);
        }
        LineReader charsReader = new LineReader(new UrlResource(baseUrl + "CHARS").openStream(), encoding);
        charOrder = charsReader.readLine();
        charsReader.readLine();
        replaceFrom = charsReader.readLine();
        replaceTo = charsReader.readLine();
        try {
            charsReader.close();
        } catch (Exception ex) {
            Log.error("IndexLoader", null, ex);
        }
        recordRing = new RingBuffer();
        // Preallocates bufferSize records, which are reused for every read.
        for (int i = 0; i < this.bufferSize; i++) {
            recordRing.append(new RecordLine(maxRecordSize));
        }
        // Starts with record 1 on the top row, selected.
        seekRecord(1);
    }

    /**
     * Find inex of search key in search array
     * 
     * @param array
     *            an array of sorted records
     * @param key
     *            the search key
     * @return index of the search key, if it is contained in the array;
     *         otherwise, <code>(-(<i>insertion point</i>) - 1)</code>. The
     *         <i>insertion point</i> is defined as the point at which the key
     *         would be inserted into the array: the offset of the first element
     *         in the array greater than the key, or <tt>a.length</tt> if all
     *         elements in the array are less than the specified key.
     */
    private int findPage(String[] array, String key) {
        int low = 0;
        int high = array.length - 1;
        int mid;
        while (low <= high) {
            mid = (low + high) >> 1;
            int cmp = compareWords(key, array[mid]);
            if (mid < 0 || mid > high) {
                break;
            }
            if (cmp > 0) {
                low = mid + 1;
            } else if (cmp < 0) {
                high = mid - 1;
            } else {
                return mid; // key found
            }
        }
        return -(low + 1); // key not found.
    }

    /**
     * Find inex of search key in search array
     * 
     * @param array
     *            an array of sorted records
     * @param key
     *            the search key
     * @return index of the search key, if it is contained in the array;
     *         otherwise, <code>(-(<i>insertion point</i>) - 1)</code>. The
     *         <i>insertion point</i> is defined as the point at which the key
     *         would be inserted into the array: the offset of the first element
     *         in the array greater than the key, or <tt>a.length</tt> if all
     *         elements in the array are less than the specified key.
     */
    private int findPageOffset(int[] array, int key) {
        int low = 0;
        int high = array.length - 1;
        while (low <= high) {
            int mid = (low + high) >> 1;
            int cmp = key - array[mid];
            if (cmp > 0) {
                low = mid + 1;
            } else if (cmp < 0) {
                high = mid - 1;
            } else {
                return mid; // key found
            }
        }
        return -(low + 1); // key not found.
    }

    /**
     * Reads count records from the stream. inserts them into the ring buffer.
     * overwrites existing records.
     * 
     * @return the last record read
     */
    private RecordLine readRecords(int count) {
        RecordLine rec = null;
        while (count > 0) {
            try {
                // Reads always go into the tail's record. A filtered record leaves the tail in
                // place, so the next line overwrites it.
                rec = recordRing.tail.value;
                if (!rec.readLine(currentReader)) {
                    // at end of page continue on the next one, wrapping after the last page
                    loadPage((currentPage + 1) % pageCount);
                    rec.readLine(currentReader);
                }
                // records matched by the filter are not counted, and the next record is read into their place
                if (indexFilter != null && indexFilter.matches(rec.getFirstField(), rec.getRestFields())) {
                    // Filtered records still use up a record number.
                    ++currentRecord;
                    continue;
                }
                rec.recordNumber = ++currentRecord;
                recordRing.removeLast();
                count--;
            } catch (IOException e) {
                throw new WrappedException(e);
            }
        }
        // Returns null when count is 0 or below.
        return rec;
    }

    /**
     * Return the current record number
     */
    public int getCurrentRecord() {
        return currentRecord;
    }

    /**
     * Replace the reader with one starting from page offet.
     */
    private void loadPage(int page) {
        try {
            if (currentReader != null) {
                currentReader.close();
            }
            // Page files are named by their index under baseUrl.
            currentReader = new LineReader(url.openInputStream(baseUrl + page), encoding);
            currentPage = page;
            // Set one below the page's first number, so the next read is numbered
            // pageOffsets[page].
            currentRecord = pageOffsets[page] - 1;
        } catch (IOException e) {
            throw new WrappedException(e);
        }
    }

    /**
     * Try to move the selected item to that matching the supplied string, if
     * found; otherwise move to after it alphabetically.
     */
    public void seekWord(String word) {
        if (word == null) {
            throw new IllegalArgumentException("null");
        }
        // Words that sort after the last index word leave the selection unchanged.
        if (compareWords(word, lastWord) > 0) {
            return;
        }
        int page = findPage(pageFirstWords, word);
        // A miss returns -(insertion point) - 1. A value of -1 means the word comes before the
        // first page, so page 0 is used. Otherwise -page - 2 is the page before the insertion
        // point; for example, insertion point 3 returns -4, which gives page 2.
        if (page < 0) {
            if (page == -1) {
                page = 0;
            } else {
                page = -page - 2;
            }
        }
        loadPage(page);
        // Reads until the first record whose word is not below the search word. The scanned
        // records stay in the ring.
        while (compareWords(readRecords(1).getFirstField(), word) < 0) {
        }
        // Here fewer than bufferSize - 1 records of this page precede the match, so the ring lacks
        // enough earlier records.
        if (currentRecord - pageOffsets[currentPage] < bufferSize - 1) {
            // too close to the start of the page to fill the buffer from here
            seekRecord(currentRecord);
        } else {
            topNode = selectedNode = recordRing.tail.next;
            beforeCount = afterCount = bufferSize - displayCount;
            readRecords(displayCount - 1);
        }
    }

    /**
     * Move to record
     */
    private void seekRecord(int record) {
        try {
            // Starts bufferSize - displayCount records early so that many sit above the top row.
            // With bufferSize 20, displayCount 10 and 100 records, record 5 gives -5, which wraps
            // to 95.
            int i = record - (bufferSize - displayCount);
            if (i < 1) {
                i += recordCount;
            }
            int page = findPageOffset(pageOffsets, i);
            if (page < 0) {
                // Same rule as in seekWord: this picks the page whose first record number is below
                // i.
                page = -page - 2;
            }
            loadPage(page);
            RecordLine.skipLines(currentReader, i - pageOffsets[page]);
            // The reader now stands at record i, so the next read is numbered i.
            currentRecord = i - 1;
            readRecords(bufferSize - displayCount);
            // The selection starts on the top row; equal counts make getSelectedIndex 0.
            topNode = selectedNode = recordRing.tail;
            beforeCount = afterCount = bufferSize - displayCount;
            readRecords(displayCount);
        } catch (IOException e) {
            Log.error("IndexLoader", null, e);
            throw new WrappedException(e);
        }
    }

    /**
     * Move selection up or down as supplied number of rows. positive number =
     * move forward.
     */
    public void move(int steps) {
        if (steps < 0) {
            moveBackward(-steps);
        } else {
            moveForward(steps);
        }
    }

    /**
     * Move selection forward as supplied number of rows
     */
    private void moveForward(int steps) {
        // Moves within the display first; only the remainder scrolls the window.
        int d = Math.min(displayCount - getSelectedIndex() - 1, steps);
        afterCount += d;
        for (int i = 0; i < d; i++) {
            selectedNode = selectedNode.prev;
        }
        if (steps > d) {
            advanceBeyondBuffer(steps - d);
        }
    }

    /**
     * Move selection backward as supplied number of rows
     */
    private void moveBackward(int steps) {
        int d = Math.min(getSelectedIndex(), steps);
        afterCount -= d;
        for (int i = 0; i < d; i++) {
            selectedNode = selectedNode.next;
        }
        if (steps > d) {
            retreatBeyondBuffer(steps - d);
        }
    }

    /**
     * Move selection forward outside the currently visible buffer. this may
     * involve advancing the reader read-ahead stream.
     */
    private void advanceBeyondBuffer(int steps) {
        // d is the number of records needed beyond the buffered read-ahead. With bufferSize 20,
        // displayCount 10, beforeCount 10 and steps 3, d is 3, so 3 records are read and
        // beforeCount stays 10.
        int d = beforeCount + steps + displayCount - bufferSize;
        if (d > 0) {
            readRecords(d);
            d = steps - d;
            beforeCount += d;
            afterCount += d;
        } else {
            beforeCount += steps;
            afterCount += steps;
        }
        // Shifting both nodes by the same amount keeps the selected row fixed.
        for (int i = 0; i < steps; i++) {
            topNode = topNode.prev;
            selectedNode = selectedNode.prev;
        }
    }

    /**
     * Move selection backward outside the currently visible buffer. this may
     * involve recreating the reader.
     */
    private void retreatBeyondBuffer(int steps) {
        // Too few records are buffered above the top row. The window is rebuilt from the reader,
        // then the selected row is restored.
        if (beforeCount < steps) {
            // re-read in whole display from the reader.
            int previousSelected = getSelectedIndex();
            int record = topNode.value.recordNumber - steps;
            // Record numbers wrap from 1 back to recordCount.
            if (record < 1) {
                record += recordCount;
            }
            seekRecord(record);
            afterCount += previousSelected;
            for (int i = 0; i < previousSelected; i++) {
                selectedNode = selectedNode.prev;
            }
        } else {
            // Enough records are buffered above, so only the nodes move.
            beforeCount -= steps;
            afterCount -= steps;
            for (int i = 0; i < steps; i++) {
                topNode = topNode.next;
                selectedNode = selectedNode.next;
            }
        }
    }

    public int getRecordCount() {
        return recordCount;
    }

    /**
     * Fill the supplied array with fields in the visible buffer, in index order
     * 
     * @param items
     *            array to fill; must hold at least the display count
     * @return the selected index
     */
    public int fillVisibleWords(String[] items) {
        RingBuffer.RingNode node = topNode;
        for (int i = 0; i < displayCount; i++) {
            items[i] = node.value.getFirstField();
            // Following prev leads to the next record, as in moveForward.
            node = node.prev;
        }
        return getSelectedIndex();
    }

    /**
     * Return rest of the currently selected record
     */
    public String getSelectedBody() {
        return selectedNode.value.getRestFields();
    }

    /**
     * Return array index of selected record
     */
    public int getSelectedIndex() {
        // A result of zero means the top row.
        return afterCount - beforeCount;
    }

    /**
     * Return first field of the currently selected record
     */
    public String getSelectedWord() {
        return selectedNode.value.getFirstField();
    }

    /**
     * Return number of records in display
     */
    public int getDisplayCount() {
        return displayCount;
    }

    /**
     * Compare two words using the character order and replacement characters
     * loaded from the CHARS file. Characters not in the order are skipped.
     */
    private int compareWords(String s1, String s2) {
        char[] cs1 = s1.toCharArray();
        char[] cs2 = s2.toCharArray();
        int len1 = cs1.length;
        int len2 = cs2.length;
        int i1 = 0;
        int i2 = 0;
        while (i1 < cs1.length && i2 < cs2.length) {
            int index1 = charOrder.indexOf(cs1[i1]);
            // Characters outside the order are mapped through replaceFrom and replaceTo.
            if (index1 < 0) {
                int replaceIndex = replaceFrom.indexOf(cs1[i1]);
                if (replaceIndex > -1) {
                    index1 = charOrder.indexOf(replaceTo.charAt(replaceIndex));
                }
            }
            if (index1 < 0) {
                // Characters that are still unmapped are ignored and shorten the length used at
                // the end. If '-' is in neither the order nor replaceFrom, "ab" and "a-b" compare
                // equal.
                i1++;
                len1--;
                continue;
            }
            // index1 >=0 at this point
            int index2 = charOrder.indexOf(cs2[i2]);
            if (index2 < 0) {
                int replaceIndex = replaceFrom.indexOf(cs2[i2]);
                if (replaceIndex > -1) {
                    index2 = charOrder.indexOf(replaceTo.charAt(replaceIndex));
                }
            }
            if (index2 < 0) {
                i2++;
                len2--;
                continue;
            }
            // index2 >=0 at this point
            if (index1 != index2) {
                return index1 - index2;
            }
            i1++;
            i2++;
        }
        // This is reached when one word runs out, and the adjusted length difference decides.
        return len1 - len2;
    }

}
