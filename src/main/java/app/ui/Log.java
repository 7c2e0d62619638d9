package app.ui;

/**
 * Prints log messages and stack traces to the console.
 */
public class Log {

	/** Prints the message, if any, and the stack trace of the throwable, if any */
	public static void log(String source, int logLevel, String message,
			Throwable thr) {
		if (message != null) {
			System.out.println("message: " + message);
		}
		if (thr != null) {
			thr.printStackTrace();
		}
	}

	public static void error(String source, String message, Throwable thr) {
		log(source, 2, message, thr);
	}

	public static void warn(String source, String message) {
		log(source, 1, message, null);
	}

	public static void info(String source, String message) {
		log(source, 0, message, null);
	}
}
