/*
 * Converts nested attr, array, struct and moref XML into one complex element, which holds a type
 * description followed by a flat, comma-separated data list. All the work happens during the SAX
 * parse started by the constructor. startElement keeps a stack of Element entries indexed by
 * nesting level and writes type tags into typeBuffer, and each attr value is escaped and added to
 * its parent entry. endElement drains each finished element's data into its parent, or into
 * dataBuffer at the root, and builds the final string when the root closes. Entries under an array
 * stay on the stack and are reused by later items, and their isFirstSibling flag limits type
 * output to the first item.
 */
package se.elnolia.crbs.omf.aue.common.xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * ComplexXmlHandler is used to convert XML containing complex types (attr, array, struct and moref elements) into the complex format: a
 * &lt;complex&gt; element holding the type description (seq, strct, moref and attr elements) followed by a &lt;data&gt; element with the
 * comma separated values.
 * 
 * Commas within values are escaped with a backslash and the data of each array is preceded by its number of entries.
 *
 */
public class ComplexXmlHandler extends DefaultHandler {

    /**
     * The message of the SAXException thrown when the input already has a complex root element; a
     * caller can compare the exception message with this constant.
     */
    public static final String ALREADY_COMPLEX = "attributeAlreadyComplex";

    private final static String MOREF = "moref";

    private final static String ARRAY = "array";

    private final static String STRUCT = "struct";

    private final static String VALUE = "value";

    private final static String TYPE = "type";

    private final static String NAME = "name";

    private final static String ATTR = "attr";

    private final static String COMPLEX = "complex";

    private final static String STRCT = "strct";

    private final static String SEQ = "seq";

    private final static String DATA = "data";

    /**
     * Stays "" until the root element closes.
     */
    private String convertedXmlData = "";

    /**
     * Data of the top-level element, with each value followed by a comma. The last comma is
     * removed when the root closes.
     */
    private StringBuffer dataBuffer = null;

    private StringBuffer typeBuffer = null;

    /**
     * Current nesting depth. It rises for every element, attr included, but an attr has no stack
     * entry, so while an attr is open the level is one above the top of the stack.
     */
    private int level = 0;

    /**
     * True right after a start tag and false after an end tag, so an attr sees true only when it
     * is the first child since its parent opened. This limits the seq, strct and moref type output
     * to the first attr of a parent.
     */
    private boolean newLevel = true;

    /**
     * Stack of Element entries in which index i is the element open at level i.
     */
    private final ArrayList elementList;

    /**
     * ComplexXmlHandler takes an xmlString as parameter. The given xml string will be parsed and complex data will be converted.
     * 
     * @param xmlDataToConvert
     * @throws SAXException
     * @throws IOException
     */
    public ComplexXmlHandler(final String xmlDataToConvert) throws SAXException, IOException {
        // Uses the Xerces SAX parser implementation, which must be in the class path
        this.dataBuffer = new StringBuffer();
        this.typeBuffer = new StringBuffer();
        this.elementList = new ArrayList();
        // Requires Xerces by class name; creation fails with a SAXException if it is absent.
        // External general and parameter entities and the external DTD are turned off before
        // parsing, and the security manager limits entity expansion.
        final XMLReader parser = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        parser.setProperty("http://apache.org/xml/properties/security-manager", new org.apache.xerces.util.SecurityManager());
        parser.setContentHandler(this);
        final InputSource inputSource = new InputSource(new StringReader(xmlDataToConvert));
        // Parsing happens inside the constructor, so the result is ready when construction
        // returns, and a rejected document surfaces as a SAXException from the constructor.
        parser.parse(inputSource);
    }

    /**
     * Gets the encoded XML data after sax parsing is done.
     * 
     * @return
     */
    public String getEncodedXmlData() {
        return this.convertedXmlData;
    }

