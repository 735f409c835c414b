/*
 * Declares one logging method taking a level, an optional throwable, a tag and a message.
 */
package app.logging;

public interface Logger2 {
	public void log(final int level, final Throwable throwable, final String tag, final String message);
}
