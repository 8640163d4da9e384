package se.elnolia.crbs.omf.aue.common;

import java.util.Map;

/**
 * Listener for the reset attributes collected from the reset XML.
 */
public interface ResetActionListener {

    /**
     * Called once for each MO with its attributes to reset.
     * 
     * @param moAttributeMap
     *            attribute name to reset value
     * @param moName
     *            the MO's name
     * @throws CrbsAueException
     *             when the reset fails; it stops the parse
     */
    void moResetAttributesCollected(Map moAttributeMap, String moName) throws CrbsAueException;
}
