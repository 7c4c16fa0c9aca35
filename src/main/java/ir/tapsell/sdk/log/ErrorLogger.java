/*
 * Prints a throwable's stack trace to standard error and ignores null; the tagged overload behaves
 * the same.
 */
package ir.tapsell.sdk.log;

public class ErrorLogger {

	public static void logError(String tag, Throwable ex) {
		if (ex != null)
			ex.printStackTrace();
	}

	public static void logError(Throwable ex) {
		if (ex != null)
			ex.printStackTrace();
	}

}
