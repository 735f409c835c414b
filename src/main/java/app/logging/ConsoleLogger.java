/*
 * Prints log entries to standard output, ignoring the level, then any throwable's stack trace.
 */
package app.logging;

public class ConsoleLogger implements Logger2 {

	@Override
	public void log(final int level, final Throwable throwable, final String tag, final String message) {
		System.out.println(String.format("%s: %s", tag, message));
		if (null != throwable) {
			throwable.printStackTrace();
		}
	}

}
