/*
 * Adds readLine on top of a character source, which is picked by encoding name when built from a
 * stream; every Reader method forwards to that source.
 */
package app.ui;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * A reader for reading lines of text as strings from another Reader.
 * 
 */
public class LineReader extends Reader {
	private Reader source;

	public LineReader(Reader reader) {
		this.source = reader;
	}

	public LineReader(InputStream is, String enc) {
		// Only these exact spellings select Utf8Reader or EncReader; any other name, null
		// included, falls back to InputStreamReader.
		if ("UTF-8".equals(enc) || "utf-8".equals(enc)) {
			this.source = new Utf8Reader(is);
		} else if ("enc".equals(enc) || "ENC".equals(enc)) {
			this.source = new EncReader(is);
		} else {
			this.source = new InputStreamReader(is);
		}
	}
	
	/**
	 * Drops CR wherever it occurs and ends at LF without including it, so "ab\r\n" gives "ab". At
	 * end of input a partial line is returned, and null only if nothing was buffered.
	 */
	public String readLine() throws IOException {
		StringBuffer buffer = new StringBuffer();
		while (true) {
			int ch = source.read();
			if (ch > -1) {
				if (ch == 13) {
					continue;
				} else if (ch == 10) {
					break;
				} else {
					buffer.append((char) ch);
				}
			} else {
				return buffer.length() > 0 ? buffer.toString() : null;
			}
		}
		return buffer.toString();
	}

	@Override
	public int read() throws IOException {
		return source.read();
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		return source.read(cbuf, off, len);
	}

	@Override
	public void close() throws IOException {
		source.close();
	}

	@Override
	public long skip(long n) throws IOException {
		return source.skip(n);
	}

	@Override
	public boolean ready() throws IOException {
		return source.ready();
	}

	@Override
	public boolean markSupported() {
		return source.markSupported();
	}

	@Override
	public void mark(int readAheadLimit) throws IOException {
		source.mark(readAheadLimit);
	}

	@Override
	public void reset() throws IOException {
		source.reset();
	}

}
