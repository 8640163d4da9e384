package se.elnolia.crbs.omf.aue.common.xml;

import org.xml.sax.ContentHandler;

import se.elnolia.crbs.omf.aue.common.ResetActionListener;

/**
 * SAX handler of reset XML data, which reports each MO's reset attributes to its listeners.
 * Instances come from {@link ResetXmlHandlerFactory}.
 */
public interface ResetXmlHandler extends ContentHandler {

    /**
     * Register MO reset attributes collected listeners
     * 
     * @param listener
     *            the listener to be registered
     */
    void addMoResetAttributesCollectedListener(ResetActionListener listener);

    /**
     * Unregister MO reset attributes collected listeners
     * 
     * @param listener
     *            the listener to be unregistered
     */
    void removeMoResetAttributesCollectedListener(ResetActionListener listener);
}
