/*
 * Base SAX handler for modification XML; subclasses extend it with their own element callbacks. It
 * holds the parse state that subclasses fill in: the MO name, table prefix, from and to MOM info,
 * current action name and argument map. Its helpers read required attributes from an element and
 * throw SAXException when one is missing, which stops the parse. The actions collected for an MO
 * are passed to the registered ConversionActionListener objects. A CrbsAueException from any
 * listener becomes a SAXException, so the parse ends. The AUE context is handed in through
 * setConverterContext before parsing.
 */
package se.elnolia.crbs.omf.aue.common.xml;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import se.elnolia.cello.aueframework.common.AueContext;
import se.elnolia.crbs.omf.aue.common.ConversionActionListener;
import se.elnolia.crbs.omf.aue.common.CrbsAueException;
import se.elnolia.crbs.omf.aue.common.LayerException;
import se.elnolia.crbs.omf.aue.common.logging.AbstractLogger;
import se.elnolia.crbs.omf.aue.common.logging.LoggingService;

/**
 * This is the base class for handling modification XML data.
 * 
 */
public class AbstractModificationXmlHandler extends DefaultHandler implements ModificationXmlHandler {

    private final static Class THIS_CLASS = AbstractModificationXmlHandler.class;

    /**
     * One static logger is shared by every instance, and all the trace enter and return calls in
     * the helpers go through it.
     */
    private static AbstractLogger logger = LoggingService.getLogger(THIS_CLASS.getName());

    /**
     * The error messages of getMoActionName and getNameAndValue read this field, so subclasses set
     * it before calling them. It is null until then.
     */
    protected String moName;

    protected String tablePrefix = "";

    protected MomInfo fromMomInfo;

    protected MomInfo toMomInfo;

    /**
     * Starts empty and is included in the error message of getNameAndValue.
     */
    protected String moActionName = "";

    /**
     * Raw map of argument names to values. It is final, so the same map object serves the whole
     * life of the handler.
     */
    protected final Map moActionArgsMap = new HashMap();

    /**
     * Listeners are kept in registration order, and notifyConversionActionListeners calls them in
     * that order.
     */
    private final List conversionActionListenerList = new ArrayList();

    protected AueContext aueContext;

    /**
     * Register MO conversion actions collected listeners
     * 
     * @param listener
     *            the listener to be registered
     */
    public void addMoConversionActionsCollectedListener(final ConversionActionListener listener) {
        // contains compares by equals, so registering the same listener twice leaves one entry,
        // and that listener is notified once per MO.
        if (conversionActionListenerList.contains(listener) == false) {
            conversionActionListenerList.add(listener);
        }
    }

    /**
     * Unregister MO conversion actions collected listeners
     * 
     * @param listener
     *            the listener to be unregistered
     */
    public void removeMoConversionActionsCollectedListener(final ConversionActionListener listener) {
        logger.traceEnter(THIS_CLASS, "removeMoConversionActionsCollectedListener()");
        if (listener != null) {
            // List.remove drops only the first equal entry, which is enough because the add method
            // keeps at most one. A null argument is ignored.
            conversionActionListenerList.remove(listener);
        }
        logger.traceReturn(THIS_CLASS, "removeMoConversionActionsCollectedListener()");
    }

    /**
     * Method called to update the AUE context
     * 
     * @param context
     *            the AUE context
     */
    public void setConverterContext(final AueContext context) {
        // The context is only stored here; subclasses read it through the aueContext field.
        // ModificationXmlHandlerFactory calls this right after it creates the handler.
        this.aueContext = context;
    }

    /**
     * Passes the MO name and its action list to each listener in turn. A CrbsAueException from one
     * listener skips the remaining listeners. It becomes a SAXException whose message is only the
     * fixed text "Conversion failed", and that exception aborts the SAX parse. Unchecked
     * exceptions are not caught here.
     */
    protected void notifyConversionActionListeners(final String localMoName, final List moActionList) throws SAXException {
        logger.traceEnter(THIS_CLASS, new StringBuffer().append("notifyConversionActionListeners(").append(localMoName).append(
                ", ").append(moActionList).append(")").toString());
        try {
            final Iterator iter = this.conversionActionListenerList.iterator();
            ConversionActionListener listener = null;
            // Go through the list of conversion action listeners
            while (iter.hasNext()) {
                listener = (ConversionActionListener) iter.next();
                listener.moConversionActionsCollected(localMoName, moActionList);
            }

        } catch (CrbsAueException ae) {
            // Throw a SAXException in order to stop the parsing because there is a problem at the conversion
            throw new SAXException("Conversion failed");
        }

        logger.traceReturn(THIS_CLASS, new StringBuffer().append("notifyConversionActionListeners(").append(localMoName).append(
                ", ").append(moActionList).append(")").toString());
    }

    /**
     * Reads the attribute named attrName and parses it with MomInfo.getMomInfo. A ParseException
     * becomes a SAXException with the same message, so the parse stops.
     */
    protected MomInfo getMomInfo(final String attrName, final Attributes attributes) throws SAXException {
        logger.traceEnter(THIS_CLASS, new StringBuffer().append("getMomInfo(").append(attrName).append(" ...)").toString());
        MomInfo momInfo;
        try {
            momInfo = MomInfo.getMomInfo(attributes.getValue(attrName));
            logger.traceReturn(THIS_CLASS, new StringBuffer().append("getMomInfo(").append(attrName).append(", ").append(momInfo)
                    .append(")").toString());
        } catch (ParseException pe) {
            throw new SAXException(pe.getMessage());
        }
        return momInfo;
    }

