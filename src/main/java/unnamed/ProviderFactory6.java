/*
 * Factory whose get builds a new Dispatcher on every call, from the ListenerRegistry3 that the
 * wrapped provider supplies at that moment.
 */
package unnamed;

public final class ProviderFactory6 implements Provider2 {

    public final Provider3<ListenerRegistry3> provider;

    public ProviderFactory6(Provider3<ListenerRegistry3> provider) {
        this.provider = provider;
    }

    public static ProviderFactory6 create(Provider3<ListenerRegistry3> provider) {
        return new ProviderFactory6(provider);
    }

    @Override
    public final Object get() {
        return new Dispatcher(this.provider.get());
    }
}
