/*
 * Provider that supplies a one-element set pairing the Dispatcher from provider with
 * DefaultScheduler.b.
 */
package unnamed;

import java.util.Collections;
import java.util.Set;

public final class SingletonSetFactory implements Provider2 {
    public final Provider3<Dispatcher> provider;

    public SingletonSetFactory(Provider3<Dispatcher> provider3) {
        this.provider = provider3;
    }

    public static SingletonSetFactory create(Provider3<Dispatcher> provider3) {
        return new SingletonSetFactory(provider3);
    }

    @Override
    public final Object get() {
        // Collections.singleton yields an immutable set, and provider is queried on each call, so
        // every get builds a new pair and a new set.
        Set singleton = Collections.singleton(ValueExecutorPair.create(this.provider.get(), DefaultScheduler.b));
        Preconditions.checkNotNull(singleton, "Cannot return null from a non-@Nullable @Provides method");
        return (Set) singleton;
    }
}
