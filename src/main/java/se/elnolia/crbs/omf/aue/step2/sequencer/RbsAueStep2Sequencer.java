package se.elnolia.crbs.omf.aue.step2.sequencer;

/**
 * The sequencer of step 2, which the framework hands in through
 * {@link RbsAueStep2SequencerFactory}.
 */
public interface RbsAueStep2Sequencer {
}
