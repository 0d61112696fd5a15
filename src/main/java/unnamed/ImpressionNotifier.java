package unnamed;

import java.util.Set;

/**
 * Utility class to encapsulate the common logic associated with calling onImpression methods on the
 * provided listeners.
 */
public final class ImpressionNotifier extends ListenerRegistry<AdImpressionListener> {
  public boolean impressionSent = false;

  public ImpressionNotifier(Set<ValueExecutorPair<AdImpressionListener>> listeners) {
    super(listeners);
  }

  /**
   * Notify the listeners that an impression has occurred.
   */
  public final synchronized void notifyAdImpression() {
    if (!impressionSent) {
      notifyListeners(AdImpressionListener::onAdImpression);
      impressionSent = true;
    }
  }
}
