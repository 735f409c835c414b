/*
 * Holds one AndroidLoggerFactory, created eagerly with the class and reached through
 * getSingleton().getLoggerFactory(), together with that factory class's fully qualified name.
 */
package logging.android;

import org.slf4j.ILoggerFactory;

public class LoggerFactoryHolder {

    /**
     * Public and not final, so any code can reassign it.
     */
    public static String REQUESTED_API_VERSION = "1.6.99";

    private static final LoggerFactoryHolder SINGLETON = new LoggerFactoryHolder();

    private static final String loggerFactoryClassStr = AndroidLoggerFactory.class.getName();

    /**
     * The logger factory.
     */
    private final ILoggerFactory loggerFactory;

    /**
     * Runs during static initialization, before loggerFactoryClassStr is assigned, so reading that
     * field here would see null.
     */
    private LoggerFactoryHolder() {
        loggerFactory = new AndroidLoggerFactory();
    }

    public static LoggerFactoryHolder getSingleton() {
        return SINGLETON;
    }

    public ILoggerFactory getLoggerFactory() {
        return loggerFactory;
    }

    public String getLoggerFactoryClassStr() {
        return loggerFactoryClassStr;
    }
}
