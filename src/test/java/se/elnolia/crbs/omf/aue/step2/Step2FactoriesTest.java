/*
 * Checks the static state of the two step 2 factories. The populator factory keeps one instance
 * until it is set to null, and the sequencer factory returns whatever was last set, null at first.
 */
package se.elnolia.crbs.omf.aue.step2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import se.elnolia.crbs.omf.aue.step2.common.ConverterContextPopulator;
import se.elnolia.crbs.omf.aue.step2.common.ConverterContextPopulatorFactory;
import se.elnolia.crbs.omf.aue.step2.sequencer.RbsAueStep2Sequencer;
import se.elnolia.crbs.omf.aue.step2.sequencer.RbsAueStep2SequencerFactory;

public class Step2FactoriesTest {

  @Test
  public void populatorIsOneInstanceUntilSetToNull() {
    final ConverterContextPopulator populator = ConverterContextPopulatorFactory.getConverterContextPopulator();
    assertNotNull(populator);
    assertSame(populator, ConverterContextPopulatorFactory.getConverterContextPopulator());
    // Setting null clears the kept instance, so the next get builds a new one.
    ConverterContextPopulatorFactory.setConverterContestPopulator(null);
    final ConverterContextPopulator fresh = ConverterContextPopulatorFactory.getConverterContextPopulator();
    assertNotNull(fresh);
    assertNotSame(populator, fresh);
  }

  @Test
  public void sequencerIsNullUntilSet() {
    // Assumes no earlier test left a sequencer set, and the finally block restores null so later
    // tests start from the same state.
    assertNull(RbsAueStep2SequencerFactory.getRbsAueStep2Sequencer());
    final RbsAueStep2Sequencer sequencer = new RbsAueStep2Sequencer() {
    };
    RbsAueStep2SequencerFactory.setRbsAueSte2Sequencer(sequencer);
    try {
      assertSame(sequencer, RbsAueStep2SequencerFactory.getRbsAueStep2Sequencer());
    } finally {
      RbsAueStep2SequencerFactory.setRbsAueSte2Sequencer(null);
    }
  }
}
