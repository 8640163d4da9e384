package se.elnolia.crbs.omf.aue.step2.common;

/**
 * This singleton factory is responsible for providing the instance of
 * {@link ConverterContextPopulator}.
 */
public final class ConverterContextPopulatorFactory {

  /**
   * Created lazily on the first get. The setter can replace it, even with null, and the next get
   * then builds a fresh default.
   */
  private static ConverterContextPopulator converterContextPopulator = null;
  private static final Class THIS_CLASS = ConverterContextPopulatorFactory.class;

  /**
   * Don't instantiate me
   */
  private ConverterContextPopulatorFactory() {
    // Empty on purpose
  }

  /**
   * Get {@link ConverterContextPopulator} instance
   * 
   * @return converterPopulator instance
   */
  public static ConverterContextPopulator getConverterContextPopulator() {
    // Locking on the class object makes the null check and the creation one step, so concurrent
    // first calls create only one instance.
    synchronized (THIS_CLASS) {
      if (converterContextPopulator == null) {
        converterContextPopulator = new ConverterContextPopulatorImpl();
      }
    }
    return converterContextPopulator;
  }

  /**
   * Set the converterPopulator instance
   * 
   * @param newConverterContextPopulator
   *          converterPopulator value to set
   */
  public static void setConverterContestPopulator(
      final ConverterContextPopulator newConverterContextPopulator) {
    synchronized (THIS_CLASS) {
      converterContextPopulator = newConverterContextPopulator;
    }
  }
}
