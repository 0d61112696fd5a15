/*
 * Factory whose get call builds a new ScheduledThreadPoolExecutor every time, using threads from
 * the provided ThreadFactory, and returns it as a ScheduledExecutorService.
 */
package unnamed;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

public final class ScheduledExecutorFactory implements Factory {
    public final Provider3<ThreadFactory> threadFactoryProvider;

    public ScheduledExecutorFactory(Provider3<ThreadFactory> provider) {
        this.threadFactoryProvider = provider;
    }

    @Override
    public final Object get() {
        ThreadFactory threadFactory = (ThreadFactory) threadFactoryProvider.get();
        // A core size of one means scheduled tasks run one at a time on that thread.
        ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1, threadFactory);
        Preconditions.checkNotNull(scheduledThreadPoolExecutor, "Cannot return null from a non-@Nullable @Provides method");
        return (ScheduledExecutorService) scheduledThreadPoolExecutor;
    }
}
