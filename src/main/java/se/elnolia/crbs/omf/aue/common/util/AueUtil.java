package se.elnolia.crbs.omf.aue.common.util;

/**
 * Helpers shared by the converter's classes.
 */
public final class AueUtil {

    private AueUtil() {
    }

    /**
     * @param e
     *            the exception
     * @return the exception's class and message, for example "java.lang.ClassNotFoundException: a.B"
     */
    public static String getExceptionMessage(final Exception e) {
        // A null message shows as the text null, for example "java.lang.NullPointerException:
        // null".
        return new StringBuffer().append(e.getClass().getName()).append(": ").append(e.getMessage()).toString();
    }
}
