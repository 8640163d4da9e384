package se.elnolia.crbs.omf.aue.step2.common;

/**
 * The default {@link ConverterContextPopulator}, which the factory creates.
 */
public class ConverterContextPopulatorImpl implements ConverterContextPopulator {
}