    @Override
    public void startElement(final String namespaceURI, final String localName, final String qName, final Attributes attributes)
            throws SAXException {

        final String attrType = attributes.getValue(ComplexXmlHandler.TYPE);
        final String attrValue = attributes.getValue(ComplexXmlHandler.VALUE);
        String attrName = attributes.getValue(ComplexXmlHandler.NAME);

        if (ComplexXmlHandler.ATTR.equals(qName)) {

            handleAttr(attrName, attrType, attrValue);

        } else if (ComplexXmlHandler.ARRAY.equals(qName)) {

            // An existing entry at this level is an earlier item array of the same parent array.
            // It is reused with its flag already false, so its type is not written again.
            if (getElement(this.level) == null) {
                // If no name is set on array then the default name seq is used.
                attrName = (attrName == null) ? ComplexXmlHandler.SEQ : attrName;
                final Element array = new Element(attrName, ComplexXmlHandler.ARRAY);

                if (hasParent()) {
                    final Element parent = getElement(this.level - 1);
                    // Copies the parent's flag, so an array created after the parent has finished
                    // its first item writes no type.
                    array.setIsFirstSibling(parent.isFirstSibling());

                    // Add Sequence if it is the first array.
                    if (elementIsArray(this.level - 1) && array.isFirstSibling()) {
                        // Example: for an array "o" whose items are unnamed arrays, the first item
                        // writes <seq name="o" type="seq">, and endElement later closes it with
                        // </seq>.
                        this.typeBuffer.append("\n<").append(ComplexXmlHandler.SEQ).append(" name=\"").append(parent.getName())
                                .append("\" type=\"").append(ComplexXmlHandler.SEQ).append("\">");
                    } else if (elementIsStruct(this.level - 1) && this.newLevel && parent.getName() != ComplexXmlHandler.STRUCT) {
                        this.typeBuffer.append("\n<").append(ComplexXmlHandler.STRCT).append(" name=\"").append(parent.getName())
                                .append("\">");
                    }
                }
                this.elementList.add(array);
            }
        } else if (ComplexXmlHandler.STRUCT.equals(qName) || ComplexXmlHandler.MOREF.equals(qName)) {
            // If no name is set then the element type will be set as name, struct or moref.
            attrName = (attrName == null) ? qName : attrName;

            // Same reuse rule as for arrays: a later item under an array finds its entry already
            // on the stack.
            if (getElement(this.level) == null) {

                this.elementList.add(new Element(attrName, qName));

                // May be null at the root; hasParent is checked first in the condition below.
                final Element parent = getElement(this.level - 1);
                // Add strct if it is the first struct or if it's first instance of a struct
                if (hasParent() && parent.isFirstSibling()) {
                    if (elementIsArray(this.level - 1)) {
                        this.typeBuffer.append("\n<").append(ComplexXmlHandler.SEQ).append(" name=\"").append(parent.getName())
                                .append("\" type=\"").append(ComplexXmlHandler.STRUCT.equals(qName) ? "strct\">" : "moref\"/>");
                    } else {
                        // A struct nested directly in a struct that is not itself an array item
                        // opens a strct tag for the parent when it is the parent's first child.
                        if (elementIsStruct(this.level - 1) && !elementIsArray(this.level - 2) && this.newLevel) {
                            this.typeBuffer.append("\n<").append(ComplexXmlHandler.STRCT).append(" name=\"").append(
                                    parent.getName()).append("\">");
                        }
                        this.typeBuffer.append("\n<").append(qName).append(" name=\"").append(attrName).append("\"/>");
                    }
                }
            }
        } else if (ComplexXmlHandler.COMPLEX.equals(qName)) {
            throw new SAXException(ComplexXmlHandler.ALREADY_COMPLEX);
        } else {
            throw new SAXException("Unknown element type. Only attr, array, struct and moref allowed.");
        }
        // Every start tag, attr included, raises the level and marks the next child as a first
        // child.
        this.level++;
        this.newLevel = true;
    }

