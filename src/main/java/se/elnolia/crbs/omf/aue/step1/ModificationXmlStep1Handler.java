package se.elnolia.crbs.omf.aue.step1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import se.elnolia.crbs.omf.aue.common.LayerException;
import se.elnolia.crbs.omf.aue.common.xml.AbstractModificationXmlHandler;

/**
 * Modification XML handler of conversion step 1 (before reboot). It reports each Mo with the
 * MoActions of its layer, and those with no layer, to the registered listeners.
 */
public class ModificationXmlStep1Handler extends AbstractModificationXmlHandler {

  private final String layer;

  /** The actions of the current Mo, in document order. */
  private List moActionList = new ArrayList();

  /** True inside a MoAction of another layer, whose Args are skipped. */
  private boolean otherLayer = false;

  /** Depth of the element being read; the root is at depth 0. */
  private int depth = 0;

  /**
   * Creates the handler of layer step1.
   */
  public ModificationXmlStep1Handler() {
    this("step1");
  }

  /**
   * @param layer
   *          the layer whose MoActions are reported
   */
  protected ModificationXmlStep1Handler(final String layer) {
    this.layer = layer;
  }

  @Override
  public void startElement(final String namespaceURI, final String localName,
      final String qName, final Attributes attributes) throws SAXException {
    // The root element carries fromMom and toMom, whatever its name. The depth is tested before it
    // is incremented, so only depth 0 matches.
    if (this.depth++ == 0) {
      this.fromMomInfo = getMomInfo("fromMom", attributes);
      this.toMomInfo = getMomInfo("toMom", attributes);
    } else if ("Mo".equals(qName)) {
      this.moName = getMoName(attributes);
      this.tablePrefix = getTablePrefix(attributes);
      // The listener receives this list itself, so a new list is made for each Mo rather than
      // clearing one that a listener may still hold.
      this.moActionList = new ArrayList();
    } else if ("MoAction".equals(qName)) {
      try {
        this.moActionName = getMoActionName(attributes, this.layer);
        // Reset here, or the flag of a skipped MoAction would carry over to this one.
        this.otherLayer = false;
      } catch (final LayerException le) {
        this.otherLayer = true;
      }
    } else if ("Arg".equals(qName) && !this.otherLayer) {
      final NameValue nameValue = getNameAndValue(attributes);
      // A repeated Arg name keeps the last value.
      this.moActionArgsMap.put(nameValue.name, nameValue.value);
    }
  }

  @Override
  public void endElement(final String namespaceURI, final String localName,
      final String qName) throws SAXException {
    // Decremented for every element, so start and end tags stay balanced.
    this.depth--;
    if ("MoAction".equals(qName)) {
      if (!this.otherLayer) {
        // The args are copied because the shared map is cleared next.
        this.moActionList.add(new MoAction(this.moActionName, new HashMap(
            this.moActionArgsMap)));
      }
      // Cleared at the end of every MoAction, skipped or not, so no Arg leaks into the next
      // action.
      this.moActionArgsMap.clear();
    } else if ("Mo".equals(qName)) {
      // A Mo with no actions in this layer is still reported, with an empty list.
      notifyConversionActionListeners(this.moName, this.moActionList);
    }
  }
}
