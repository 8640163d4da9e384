/*
 * Base SAX handler for reset XML; subclasses extend it with their element callbacks. It keeps the
 * current MO name and a map of that MO's attributes, and checks the name and value attributes of
 * elements. The collected map and the MO name are handed to each registered ResetActionListener.
 * Unlike the modification handler, a listener failure comes out as a CrbsAueException rather than
 * a SAXException, and no values are normalised.
 */
package se.elnolia.crbs.omf.aue.common.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import se.elnolia.crbs.omf.aue.common.CrbsAueException;
import se.elnolia.crbs.omf.aue.common.ResetActionListener;

public class AbstractResetXmlHandler extends DefaultHandler implements ResetXmlHandler {

    /**
     * Starts as "". Every listener receives it and the error messages include it, so subclasses
     * set it when an MO starts.
     */
    protected String moName = "";

    protected final Map moAttributeMap = new HashMap();

    private final List resetAttributeListenerList = new ArrayList();

    /**
     * Register MO reset attributes collected listeners
     * 
     * @param listener
     *            the listener to be registered
     */
    public void addMoResetAttributesCollectedListener(final ResetActionListener listener) {
        // contains compares by equals, so a listener added twice is kept once and called once per
        // notification.
        if (this.resetAttributeListenerList.contains(listener) == false) {
            this.resetAttributeListenerList.add(listener);
        }
    }

    /**
     * Unregister MO reset attributes collected listeners
     * 
     * @param listener
     *            the listener to be unregistered
     */
    public void removeMoResetAttributesCollectedListener(final ResetActionListener listener) {
        if (listener != null) {
            this.resetAttributeListenerList.remove(listener);
        }
    }

    /**
     * Calls the listeners in registration order with the given map and the moName field, which is
     * not a parameter. The first CrbsAueException stops the loop. It is rethrown as a new
     * CrbsAueException whose message holds the original exception's toString text.
     */
    protected void notifyResetAttributeListeners(final Map localMoAttributeMap) throws CrbsAueException {
        try {
            final Iterator iter = this.resetAttributeListenerList.iterator();
            ResetActionListener listener = null;
            // Go through the list of reset attributes listeners
            while (iter.hasNext()) {
                listener = (ResetActionListener) iter.next();
                listener.moResetAttributesCollected(localMoAttributeMap, this.moName);
            }
        } catch (CrbsAueException ae) {
            // Rethrow with the reason of the reset failure
            throw new CrbsAueException(new StringBuffer().append("Reset failed due to: ").append(ae).toString());
        }
    }

    protected String getMoName(final Attributes attributes) throws SAXException {
        final String localMoName = attributes.getValue("name");
        if (localMoName != null && localMoName.length() > 0) {
            return localMoName;
        }
        throw new SAXException("No name attribute found for Mo");
    }

    /**
     * The name must be non-empty and the value present; an empty value is allowed. The name is
     * checked first, so an element lacking both attributes reports the missing name.
     */
    protected NameValue getNameAndValue(final Attributes attributes) throws SAXException {
        final String name = attributes.getValue("name");
        String value;
        if (name != null && name.length() > 0) {
            value = attributes.getValue("value");
            if (value == null) {
                throw new SAXException(new StringBuffer().append("No value attribute found for Attribute in Mo ").append(
                        this.moName).toString());
            }
        } else {
            throw new SAXException(new StringBuffer().append("No name attribute found for Attribute in Mo ").append(this.moName)
                    .toString());
        }
        final NameValue nameValueObject = new NameValue(name, value);

        return nameValueObject;
    }

    /**
     * class representing name value pairs.
     */
    public class NameValue {
        public final String name;

        public final String value;

        /**
         * Constructor for NameValue.
         * 
         * @param name
         * @param value
         */
        public NameValue(final String name, final String value) {
            this.name = name;
            // Stored exactly as given, with no change of case for type values.
            this.value = value;
        }
    }
}
