package app.ui;

import java.io.IOException;
import java.io.Reader;

/**
 * One line of a word list, read as a record: the first field ends at the first
 * tab, and the rest of the line holds the other fields.
 */
public class RecordLine {
	int recordNumber;

	private boolean firstFieldCached;
	private int size; // data length
	private char[] buffer; // data

	/**
	 * Holds the index within the buffer where the first tab character was encountered,
	 * separating the first field from the rest of the fields of the row, which can be
	 * retrieved with a call to getRestFields(). It is -1 if no tab character is encountered.
	 */
	private int tabIndex = -1;

	private String firstField = new String();

	public RecordLine(int bufferSize) {
		buffer = new char[bufferSize];
	}

	public static void skipLines(Reader in, int num) throws IOException {
		if( num <= 0 ) return;

		int line = 0;

		for( ; ; ) {
			int c = in.read();
			switch(c) {
				case -1:
					return;
				case '\n':
					if( ++line == num ) return;
				default:
			}
		}
	}


	public synchronized boolean readLine(Reader in) throws IOException {
		boolean doIt;
		boolean retVal = false;

		char[] buf = this.buffer;
		int index = 0;

		tabIndex = -1;
		firstFieldCached = false;

		for( doIt = true; doIt; ) {
			int c = in.read();
			switch(c) {
				case -1:
					if( index > 0 ) retVal = true;
					doIt = false;
					break;
				case '\n':
					retVal = true;
					doIt = false;
					break;
				case '\t':
					if( tabIndex == -1 ) tabIndex = index;
					// no break!
				default:
					if( index == buf.length ) {
						char[] tmp = new char[index<<1];
						System.arraycopy(buf, 0, tmp, 0, index);
						this.buffer = tmp;
						buf = this.buffer;
					}

					buf[index++] = (char)c;
			}
		}

		this.size = index;
		return retVal;
	}

	public synchronized String getFirstField() {
		if( !this.firstFieldCached ) {
			this.firstField = new String( this.buffer, 0, this.tabIndex < 0 ? this.size : this.tabIndex );
			this.firstFieldCached = true;
		}
		return this.firstField;
	}

	public synchronized String getRestFields() {
		return new String(this.buffer, this.tabIndex + 1, this.size - this.tabIndex - 1);
	}
}
