package unnamed;

import java.util.Set;

/**
 * An implementation of {@link AdClickListener} that forwards clicks to a set of listeners.
 */
public final class ClickListenerBroadcaster extends ListenerRegistry<AdClickListener>
  implements AdClickListener {

  public ClickListenerBroadcaster(Set<ValueExecutorPair<AdClickListener>> listeners) {
    super(listeners);
  }

  @Override
  public final void onAdClicked() {
    this.notifyListeners(AdClickListener::onAdClicked);
  }
}
