/*
 * Builds a new AdLoadedListenerBroadcaster on each get(), wrapping the listener/executor pairs
 * that the provider returns at that moment.
 */
package unnamed;

import java.util.Set;

public final class AdLoadedListenerSetFactory implements Provider2
{
    public final Provider3<Set<ValueExecutorPair<AdLoadedListener>>> listeners;

    public static AdLoadedListenerSetFactory create(final Provider3<Set<ValueExecutorPair<AdLoadedListener>>> set) {
        return new AdLoadedListenerSetFactory(set);
    }

    public AdLoadedListenerSetFactory(final Provider3<Set<ValueExecutorPair<AdLoadedListener>>> listeners) {
        this.listeners = listeners;
    }

    @Override
    public final Object get() {
        // The set is fetched again from the provider on every call, and this class caches neither
        // the set nor the broadcaster.
        return new AdLoadedListenerBroadcaster(this.listeners.get());
    }
}
