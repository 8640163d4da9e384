/*
 * Drives the handlers the two factories return through a real SAX parse of in-memory XML, with a
 * Recorder listener turning each callback into a line of text. The modification tests show which
 * MoActions each step keeps, how listener registration behaves and which malformed input ends the
 * parse. The reset tests show that both steps report the same attributes and that listener or
 * input failures end the parse as SAXException.
 */
package se.elnolia.crbs.omf.aue.common.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import se.elnolia.cello.aueframework.common.AueContext;
import se.elnolia.crbs.omf.aue.common.ConversionActionListener;
import se.elnolia.crbs.omf.aue.common.CrbsAueException;
import se.elnolia.crbs.omf.aue.common.ResetActionListener;

public class XmlHandlerFactoriesTest {

    /**
     * Cell has one action for each case: layer step1, layer step2 and no layer. Sector's only
     * action has layer STEP2 in upper case.
     */
    private static final String MODIFICATIONS = "<Modifications fromMom='NODE_MODEL:B.1' toMom='NODE_MODEL:B.2'>"
            + "<Mo name='Cell' tablePrefix='CELL_'>"
            + "<MoAction name='addAttribute' layer='step1'><Arg name='attribute' value='maxPower'/><Arg name='type' value='long'/></MoAction>"
            + "<MoAction name='removeAttribute' layer='step2'><Arg name='attribute' value='oldPower'/></MoAction>"
            + "<MoAction name='changeType'><Arg name='type' value='Struct'/></MoAction></Mo>"
            + "<Mo name='Sector'><MoAction name='removeMo' layer='STEP2'/></Mo></Modifications>";

    /**
     * Two Mos, so each reset listener expects two calls, the Cell one with two attributes.
     */
    private static final String RESETS = "<Resets><Mo name='Cell'><Attribute name='maxPower' value='0'/>"
            + "<Attribute name='label' value=''/></Mo><Mo name='Sector'><Attribute name='tilt' value='5'/></Mo></Resets>";

    /** Records each call as text, and throws when told to. */
    private static class Recorder implements ConversionActionListener, ResetActionListener {
        final List calls = new ArrayList();

        boolean fail = false;

        public void moConversionActionsCollected(final String moName, final List moActionList) throws CrbsAueException {
            final StringBuffer call = new StringBuffer(moName);
            for (final Iterator iter = moActionList.iterator(); iter.hasNext();) {
                final AbstractModificationXmlHandler.MoAction action = (AbstractModificationXmlHandler.MoAction) iter.next();
                // Args go through a TreeMap so they print sorted by name, which keeps the expected
                // strings independent of the handler's map order.
                call.append(' ').append(action.name).append(new TreeMap(action.args));
            }
            record(call.toString());
        }

        public void moResetAttributesCollected(final Map moAttributeMap, final String moName) throws CrbsAueException {
            record(moName + new TreeMap(moAttributeMap));
        }

        private void record(final String call) throws CrbsAueException {
            // Setting fail makes every later callback throw, which is how the tests make a
            // listener fail.
            if (this.fail) {
                throw new CrbsAueException("listener failed");
            }
            this.calls.add(call);
        }
    }

    private static AueContext context(final boolean beforeReboot) {
        // Same single-attribute context as a command-line run, where true selects the
        // before-reboot step.
        return Collections.singletonMap("BEFORE_REBOOT_KEY", Boolean.valueOf(beforeReboot))::get;
    }

