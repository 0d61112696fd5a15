/*
 * Acts as one AdLoadedListener for a whole set of registered listeners, passing onAdLoaded to the
 * inherited notifyListeners as a method reference.
 */
package unnamed;

import java.util.Set;

public final class AdLoadedListenerBroadcaster extends ListenerRegistry<AdLoadedListener> implements AdLoadedListener {
	public AdLoadedListenerBroadcaster(Set<ValueExecutorPair<AdLoadedListener>> set) {
		super(set);
	}

	@Override
	public final void onAdLoaded() {
		this.notifyListeners(AdLoadedListener::onAdLoaded);
	}
}
