package unnamed;

/**
 * Triggered when an ad impression has been received.
 */
public interface AdImpressionListener {
  /**
   * Takes no arguments, so the callee gets no details about the impression.
   */
  void onAdImpression();
}
