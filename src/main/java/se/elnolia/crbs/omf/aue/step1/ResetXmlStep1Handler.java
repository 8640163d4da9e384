/*
 * Collects Attribute name/value pairs into the inherited map while inside a Mo. When the Mo
 * closes, it hands the listeners a copy and empties the map for the next Mo. A listener's
 * CrbsAueException is rethrown as SAXException with its message, which ends the parse.
 */
package se.elnolia.crbs.omf.aue.step1;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import se.elnolia.crbs.omf.aue.common.CrbsAueException;
import se.elnolia.crbs.omf.aue.common.xml.AbstractResetXmlHandler;

/**
 * Reset XML handler of conversion step 1. It reports each Mo's Attributes to the registered
 * listeners.
 */
public class ResetXmlStep1Handler extends AbstractResetXmlHandler {

  @Override
  public void startElement(final String namespaceURI, final String localName,
      final String qName, final Attributes attributes) throws SAXException {
    if ("Mo".equals(qName)) {
      this.moName = getMoName(attributes);
    } else if ("Attribute".equals(qName)) {
      final NameValue nameValue = getNameAndValue(attributes);
      this.moAttributeMap.put(nameValue.name, nameValue.value);
    }
  }

  @Override
  public void endElement(final String namespaceURI, final String localName,
      final String qName) throws SAXException {
    if ("Mo".equals(qName)) {
      try {
        // A copy is passed so that the clear below cannot empty a map that a listener keeps.
        notifyResetAttributeListeners(new HashMap(this.moAttributeMap));
      } catch (final CrbsAueException ae) {
        // Stop the parse
        throw new SAXException(ae.getMessage());
      }
      this.moAttributeMap.clear();
    }
  }
}
