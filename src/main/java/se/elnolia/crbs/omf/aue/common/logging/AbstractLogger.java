package se.elnolia.crbs.omf.aue.common.logging;

/**
 * Trace logger of the converter. Instances come from {@link LoggingService}.
 */
public abstract class AbstractLogger {

    /**
     * Traces the entry of a method.
     * 
     * @param clazz
     *            the class that traces
     * @param text
     *            the method and its arguments
     */
    public abstract void traceEnter(Class clazz, String text);

    /**
     * Traces the return of a method.
     * 
     * @param clazz
     *            the class that traces
     * @param text
     *            the method and its result
     */
    public abstract void traceReturn(Class clazz, String text);

    /**
     * Traces an error.
     * 
     * @param clazz
     *            the class that traces
     * @param text
     *            what went wrong
     */
    public abstract void traceError(Class clazz, String text);
}
