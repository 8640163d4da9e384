/*
 * Command-line driver: it builds a one-attribute context, lets the factories pick the modification
 * and reset handlers for it, and hangs printing listeners on both. It then parses the two files
 * and prints the third file converted by ComplexXmlHandler. Listeners print each Mo as it closes,
 * in document order, and any failure ends the run with exit status 1.
 */
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

import se.elnolia.cello.aueframework.common.AueContext;
import se.elnolia.crbs.omf.aue.common.ConversionActionListener;
import se.elnolia.crbs.omf.aue.common.ResetActionListener;
import se.elnolia.crbs.omf.aue.common.util.AueUtil;
import se.elnolia.crbs.omf.aue.common.xml.ComplexXmlHandler;
import se.elnolia.crbs.omf.aue.common.xml.ModificationXmlHandler;
import se.elnolia.crbs.omf.aue.common.xml.ModificationXmlHandlerFactory;
import se.elnolia.crbs.omf.aue.common.xml.ResetXmlHandler;
import se.elnolia.crbs.omf.aue.common.xml.ResetXmlHandlerFactory;

/**
 * Does the upgrade framework's part: parses a modification and a reset file for the step that
 * BEFORE_REBOOT_KEY selects, printing what the listeners get, and prints a complex-typed file
 * converted.
 */
public final class ConverterExample {

    private ConverterExample() {
    }

    /**
     * @param args
     *            true or false (before reboot), the modification file, the reset file and the
     *            complex-typed file
     */
    public static void main(final String[] args) {
        // Missing arguments also land in this catch, as ArrayIndexOutOfBoundsException, and are
        // printed like any other failure.
        try {
            // AueContext has a single method, so a map's get serves as it: getAttribute returns
            // the Boolean for BEFORE_REBOOT_KEY and null for any other name. Boolean.valueOf gives
            // TRUE only for "true" in any case, so a typo gives FALSE.
            final AueContext context = Collections.singletonMap("BEFORE_REBOOT_KEY", Boolean.valueOf(args[0]))::get;
            final ModificationXmlHandler modificationHandler = ModificationXmlHandlerFactory.getModificationXmlHandler(context);
            modificationHandler.addMoConversionActionsCollectedListener(new ConversionActionListener() {
                public void moConversionActionsCollected(final String moName, final List moActionList) {
                    System.out.println(new StringBuffer().append("Mo ").append(moName).append(": ").append(moActionList));
                }
            });
            final ResetXmlHandler resetHandler = ResetXmlHandlerFactory.getResetXmlHandler(context);
            resetHandler.addMoResetAttributesCollectedListener(new ResetActionListener() {
                public void moResetAttributesCollected(final Map moAttributeMap, final String moName) {
                    System.out.println(new StringBuffer().append("Reset ").append(moName).append(": ").append(moAttributeMap));
                }
            });
            // The modification file goes first, and if it throws, the reset file and the complex
            // file are never read.
            parse(modificationHandler, args[1]);
            parse(resetHandler, args[2]);
            // The whole file is read into memory as UTF-8 because ComplexXmlHandler takes the XML
            // as a string.
            final String complexXml = new String(Files.readAllBytes(Paths.get(args[3])), StandardCharsets.UTF_8);
            System.out.println(new ComplexXmlHandler(complexXml).getEncodedXmlData());
        } catch (final Exception e) {
            System.err.println(AueUtil.getExceptionMessage(e));
            System.exit(1);
        }
    }

    /**
     * A new reader is built for each call. SAXParserFactory is not namespace-aware by default, so
     * handlers find element names in qName, and a relative file name resolves against the working
     * directory.
     */
    private static void parse(final ContentHandler handler, final String fileName) throws Exception {
        final XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        reader.parse(new File(fileName).toURI().toString());
    }
}
