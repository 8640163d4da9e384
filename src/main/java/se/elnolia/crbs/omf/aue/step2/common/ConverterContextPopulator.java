package se.elnolia.crbs.omf.aue.step2.common;

/**
 * Populates the converter context of step 2. Instances come from
 * {@link ConverterContextPopulatorFactory}.
 */
public interface ConverterContextPopulator {
}
