package se.elnolia.crbs.omf.aue.common.xml;

import se.elnolia.cello.aueframework.common.AueContext;
import se.elnolia.crbs.omf.aue.common.util.AueUtil;

public final class ModificationXmlHandlerFactory {

    private ModificationXmlHandlerFactory() {
    }

    /**
     * Method that returns a modification XML handler instance according to the conversion step.
     * 
     * @param context
     *            the AUE context
     * @return modification XML handler for the current conversion step
     * @throws IllegalArgumentException
     */
    public static ModificationXmlHandler getModificationXmlHandler(final AueContext context) {
        // The context must hold a Boolean under this key. If it is missing, unboxing throws a
        // NullPointerException before the try block.
        final boolean isBeforeReboot = ((Boolean) context.getAttribute("BEFORE_REBOOT_KEY")).booleanValue();
        ModificationXmlHandler handler;
        String className;

        if (isBeforeReboot) {
            // STEP1
            className = "se.elnolia.crbs.omf.aue.step1.ModificationXmlStep1Handler";
        } else {
            // STEP2
            className = "se.elnolia.crbs.omf.aue.step2.ModificationXmlStep2Handler";
        }

        try {
            // The class is loaded by name, so this shared package has no compile-time dependency
            // on the step packages. Any load, instantiation or cast failure becomes an
            // IllegalArgumentException.
            handler = (ModificationXmlHandler) Class.forName(className).newInstance();
            // The context is injected right after construction, so the returned handler is ready
            // to use.
            handler.setConverterContext(context);
        } catch (final Exception e) {
            throw new IllegalArgumentException(new StringBuffer().append(className).append(" could not be instantiated. ")
                    .append(AueUtil.getExceptionMessage(e)).toString());
        }
        return handler;
    }

}
