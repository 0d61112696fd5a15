/*
 * Callback that passes onComplete on to every listener/executor pair it was built with, through
 * the registry's notifyListeners.
 */
package unnamed;

import java.util.Set;

public final class WeightListenerSet extends ListenerRegistry<Callback> implements Callback
{
    public WeightListenerSet(final Set<ValueExecutorPair<Callback>> set) {
        super(set);
    }

    @Override
    public final void onComplete() {
        notifyListeners(Callback::onComplete);
    }
}
