/*
 * Provider that builds a new OverlayLifecycleAdapter on every get call from the current values of
 * two injected providers. create is a static shortcut for the constructor, and nothing is cached
 * between calls.
 */
package unnamed;

public final class ProviderFactory2 implements Provider2 {
    public final Provider3<LifecycleSource> firstProvider;
    public final Provider3<ConnectionListenerSet> secondProvider;

    public ProviderFactory2(Provider3<LifecycleSource> provider3, Provider3<ConnectionListenerSet> provider32) {
        this.firstProvider = provider3;
        this.secondProvider = provider32;
    }

    public static ProviderFactory2 create(Provider3<LifecycleSource> provider3, Provider3<ConnectionListenerSet> provider32) {
        return new ProviderFactory2(provider3, provider32);
    }

    @Override
    public final Object get() {
        // The first provider is read before the second, and each call asks both of them again.
        return new OverlayLifecycleAdapter(this.firstProvider.get(), this.secondProvider.get());
    }
}
