/*
 * Provider that asks its injected provider for a signal source on each get and pairs it with the
 * shared executor. The result must not be null.
 */
package unnamed;

public final class ObservableProvider implements Provider2
{
    public final Provider3<SignalSource> provider;
    
    public ObservableProvider(final ObservableModule observableModule, final Provider3<SignalSource> provider) {
        this.provider = provider;
    }
    
    public static ObservableProvider create(final ObservableModule observableModule, final Provider3<SignalSource> provider) {
        return new ObservableProvider(observableModule, provider);
    }
    
    @Override
    public final Object get() {
        final SignalSource signalSource = this.provider.get();
        // Each get builds a new pair, so separate calls never share one pair instance.
        final ValueExecutorPair valueExecutorPair = new ValueExecutorPair<>(signalSource, SharedExecutors.executor);
        NullChecks.checkNotNull(valueExecutorPair, "Cannot return null from a non-@Nullable @Provides method");
        return (ValueExecutorPair) valueExecutorPair;
    }
}
