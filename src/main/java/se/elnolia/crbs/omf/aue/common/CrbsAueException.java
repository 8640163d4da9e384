package se.elnolia.crbs.omf.aue.common;

/**
 * Thrown when a conversion or reset step of the upgrade fails.
 */
public class CrbsAueException extends Exception {

    /**
     * @param message
     *            what failed
     */
    public CrbsAueException(final String message) {
        // ResetXmlStep1Handler passes only this message on, in the SAXException that stops the
        // parse.
        super(message);
    }
}
