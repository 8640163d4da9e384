package se.elnolia.crbs.omf.aue.step2;

import se.elnolia.crbs.omf.aue.step1.ResetXmlStep1Handler;

/**
 * Reset XML handler of conversion step 2, which resets the same way as step 1.
 */
public class ResetXmlStep2Handler extends ResetXmlStep1Handler {
}