    @Override
    public void endElement(final String namespaceURI, final String localName, final String qName) throws SAXException {

        this.level--;
        this.newLevel = false;

        if (ComplexXmlHandler.ARRAY.equals(qName)) {
            final Element array = getElement(this.level);
            // A nested array or struct inside this array means an opening seq tag was written, so
            // it is closed here. A first array that never received items gets an empty type, e.g.
            // <seq name="a" type=""/>.
            if ((elementIsStruct(this.level + 1) || elementIsArray(this.level + 1)) && array.isFirstSibling()) {
                this.typeBuffer.append("\n</").append(ComplexXmlHandler.SEQ).append(">");
            } else if (array.isFirstSibling() && array.getDataSize() < 1) {
                // An empty sequence gets an empty type
                this.typeBuffer.append("\n<").append(ComplexXmlHandler.SEQ).append(" name=\"").append(array.getName()).append(
                        "\" type=\"\"/>");
            }

            if (hasParent()) {
                final Element parent = getElement(this.level - 1);
                // getData drains the child's values, with the item-count prefix for an array, into
                // one entry of the parent. The child is then marked not first, so reusing it skips
                // the type output.
                parent.addData(array.getData());
                array.setIsFirstSibling(false);
            } else {
                this.dataBuffer.append(array.getData());
            }
        } else if (ComplexXmlHandler.STRUCT.equals(qName) || ComplexXmlHandler.MOREF.equals(qName)) {
            final Element element = getElement(this.level);
            if (hasParent()) {
                final Element parent = getElement(this.level - 1);
                parent.addData(element.getData());
                element.setIsFirstSibling(false);
            } else {
                this.dataBuffer.append(element.getData());
                // Only a top-level struct closes its strct tag here.
                if (elementIsStruct(this.level) && element.isFirstSibling()) {
                    this.typeBuffer.append("\n</").append(ComplexXmlHandler.STRCT).append('>');
                }
            }
        }

        // Outside arrays, the stack entries at this level and above are discarded, so a later
        // sibling builds fresh entries and writes its types again. Under an array they are kept
        // for reuse.
        if (!elementIsArray(this.level - 1)) {
            removeElementsAboveIndex(this.level);
        }

        // Example: <array name="a"> holding attrs of type long with values 1 and 2 leaves
        // dataBuffer "2,1,2," and typeBuffer with the tag <seq name="a" type="long"/>. The result
        // is <complex>, that seq tag, <data>2,1,2</data> and </complex>, each on its own line.
        if (this.level == 0) {
            String data = "";
            if (this.dataBuffer.length() > 0) {
                // Drops the final separator comma; with no data at all the data element stays
                // empty.
                data = this.dataBuffer.substring(0, this.dataBuffer.length() - 1);
            }
            this.convertedXmlData = new StringBuffer().append("<").append(ComplexXmlHandler.COMPLEX).append(">").append(
                    this.typeBuffer.toString()).append("\n").append("<").append(ComplexXmlHandler.DATA).append(">").append(
                    data).append("</").append(ComplexXmlHandler.DATA).append(">\n").append("</").append(
                    ComplexXmlHandler.COMPLEX).append(">").toString();
        }
    }

    /**
     * A missing name falls back to the type, so an attr of type "long" with no name is described
     * as name "long". The value goes into the stack entry at level-1. When newLevel is true, an
     * attr under a first array item supplies the seq item type. For a first top-level struct or
     * moref it opens the strct tag or writes the moref tag.
     */
    private void handleAttr(String attrName, final String attrType, final String attrValue) {

        // If no name is set then the attribute type will be set as name, e.g long.
        attrName = (attrName == null) ? attrType : attrName;
        addData(attrValue);

        if (this.newLevel) {
            if (elementIsArray(this.level - 1)) {
                final Element parent = getElement(this.level - 1);
                if (parent.isFirstSibling()) {
                    this.typeBuffer.append("\n<").append(ComplexXmlHandler.SEQ).append(" name=\"").append(parent.getName())
                            .append("\" type=\"").append(attrType).append("\"/>");
                }
            } else {
                final Element parent = getElement(this.level - 1);
                // Type description of a top-level struct or moref parent
                if (parent.isFirstSibling && this.level <= 1) {
                    if (elementIsStruct(this.level - 1)) {
                        this.typeBuffer.append("\n<").append(ComplexXmlHandler.STRCT).append(" name=\"").append(parent.getName())
                                .append("\">");
                    } else {
                        this.typeBuffer.append("\n<").append(ComplexXmlHandler.MOREF).append(" name=\"").append(parent.getName())
                                .append("\"/>");
                    }
                }
            }
        }

        // Every attr of a first-instance struct adds its own attr type tag, not only the first
        // one.
        if (elementIsStruct(this.level - 1)) {
            final Element parent = getElement(this.level - 1);
            if (parent.isFirstSibling()) {
                this.typeBuffer.append("\n<").append(ComplexXmlHandler.ATTR).append(" name=\"").append(attrName).append(
                        "\" type=\"").append(attrType).append("\"/>");
            }
        }
    }

