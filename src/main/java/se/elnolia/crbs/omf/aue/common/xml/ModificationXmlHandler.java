package se.elnolia.crbs.omf.aue.common.xml;

import org.xml.sax.ContentHandler;

import se.elnolia.cello.aueframework.common.AueContext;
import se.elnolia.crbs.omf.aue.common.ConversionActionListener;

/**
 * SAX handler of modification XML data, which reports each MO's conversion actions to its
 * listeners. Instances come from {@link ModificationXmlHandlerFactory}.
 */
public interface ModificationXmlHandler extends ContentHandler {

    /**
     * Register MO conversion actions collected listeners
     * 
     * @param listener
     *            the listener to be registered
     */
    void addMoConversionActionsCollectedListener(ConversionActionListener listener);

    /**
     * Unregister MO conversion actions collected listeners
     * 
     * @param listener
     *            the listener to be unregistered
     */
    void removeMoConversionActionsCollectedListener(ConversionActionListener listener);

    /**
     * Method called to update the AUE context
     * 
     * @param context
     *            the AUE context
     */
    void setConverterContext(AueContext context);
}
