/*
 * On each get, pairs a value from the wrapped AdEventForwarder provider with the shared
 * DefaultScheduler.executor in a new ValueExecutorPair. The module argument is accepted but not
 * stored.
 */
package unnamed;

public final class ProviderFactory3 implements Provider2 {

    public final Provider3<AdEventForwarder> provider;

    public ProviderFactory3(AppModule module, Provider3<AdEventForwarder> provider) {
        this.provider = provider;
    }

    public static ProviderFactory3 create(AppModule module, Provider3<AdEventForwarder> provider) {
        return new ProviderFactory3(module, provider);
    }

    @Override
    public final Object get() {
        ValueExecutorPair<AdEventForwarder> pair = new ValueExecutorPair<AdEventForwarder>(provider.get(), DefaultScheduler.executor);
        ProvisionChecks.checkNotNull(pair, "Cannot return null from a non-@Nullable @Provides method");
        return pair;
    }

}