    private void addData(final String dataString) {
        // Escapes ampersands once here, as items are escaped again on their way up, and commas so
        // they cannot be mistaken for separators, so "a,b" becomes "a\,b". Every value then ends
        // with a separator comma.
        final String escapedData = replaceAll(replaceAll(dataString, "&", "&amp;"), ",", "\\,");
        final Element parent = getElement(this.level - 1);
        parent.addData(new StringBuffer().append(escapedData).append(",").toString());
    }

    private boolean elementIsStruct(final int index) {
        return elementIsType(ComplexXmlHandler.STRUCT, index);
    }

    private boolean elementIsArray(final int index) {
        return elementIsType(ComplexXmlHandler.ARRAY, index);
    }

    private boolean elementIsType(final String type, final int index) {
        boolean isType = false;
        final Element element = getElement(index);
        if (element != null && type.equals(element.getType())) {
            isType = true;
        }
        return isType;
    }

    private boolean hasParent() {
        return null != getElement(this.level - 1);
    }

    /**
     * Returns null for any index outside the stack, including -1 at the root; hasParent and
     * elementIsType read null as absent.
     */
    private Element getElement(final int index) {
        Element element = null;
        if (this.elementList.size() - 1 >= index && index >= 0) {
            element = (Element) this.elementList.get(index);
        }
        return element;
    }

    /**
     * Pops from the top until only indexes below index remain. An index outside the stack leaves
     * the list alone.
     */
    private void removeElementsAboveIndex(final int index) {
        if (this.elementList.size() - 1 >= index && index >= 0) {
            while (this.elementList.size() - 1 >= index) {
                this.elementList.remove(this.elementList.size() - 1);
            }
        }

    }

    /**
     * Literal, non-regex replacement that scans from left to right. Inserted text is not scanned
     * again, so replacing "&" with "&amp;" in "a&b" gives "a&amp;b" exactly once.
     */
    private String replaceAll(final String inputString, final String findWhat, final String replaceTo) {
        int start = 0;
        int idx;
        final StringBuffer sb = new StringBuffer();
        do {
            idx = inputString.indexOf(findWhat, start);
            if (idx != -1) {
                sb.append(inputString.substring(start, idx)).append(replaceTo);
                start = idx + findWhat.length();
            }
        } while (idx != -1);
        sb.append(inputString.substring(start, inputString.length()));
        return sb.toString();
    }

    /**
     * One open array, struct or moref: its name, its type, and the data strings collected from its
     * children.
     */
    private class Element {
        private final String name;

        private final String type;

        private final ArrayList data;

        private boolean isFirstSibling = true;

        public Element(final String elementName, final String elementType) {
            this.name = elementName;
            this.type = elementType;
            this.data = new ArrayList();
        }

        public String getName() {
            return this.name;
        }

        public String getType() {
            return this.type;
        }

        public void setIsFirstSibling(final boolean isFirst) {
            this.isFirstSibling = isFirst;
        }

        public boolean isFirstSibling() {
            return this.isFirstSibling;
        }

        public void addData(final String dataString) {
            this.data.add(replaceString(dataString));
        }

        /**
         * An array prefixes its item count, so items "1," and "2," give "2,1,2,"; a struct or
         * moref just joins its items. The list is cleared afterwards, so each call drains the
         * element and a reused entry starts empty for the next sibling.
         */
        public String getData() {
            String dataString = "";
            // Add data size
            if (this.type == ComplexXmlHandler.ARRAY) {
                dataString = new StringBuffer().append(this.data.size()).append(",").toString();
            }

            for (int i = 0; i < this.data.size(); i++) {
                dataString = new StringBuffer().append(dataString).append(this.data.get(i)).toString();
            }

            this.data.clear();
            return dataString;
        }

        public int getDataSize() {
            return this.data.size();
        }

        /**
         * Runs each time a string enters an element, so it is applied again at every level on the
         * way up. Repeating it changes nothing, because the replacement texts contain no <, > or
         * quote.
         */
        private String replaceString(final String inString) {
            String outString = inString;
            outString = replaceAll(outString, "<", "&lt;");
            outString = replaceAll(outString, ">", "&gt;");
            outString = replaceAll(outString, "\"", "&quot;");
            return outString;
        }
    }
}
