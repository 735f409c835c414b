/*
 * Turns SLF4J logger names into Android tags of at most 23 characters and hands out one
 * AndroidLogger per tag. getLogger shortens the name with loggerNameToTag, which keeps short names
 * as they are, otherwise abbreviates package segments, and otherwise falls back to getSimpleName.
 * Loggers are cached in a concurrent map keyed by tag, so two names that shorten to the same tag
 * share one logger.
 */
package logging.android;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

class AndroidLoggerFactory implements ILoggerFactory {

    private final ConcurrentMap<String, Logger> loggerMap;

    AndroidLoggerFactory() {
        loggerMap = new ConcurrentHashMap<String, Logger>();
    }

    /**
     * Callers must pass a tag longer than 23 characters; a shorter tag taking the else branch
     * would give a negative substring index. The else branch keeps the last 22 characters behind a
     * '*', 23 in all; for example, a 30-character name with no dot loses its first 8 characters.
     */
    private static String getSimpleName(String tag) {
        final int classNameMaxLenth = 23;
        final String abbr = "*";
        int pathLength = tag.length();
        int lastDot = tag.lastIndexOf('.');
        if (lastDot != -1 && pathLength - lastDot - 1 <= classNameMaxLenth) {
            tag = tag.substring(lastDot + 1);
        } else {
            tag = abbr + tag.substring(pathLength - classNameMaxLenth + abbr.length());
        }
        return tag;
    }

    // Shortens a logger name to a tag of at most 23 characters.
    static String loggerNameToTag(String name) {
        if (name == null) {
            return "null";
        }

        int length = name.length();

        if (length <= 23) {
            return name;
        }

        // Each package segment is cut to its first char, followed by '*' when it was longer.
        int lastDotIndex = 0, currentDotIndex = 0;
        String useThis = null;

        StringBuilder saved = new StringBuilder(26);
        int i = 0;

        // For org.example.services.Handler (28 characters), the loop builds o*.e*.s*. and leaves
        // lastDotIndex at Handler. Since 9 + 7 = 16 fits, the result is o*.e*.s*.Handler.
        while ((i = name.indexOf('.', lastDotIndex)) != -1) {
            // compute the size of the snippets from the previous dot to the current
            // dot.
            int currentPackageSize = i - lastDotIndex;
            saved.append(name.charAt(lastDotIndex));
            if (currentPackageSize > 1) {
                saved.append('*');
            }
            saved.append('.');
            lastDotIndex = i + 1;
            currentDotIndex++;

            // Once the prefix alone is over 23, no suffix can fit, so the count is zeroed to force
            // the fallback below.
            if (saved.length() > 23) {
                currentDotIndex = 0;
                break;
            }
        }

        // A zero count means the name had no dot or the prefix overflowed. For
        // com.example.payments.sdk.PaymentService, c*.e*.p*.s*. (12) plus PaymentService (14) is
        // 26, so getSimpleName returns PaymentService.
        if (currentDotIndex != 0 && saved.length() + length - lastDotIndex <= 23) {
            saved.append(name, lastDotIndex, length);
            useThis = saved.toString();
        } else {
            return getSimpleName(name);
        }
        return useThis;
    }

    @Override
    public Logger getLogger(String name) {
        final String tag = loggerNameToTag(name);
        Logger logger = loggerMap.get(tag);
        if (logger == null) {
            logger = new AndroidLogger(tag);
            // Two threads may both miss and build a logger. putIfAbsent keeps whichever was stored
            // first, and both callers return it.
            Logger censorLogger = loggerMap.putIfAbsent(tag, logger);
            logger = (censorLogger == null) ? logger : censorLogger;
        }
        return logger;
    }
}
