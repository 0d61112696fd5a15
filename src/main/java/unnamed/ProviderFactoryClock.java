/*
 * Provider that builds a timed task from a config source and a scheduled executor, each taken from
 * its own injected provider, with 0L as the middle argument. It returns the task typed as a future
 * provider.
 */
package unnamed;

import java.util.concurrent.ScheduledExecutorService;

public final class ProviderFactoryClock implements Provider2
{
    public final Provider3<ConfigSource> configProvider;
    
    public final Provider3<ScheduledExecutorService> executorProvider;
    
    public ProviderFactoryClock(final Provider3<ConfigSource> configProvider, final Provider3<ScheduledExecutorService> executorProvider) {
        this.configProvider = configProvider;
        this.executorProvider = executorProvider;
    }
    
    @Override
    public final Object get() {
        // Both dependencies are resolved on every get, and each call builds a fresh task from
        // them.
        final ConfigSource configSource = this.configProvider.get();
        final ScheduledExecutorService scheduledExecutorService = this.executorProvider.get();
        final TimedTask timedTask = new TimedTask<>(configSource, 0L, scheduledExecutorService);
        NullChecks.checkNotNull(timedTask, "Cannot return null from a non-@Nullable @Provides method");
        return (FutureProvider) timedTask;
    }
}
