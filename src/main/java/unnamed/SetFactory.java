/*
 * Provider that wraps the listener set from provider in a new ListenerCollection on every get, so
 * two calls never share one collection.
 */
package unnamed;

import java.util.Set;

public final class SetFactory implements Provider2 {
    public final Provider3<Set<ValueExecutorPair<AdEventCallback>>> provider;

    public SetFactory(Provider3<Set<ValueExecutorPair<AdEventCallback>>> provider3) {
        this.provider = provider3;
    }

    @Override
    public final Object get() {
        return new ListenerCollection(this.provider.get());
    }
}