    /**
     * Searches and found layer and name, if any. Expects that layer fits parameter requiredLayer Return the name if The correct parameters found, otherwise throws an exception
     * 
     * @param attributes
     * @param requiredLayer
     * @return
     * @throws SAXException
     * @throws LayerException
     */
    protected String getMoActionName(final Attributes attributes, final String requiredLayer) throws SAXException, LayerException {
        logger.traceEnter(THIS_CLASS, new StringBuffer().append("getMoActionName(").append(requiredLayer).append(")").toString());
        String localMoActionName = null;
        // The layer check ignores case, and a missing layer attribute counts as a match. With
        // requiredLayer "x", layer "X" or no layer both go on to read the name, while layer "y"
        // gives a LayerException. A matching element must have a non-empty name, or a SAXException
        // naming the current moName is thrown. The caller can therefore tell a wrong layer apart
        // from a malformed element.
        final String layer = attributes.getValue("layer");
        if ((layer == null) || (requiredLayer.equalsIgnoreCase(layer))) {
            localMoActionName = attributes.getValue("name");
            if ((localMoActionName == null) || (localMoActionName.length() <= 0)) {
                throw new SAXException(new StringBuffer().append("No name attribute found for MoAction for Mo ").append(
                        this.moName).toString());
            }
            logger.traceReturn(THIS_CLASS, new StringBuffer().append("getMoActionName(").append(localMoActionName).append(", ")
                    .append(requiredLayer).append(")").toString());
            return localMoActionName;
        }
        throw new LayerException(new StringBuffer().append("Wrong layer. Asking for: ").append(requiredLayer).append(
                ", but found: ").append(layer).toString());
    }

    protected String getMoName(final Attributes attributes) throws SAXException {
        logger.traceEnter(THIS_CLASS, new StringBuffer().append("getMoName(attributes.length=").append(attributes.getLength())
                .append(")").toString());
        // The name attribute must be present and non-empty; otherwise a SAXException stops the
        // parse.
        String localMoName = attributes.getValue("name");
        if ((localMoName == null) || (localMoName.length() <= 0)) {
            throw new SAXException("No name attribute found for Mo");
        }
        logger.traceReturn(THIS_CLASS, new StringBuffer().append("getMoName(").append(localMoName).append(")").toString());
        return localMoName;
    }

    protected String getTablePrefix(final Attributes attributes) {
        logger.traceEnter(THIS_CLASS, new StringBuffer().append("getTablePrefix(attributes.length=").append(attributes.getLength())
                .append(")").toString());
        // Never returns null. A missing or empty tablePrefix attribute, or any exception while
        // reading it, gives "".
        String localTablePrefix = "";
        try {
            localTablePrefix = attributes.getValue("tablePrefix");
            if ((localTablePrefix == null) || (localTablePrefix.length() <= 0)) {
                localTablePrefix = "";
            }
        } catch (Exception e) {
            localTablePrefix = "";
        }
        logger.traceReturn(THIS_CLASS, new StringBuffer().append("getTablePrefix(").append(localTablePrefix).append(")")
                .toString());
        return localTablePrefix;
    }

    protected NameValue getNameAndValue(final Attributes attributes) throws SAXException {
        logger.traceEnter(THIS_CLASS, new StringBuffer().append("getNameAndValue(attributes.length=").append(
                attributes.getLength()).append(")").toString());
        // The name must be present and non-empty. The value may be empty as long as the attribute
        // exists: name="x" value="" is accepted, while an element with no value attribute fails.
        String name = attributes.getValue("name");
        String value = attributes.getValue("value");
        if ((name == null) || (name.length() <= 0) || (value == null)) {
            throw new SAXException(new StringBuffer().append("No name and/or value attribute found for Arg in Mo ").append(moName).append(
                    ", MoAction ").append(this.moActionName).toString());
        }
        NameValue nameValue = new NameValue(name, value);
        logger.traceReturn(THIS_CLASS, new StringBuffer().append("getNameAndValue(").append(nameValue).append(")").toString());
        return nameValue;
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
            // For an argument named "type" in any case, the value is normalised. The complex kinds
            // array, moref and struct become lower case, and every other type becomes upper case
            // in the default locale, so "Struct" gives "struct" and "long" gives "LONG". Values of
            // other arguments are kept unchanged. The value must be non-null here, which
            // getNameAndValue ensures.
            if ("type".equalsIgnoreCase(name) == true) {
                if (("array".equalsIgnoreCase(value) == false) && ("moref".equalsIgnoreCase(value) == false)
                        && ("struct".equalsIgnoreCase(value) == false)) {
                    this.value = value.toUpperCase(Locale.getDefault());
                } else {
                    this.value = value.toLowerCase(Locale.getDefault());
                }
            } else {
                this.value = value;
            }
        }

        /**
         * @return String representation of class
         */
        public String toString() {
            return new StringBuffer().append("Name: ").append(name).append(", Value: ").append(value).toString();
        }

    }

    /**
     * class representing an MO action with its arguments.
     */
    public class MoAction {
        public final String name;

        /**
         * The map passed in is stored itself, not copied, so later changes made through the
         * caller's reference show in this action.
         */
        public final Map args;

        /**
         * Constructor for MoAction.
         * 
         * @param name
         * @param args
         *            argument name to value
         */
        public MoAction(final String name, final Map args) {
            this.name = name;
            this.args = args;
        }

        /**
         * @return String representation of class
         */
        public String toString() {
            return new StringBuffer().append("Name: ").append(name).append(", Args: ").append(args).toString();
        }
    }
}
