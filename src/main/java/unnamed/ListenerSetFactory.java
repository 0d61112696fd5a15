/*
 * Each get() reads the current listener set from the provider and wraps it in a new
 * IntResultListenerBroadcaster. Nothing is cached.
 */
package unnamed;

import java.util.Set;

public final class ListenerSetFactory implements Provider2
{
    public final Provider3<Set<ValueExecutorPair<IntResultListener>>> listeners;

    public ListenerSetFactory(final Provider3<Set<ValueExecutorPair<IntResultListener>>> listeners) {
        this.listeners = listeners;
    }

    @Override
    public final Object get() {
        return new IntResultListenerBroadcaster(this.listeners.get());
    }
}
