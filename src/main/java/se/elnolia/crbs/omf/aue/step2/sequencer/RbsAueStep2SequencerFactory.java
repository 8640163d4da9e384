package se.elnolia.crbs.omf.aue.step2.sequencer;

import se.elnolia.crbs.omf.aue.common.logging.AbstractLogger;
import se.elnolia.crbs.omf.aue.common.logging.LoggingService;

/**
 * This singleton factory is responsible for providing the instance of
 * {@link RbsAueStep2Sequencer}.
 */
public final class RbsAueStep2SequencerFactory {

  /**
   * Never created here. It stays null until the setter has been called.
   */
  private static RbsAueStep2Sequencer rbsAueStep2Sequencer = null;
  private static final Class THIS_CLASS = RbsAueStep2SequencerFactory.class;
  private static final AbstractLogger logger = LoggingService
      .getLogger(THIS_CLASS.getName());

  /**
   * Don't instantiate me
   */
  private RbsAueStep2SequencerFactory() {
    // Empty on purpose
  }

  /**
   * Get {@link RbsAueStep2Sequencer} instance
   * 
   * @return rbsAueStep2Sequencer instance
   */
  public static RbsAueStep2Sequencer getRbsAueStep2Sequencer() {
    synchronized (THIS_CLASS) {
      // A missing instance is only logged, not created, so callers get null back until the setter
      // has run.
      if (rbsAueStep2Sequencer == null) {
        logger
            .traceError(
                THIS_CLASS,
                "RBS AUE participant was initiated before RBS AUE Framework. "
                    + "Verify the order specified in the UCF!");
      }
    }
    return rbsAueStep2Sequencer;
  }

  /**
   * Set the rbsAueStep2Sequencer instance
   * 
   * @param newRbsAueStep2Sequencer
   *          RbsAueStep2Sequencer value to set
   */
  public static void setRbsAueSte2Sequencer(
      final RbsAueStep2Sequencer newRbsAueStep2Sequencer) {
    // Uses the same lock as the getter, so a get that starts after this returns sees the new
    // value.
    synchronized (THIS_CLASS) {
      rbsAueStep2Sequencer = newRbsAueStep2Sequencer;
    }
  }
}
