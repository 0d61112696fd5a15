/*
 * Each get call builds a new ValueExecutorPair from the AdEventForwarder its injected provider
 * supplies and the shared AdScheduledExecutor.scheduledExecutor; create is a static shorthand for
 * the constructor.
 */
package unnamed;

public final class ProviderFactory4 implements Provider2
{
    public final Provider3<AdEventForwarder> provider;

    public ProviderFactory4(AppModule app, Provider3<AdEventForwarder> provider) {
        this.provider = provider;
    }

    public static ProviderFactory4 create(AppModule app, Provider3<AdEventForwarder> provider) { return new ProviderFactory4(app, provider); }

    @Override
    public final Object get() {
        final ValueExecutorPair<AdEventForwarder> ret = new ValueExecutorPair<AdEventForwarder>(provider.get(), AdScheduledExecutor.scheduledExecutor) ;
        Preconditions.checkNotNull(ret, "Cannot return null from a non-@Nullable @Provides method");
        return ret;
    }
}
