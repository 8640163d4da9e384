package se.elnolia.crbs.omf.aue.common;

import java.util.List;

/**
 * Listener for the conversion actions collected from the modification XML.
 */
public interface ConversionActionListener {

    /**
     * Called once for each MO with the actions of the current conversion step.
     * 
     * @param moName
     *            the MO's name
     * @param moActionList
     *            the MO's actions, in document order
     * @throws CrbsAueException
     *             when the conversion fails; it stops the parse
     */
    void moConversionActionsCollected(String moName, List moActionList) throws CrbsAueException;
}