    private static void parse(final ContentHandler handler, final String xml) throws Exception {
        final XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(xml)));
    }

    private static List modify(final boolean beforeReboot, final String xml) throws Exception {
        final Recorder recorder = new Recorder();
        // A new handler for each call, so no listener or parse state carries over between cases.
        final ModificationXmlHandler handler = ModificationXmlHandlerFactory.getModificationXmlHandler(context(beforeReboot));
        handler.addMoConversionActionsCollectedListener(recorder);
        parse(handler, xml);
        return recorder.calls;
    }

    @Test
    public void modificationsReachListenerPerStep() throws Exception {
        // Before reboot, Cell keeps its step1 action and its unlayered one, and Sector is still
        // reported with an empty list. After reboot, STEP2 matches step2, so layer names are
        // compared ignoring case. The type values come back as LONG and struct, so the handler
        // rewrites them rather than passing them through.
        assertEquals(Arrays.asList("Cell addAttribute{attribute=maxPower, type=LONG} changeType{type=struct}", "Sector"),
                modify(true, MODIFICATIONS));
        assertEquals(Arrays.asList("Cell removeAttribute{attribute=oldPower} changeType{type=struct}", "Sector removeMo{}"),
                modify(false, MODIFICATIONS));
    }

    @Test
    public void modificationListenersAreCalledOnceUntilRemovedAndCanStopTheParse() throws Exception {
        final Recorder twice = new Recorder();
        final Recorder removed = new Recorder();
        final ModificationXmlHandler handler = ModificationXmlHandlerFactory.getModificationXmlHandler(context(true));
        // Adding the same listener twice leaves one registration: two Mos give two calls, not
        // four.
        handler.addMoConversionActionsCollectedListener(twice);
        handler.addMoConversionActionsCollectedListener(twice);
        handler.addMoConversionActionsCollectedListener(removed);
        handler.removeMoConversionActionsCollectedListener(removed);
        parse(handler, MODIFICATIONS);
        assertEquals(2, twice.calls.size());
        assertEquals(0, removed.calls.size());

        // The same handler parses a second document. The listener's exception surfaces as a
        // SAXException with the fixed text Conversion failed, not the listener's own message.
        twice.fail = true;
        try {
            parse(handler, MODIFICATIONS);
            fail("parse went on");
        } catch (final SAXException e) {
            assertEquals("Conversion failed", e.getMessage());
        }
    }

    @Test
    public void malformedModificationsStopTheParse() throws Exception {
        final String mom = "fromMom='NODE_MODEL:B.1' toMom='NODE_MODEL:B.2'";
        // The root's name does not matter, since only the element at depth 0 is read for fromMom
        // and toMom, and an empty MoAction name counts as missing. Messages past the root name the
        // Mo, and for an Arg the MoAction, being read.
        final String[][] cases = {
                { "<M " + mom + "><Mo/></M>", "No name attribute found for Mo" },
                { "<M " + mom + "><Mo name='Cell'><MoAction name=''/></Mo></M>", "No name attribute found for MoAction for Mo Cell" },
                { "<M " + mom + "><Mo name='Cell'><MoAction name='a'><Arg name='x'/></MoAction></Mo></M>",
                        "No name and/or value attribute found for Arg in Mo Cell, MoAction a" },
                { "<M toMom='NODE_MODEL:B.2'/>", "No MOM info found" },
                { "<M fromMom='NODE_MODEL' toMom='NODE_MODEL:B.2'/>", "No colon between MOM name and version in NODE_MODEL" },
                { "<M fromMom=':B.1' toMom='NODE_MODEL:B.2'/>", "No MOM name in :B.1" },
                { "<M fromMom='NODE_MODEL:' toMom='NODE_MODEL:B.2'/>", "No MOM version in NODE_MODEL:" } };
        for (int i = 0; i < cases.length; i++) {
            try {
                modify(true, cases[i][0]);
                fail("accepted " + cases[i][0]);
            } catch (final SAXException e) {
                assertEquals(cases[i][1], e.getMessage());
            }
        }
    }

    @Test
    public void resetsReachListenerInBothSteps() throws Exception {
        for (int step = 0; step < 2; step++) {
            final Recorder recorder = new Recorder();
            final ResetXmlHandler handler = ResetXmlHandlerFactory.getResetXmlHandler(context(step == 0));
            handler.addMoResetAttributesCollectedListener(recorder);
            parse(handler, RESETS);
            // Both steps must give the same two calls, and TreeMap order puts label before
            // maxPower.
            assertEquals(Arrays.asList("Cell{label=, maxPower=0}", "Sector{tilt=5}"), recorder.calls);
        }
    }

    @Test
    public void failingResetListenerOrMissingValueStopsTheParse() throws Exception {
        final Recorder recorder = new Recorder();
        final ResetXmlHandler handler = ResetXmlHandlerFactory.getResetXmlHandler(context(true));
        handler.addMoResetAttributesCollectedListener(recorder);
        try {
            // An Attribute with no value is rejected when it is read, before any listener call.
            parse(handler, "<Resets><Mo name='Cell'><Attribute name='label'/></Mo></Resets>");
            fail("attribute without value accepted");
        } catch (final SAXException e) {
            assertEquals("No value attribute found for Attribute in Mo Cell", e.getMessage());
        }
        // The same handler is reused after the failed parse, and only the message's prefix Reset
        // failed due to: is checked.
        recorder.fail = true;
        try {
            parse(handler, RESETS);
            fail("parse went on");
        } catch (final SAXException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Reset failed due to:"));
        }
    }
}
