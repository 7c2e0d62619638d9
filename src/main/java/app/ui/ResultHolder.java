/*
 * Pairs a source object with the exception it produced; only the exception can be read back.
 */
package app.ui;

public class ResultHolder {
	private Object source;
	private Exception exception;
	public ResultHolder(){}
	public ResultHolder(Object source, Exception exception) {
		this.source = source;
		this.exception = exception;
	}
	public Exception getException() {
		return exception;
	}
}
