package unnamed;

import java.util.Set;

/**
 * Sends one onStatus call out to every listener in the set given to the constructor.
 */
public final class IntResultListenerBroadcaster extends ListenerRegistry<IntResultListener> implements IntResultListener {
   public IntResultListenerBroadcaster(Set<ValueExecutorPair<IntResultListener>> set) {
      super(set);
   }

   @Override
   public final void onStatus(int adErrorCode) {
      this.notifyListeners(new StatusCallback(adErrorCode));
   }
}
