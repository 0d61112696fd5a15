/*
 * Provider that builds a new ScheduledWorkerTask on each get call. The config value, executor and
 * broadcaster are pulled from their providers at that moment, not at construction, so each task
 * gets whatever those providers return when it is made.
 */
package unnamed;

import java.util.concurrent.ScheduledExecutorService;

public final class ScheduledWorkerTaskFactory implements Provider2
{
    public final Provider3<ConfigValue> configValueProvider;
    public final Provider3<ScheduledExecutorService> executorProvider;
    public final Provider3<ListenerBroadcaster> broadcasterProvider;

    public ScheduledWorkerTaskFactory(Provider3<ConfigValue> configValueProvider,
                                          Provider3<ScheduledExecutorService> executorProvider, Provider3<ListenerBroadcaster> broadcasterProvider)
    {
        this.configValueProvider = configValueProvider;
        this.executorProvider = executorProvider;
        this.broadcasterProvider = broadcasterProvider;
    }

    public static ScheduledWorkerTaskFactory create(Provider3<ConfigValue> configValueProvider,
                                                              Provider3<ScheduledExecutorService> executorProvider, Provider3<ListenerBroadcaster> broadcasterProvider)
    {
        return new ScheduledWorkerTaskFactory(configValueProvider, executorProvider, broadcasterProvider);
    }

    @Override
    public final Object get()
    {
        return new ScheduledWorkerTask(configValueProvider.get(),
                executorProvider.get(), broadcasterProvider.get());
    }
}
