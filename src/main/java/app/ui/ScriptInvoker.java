package app.ui;

/**
 * Invokes named operations with string parameters.
 */

public interface ScriptInvoker {
	/**
	 * Invokes the operation with the given name and parameters.
	 */
	public Object invoke(String name, String[] parameters)
			throws WrappedException;
}
