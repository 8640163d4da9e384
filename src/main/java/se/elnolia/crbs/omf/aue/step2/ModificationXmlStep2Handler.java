package se.elnolia.crbs.omf.aue.step2;

import se.elnolia.crbs.omf.aue.step1.ModificationXmlStep1Handler;

/**
 * Modification XML handler of conversion step 2 (after reboot). It parses as step 1 does, and
 * reports the MoActions of layer step2 and those with no layer.
 */
public class ModificationXmlStep2Handler extends ModificationXmlStep1Handler {

  /**
   * Creates the handler of layer step2.
   */
  public ModificationXmlStep2Handler() {
    // Only the layer differs. MoActions with no layer are reported in both steps.
    super("step2");
  }
}
