package se.elnolia.crbs.omf.aue.common;

/**
 * Thrown when an MO action belongs to another layer (conversion step) than the one asked for.
 */
public class LayerException extends Exception {

    /**
     * @param message
     *            the layer asked for and the one found
     */
    public LayerException(final String message) {
        // ModificationXmlStep1Handler catches this to skip a MoAction and its Args, not to fail.
        super(message);
    }
}
