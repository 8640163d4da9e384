package se.elnolia.crbs.omf.aue.common.xml;

import java.text.ParseException;

/**
 * The name and version of a MOM, written NAME:VERSION, for example NODE_MODEL:B.1.20.
 */
public final class MomInfo {

    private final String name;

    private final String version;

    private MomInfo(final String name, final String version) {
        this.name = name;
        this.version = version;
    }

    /**
     * Reads a MOM's name and version.
     * 
     * @param momInfoString
     *            the text NAME:VERSION
     * @return the MOM's name and version
     * @throws ParseException
     *             when the text is missing, has no colon, or has an empty name or version
     */
    public static MomInfo getMomInfo(final String momInfoString) throws ParseException {
        if (momInfoString == null) {
            throw new ParseException("No MOM info found", 0);
        }
        // Only the first colon splits, so "A:B:C" gives name A and version B:C.
        final int colon = momInfoString.indexOf(':');
        // An empty string also fails here, with no colon.
        if (colon < 0) {
            throw new ParseException(new StringBuffer().append("No colon between MOM name and version in ").append(
                    momInfoString).toString(), 0);
        }
        if (colon == 0) {
            throw new ParseException(new StringBuffer().append("No MOM name in ").append(momInfoString).toString(), 0);
        }
        if (colon == momInfoString.length() - 1) {
            // The offset points just past the colon, where the version should start.
            throw new ParseException(new StringBuffer().append("No MOM version in ").append(momInfoString).toString(), colon + 1);
        }
        return new MomInfo(momInfoString.substring(0, colon), momInfoString.substring(colon + 1));
    }

    /**
     * @return the text NAME:VERSION
     */
    public String toString() {
        return new StringBuffer().append(this.name).append(':').append(this.version).toString();
    }
}
