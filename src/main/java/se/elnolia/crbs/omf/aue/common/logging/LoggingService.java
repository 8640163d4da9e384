package se.elnolia.crbs.omf.aue.common.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Gives the converter's loggers, written on java.util.logging: entry and return at FINER, errors
 * at SEVERE.
 */
public final class LoggingService {

    private LoggingService() {
    }

    /**
     * @param name
     *            the logger's name, usually a class name
     * @return a logger of that name
     */
    public static AbstractLogger getLogger(final String name) {
        // Each call makes a new wrapper, but Logger.getLogger returns the same logger for the same
        // name, so levels and handlers are shared.
        return new JdkLogger(Logger.getLogger(name));
    }

    /**
     * An AbstractLogger that writes to a java.util.logging logger.
     */
    private static final class JdkLogger extends AbstractLogger {
        private final Logger logger;

        JdkLogger(final Logger logger) {
            this.logger = logger;
        }

        public void traceEnter(final Class clazz, final String text) {
            // entering and exiting log at FINER, so nothing appears unless the logger and its
            // handlers admit FINER.
            this.logger.entering(clazz.getName(), text);
        }

        public void traceReturn(final Class clazz, final String text) {
            this.logger.exiting(clazz.getName(), text);
        }

        public void traceError(final Class clazz, final String text) {
            // logp takes the class as given rather than inferring the caller, which would be
            // JdkLogger.
            this.logger.logp(Level.SEVERE, clazz.getName(), null, text);
        }
    }
}
