package se.elnolia.crbs.omf.aue.common.xml;

import se.elnolia.cello.aueframework.common.AueContext;
import se.elnolia.crbs.omf.aue.common.util.AueUtil;

public final class ResetXmlHandlerFactory {

    private ResetXmlHandlerFactory() {
    }

    /**
     * Method that returns a reset XML handler instance according to the conversion step.
     * 
     * @param context
     *            the AUE context
     * @return reset XML handler for the current conversion step
     * @throws IllegalArgumentException
     */
    public static ResetXmlHandler getResetXmlHandler(final AueContext context) {
        // A missing or non-Boolean attribute fails here, outside the try block, with an unchecked
        // exception.
        final boolean isBeforeReboot = ((Boolean) context.getAttribute("BEFORE_REBOOT_KEY")).booleanValue();
        ResetXmlHandler handler;
        String className;

        if (isBeforeReboot) {
            // STEP1
            className = "se.elnolia.crbs.omf.aue.step1.ResetXmlStep1Handler";
        } else {
            // STEP2
            className = "se.elnolia.crbs.omf.aue.step2.ResetXmlStep2Handler";
        }

        try {
            // Reflection keeps the step-specific handlers out of the common package. Unlike the
            // modification factory, no context is passed to the created handler.
            handler = (ResetXmlHandler) Class.forName(className).newInstance();
        } catch (final Exception e) {
            throw new IllegalArgumentException(new StringBuffer().append(className).append(" could not be instantiated. ")
                    .append(AueUtil.getExceptionMessage(e)).toString());
        }
        return handler;
    }

}
