/*
 * Provider that pairs the forwarder from eventProvider with the default executor, making a new
 * pair on each get call. The module argument is not kept. The null check enforces that this
 * provider never returns null.
 */
package unnamed;

public final class ResultProviderFactory implements Provider2 {
    public final Provider3<AdEventForwarder> eventProvider;

    public ResultProviderFactory( AppModule module, Provider3<AdEventForwarder> eventProvider) {
        this.eventProvider = eventProvider;
    }

    @Override
    public final Object get() {
        AdEventForwarder forwarder = (AdEventForwarder)this.eventProvider.get();
        ValueExecutorPair api = new ValueExecutorPair(forwarder, DefaultScheduler.DEFAULT_EXECUTOR);
        Preconditions.checkNotNull(api, "Cannot return null from a non-@Nullable @Provides method");
        return api;
    }

    public static ResultProviderFactory create(AppModule module, Provider3<AdEventForwarder> eventProvider) {
        return new ResultProviderFactory(module, eventProvider);
    }
}
