/*
 * Sends SLF4J logging calls to android.util.Log, using the logger's name as the Android tag. Plain
 * messages, with or without a Throwable, go through log, while {} templates go through
 * formatAndLog. Both first ask Log.isLoggable about the tag and level and return early when it is
 * off, so disabled levels cost no formatting. Both end in logInternal, which writes one
 * Log.println entry. Marker overloads come from MarkerIgnoringBase, which drops the marker.
 */
package logging.android;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

class AndroidLogger extends MarkerIgnoringBase {

    /**
     * Stores the tag in the name field inherited from SLF4J's base class. AndroidLoggerFactory
     * passes a tag already shortened to at most 23 characters, and every call below uses it as the
     * Log tag.
     */
    AndroidLogger(String name) {
        this.name = name;
    }

    /**
     * Checks the level before formatting. MessageFormatter fills each {} in order. When the last
     * argument is a Throwable that no placeholder uses, it comes back separately: format "failed
     * {}" with args "x" and an exception gives the message "failed x" plus that exception's stack
     * trace.
     */
    private void formatAndLog(int priority, String format, Object... argArray) {
        if (!isLoggable(priority)) {
            return;
        } else {
            FormattingTuple formattingTuple = MessageFormatter.arrayFormat(format, argArray);
            logInternal(priority, formattingTuple.getMessage(), formattingTuple.getThrowable());
        }
    }

    /**
     * Every level check, including all the is*Enabled answers, is decided by Log.isLoggable for
     * this tag.
     */
    private boolean isLoggable(int priority) {
        return android.util.Log.isLoggable(name, priority);
    }

    /**
     * Applies the same level gate as formatAndLog but passes msg on untouched, so any braces in it
     * print literally.
     */
    private void log(int priority, String message, Throwable throwable) {
        if (!isLoggable(priority)) {
            return;
        } else {
            logInternal(priority, message, throwable);
        }
    }

    /**
     * Does no level check of its own, because both callers have already passed isLoggable. A
     * Throwable's stack trace is appended after a newline, so the text and the trace land in a
     * single entry.
     */
    private void logInternal(int priority, String msg, Throwable tr) {
        String useMsg = msg;

        if (tr != null) {
            useMsg += "\n" + android.util.Log.getStackTraceString(tr);
        }

        android.util.Log.println(priority, name, useMsg);
    }

    @Override
    public void debug(String msg) {
        log(android.util.Log.DEBUG, msg, null);
    }

    @Override
    public void error(String msg) {
        log(android.util.Log.ERROR, msg, null);
    }

    @Override
    public void info(String msg) {
        log(android.util.Log.INFO, msg, null);
    }

    @Override
    public void warn(String msg) {
        log(android.util.Log.WARN, msg, null);
    }

    @Override
    public void error(String msg, Throwable t) {
        log(android.util.Log.ERROR, msg, t);
    }

    @Override
    public void warn(String format, Object arg) {
        formatAndLog(android.util.Log.WARN, format, arg);
    }

    @Override
    public void warn(String format, Object arg1, Object arg2) {
        formatAndLog(android.util.Log.WARN, format, arg1, arg2);
    }

    @Override
    public void warn(String format, Object... argArray) {
        formatAndLog(android.util.Log.WARN, format, argArray);
    }

    @Override
    public void warn(String msg, Throwable t) {
        log(android.util.Log.WARN, msg, t);
    }

    @Override
    public boolean isWarnEnabled() {
        return isLoggable(android.util.Log.WARN);
    }

    @Override
    public boolean isTraceEnabled() {
        // SLF4J's trace level maps to VERBOSE in this check and in every trace method below.
        return isLoggable(android.util.Log.VERBOSE);
    }

    @Override
    public void trace(String msg) {
        log(android.util.Log.VERBOSE, msg, null);
    }

    @Override
    public void trace(String format, Object arg) {
        formatAndLog(android.util.Log.VERBOSE, format, arg);
    }

    @Override
    public void trace(String format, Object arg1, Object arg2) {
        formatAndLog(android.util.Log.VERBOSE, format, arg1, arg2);
    }

    @Override
    public void trace(String format, Object... argArray) {
        formatAndLog(android.util.Log.VERBOSE, format, argArray);
    }

    @Override
    public void trace(String msg, Throwable t) {
        log(android.util.Log.VERBOSE, msg, t);
    }

    @Override
    public boolean isDebugEnabled() {
        return isLoggable(android.util.Log.DEBUG);
    }

    @Override
    public void debug(String format, Object arg) {
        formatAndLog(android.util.Log.DEBUG, format, arg);
    }

    @Override
    public void debug(String format, Object arg1, Object arg2) {
        formatAndLog(android.util.Log.DEBUG, format, arg1, arg2);
    }

    @Override
    public void debug(String format, Object... argArray) {
        formatAndLog(android.util.Log.DEBUG, format, argArray);
    }

    @Override
    public void debug(String msg, Throwable t) {
        log(android.util.Log.DEBUG, msg, t);
    }

    @Override
    public boolean isInfoEnabled() {
        return isLoggable(android.util.Log.INFO);
    }

    @Override
    public void info(String format, Object arg) {
        formatAndLog(android.util.Log.INFO, format, arg);
    }

    @Override
    public void info(String format, Object arg1, Object arg2) {
        formatAndLog(android.util.Log.INFO, format, arg1, arg2);
    }

    @Override
    public void info(String format, Object... argArray) {
        formatAndLog(android.util.Log.INFO, format, argArray);
    }

    @Override
    public void info(String msg, Throwable t) {
        log(android.util.Log.INFO, msg, t);
    }

    @Override
    public boolean isErrorEnabled() {
        return isLoggable(android.util.Log.ERROR);
    }

    @Override
    public void error(String format, Object arg) {
        formatAndLog(android.util.Log.ERROR, format, arg);
    }

    @Override
    public void error(String format, Object arg1, Object arg2) {
        formatAndLog(android.util.Log.ERROR, format, arg1, arg2);
    }

    @Override
    public void error(String format, Object... argArray) {
        formatAndLog(android.util.Log.ERROR, format, argArray);
    }
}
