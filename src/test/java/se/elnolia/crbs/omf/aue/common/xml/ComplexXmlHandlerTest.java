/*
 * Checks the text ComplexXmlHandler encodes: a complex element holding the type tree, with strct
 * for struct and seq for array, followed by a data element with the values comma-separated.
 */
package se.elnolia.crbs.omf.aue.common.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.xml.sax.SAXException;

public class ComplexXmlHandlerTest {

    @Test
    public void structOfAttrsGivesItsTypeAndEscapedData() throws Exception {
        // Values go into data in document order, and the comma inside x,y is escaped as \, so it
        // is not read as a separator.
        final String xml = "<struct name=\"s\"><attr name=\"a\" type=\"long\" value=\"1\"/>"
                + "<attr name=\"b\" type=\"string\" value=\"x,y\"/></struct>";
        assertEquals("<complex>\n<strct name=\"s\">\n<attr name=\"a\" type=\"long\"/>\n<attr name=\"b\" type=\"string\"/>\n"
                + "</strct>\n<data>1,x\\,y</data>\n</complex>", new ComplexXmlHandler(xml).getEncodedXmlData());
    }

    @Test
    public void arrayOfStructsGivesCountFirstAndTypeOnce() throws Exception {
        final String struct = "<struct name=\"s\"><attr name=\"a\" type=\"long\" value=\"%s\"/>"
                + "<attr name=\"b\" type=\"string\" value=\"%s\"/></struct>";
        // Each array's values are prefixed by its element count: two structs give 2, then 1,x and
        // 2,y, while the struct's attributes appear once in the type.
        final String xml = "<array name=\"arr\">" + String.format(struct, "1", "x") + String.format(struct, "2", "y") + "</array>";
        assertEquals("<complex>\n<seq name=\"arr\" type=\"strct\">\n<attr name=\"a\" type=\"long\"/>\n"
                + "<attr name=\"b\" type=\"string\"/>\n</seq>\n<data>2,1,x,2,y</data>\n</complex>",
                new ComplexXmlHandler(xml).getEncodedXmlData());
    }

    @Test
    public void ampersandInNestedValueIsEscapedOnce() throws Exception {
        // The parser turns the attribute into R&D <, and the output escapes it back exactly once,
        // not as &amp;amp;.
        final String xml = "<array name=\"arr\"><struct name=\"s\"><attr name=\"a\" type=\"string\" value=\"R&amp;D &lt;\"/>"
                + "</struct></array>";
        assertEquals("<complex>\n<seq name=\"arr\" type=\"strct\">\n<attr name=\"a\" type=\"string\"/>\n</seq>\n"
                + "<data>1,R&amp;D &lt;</data>\n</complex>", new ComplexXmlHandler(xml).getEncodedXmlData());
    }

    @Test
    public void laterEmptyInnerArrayAddsNoSecondType() throws Exception {
        // Outer o holds two inner arrays, so data is 2 for o, then 1 and its value 1 for the first
        // i, then 0 for the empty second i, whose type is not declared again.
        final String xml = "<array name=\"o\"><array name=\"i\"><attr type=\"long\" value=\"1\"/></array><array name=\"i\"/></array>";
        assertEquals("<complex>\n<seq name=\"o\" type=\"seq\">\n<seq name=\"i\" type=\"long\"/>\n</seq>\n<data>2,1,1,0</data>\n"
                + "</complex>", new ComplexXmlHandler(xml).getEncodedXmlData());
    }

    @Test
    public void externalDtdIsNotLoaded() throws Exception {
        // Passes only if the parser never fetches missing.dtd.
        final String xml = "<!DOCTYPE struct SYSTEM \"missing.dtd\"><struct name=\"s\"><attr name=\"a\" type=\"long\" value=\"1\"/></struct>";
        assertEquals("<complex>\n<strct name=\"s\">\n<attr name=\"a\" type=\"long\"/>\n</strct>\n<data>1</data>\n</complex>",
                new ComplexXmlHandler(xml).getEncodedXmlData());
    }

    @Test
    public void complexInputIsRejected() throws Exception {
        try {
            // Input that is already in the encoded form fails in the constructor with the
            // ALREADY_COMPLEX message.
            new ComplexXmlHandler("<complex><data>1</data></complex>");
            fail("complex input accepted");
        } catch (final SAXException e) {
            assertEquals(ComplexXmlHandler.ALREADY_COMPLEX, e.getMessage());
        }
    }
}
