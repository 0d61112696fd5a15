/*
 * Provider whose get wraps a brand-new single-thread executor on each call, so every caller gets a
 * separate thread; only the factory itself is a shared singleton.
 */
package unnamed;

import java.util.concurrent.Executors;

public final class SingleThreadExecutorFactory implements Provider2 {
    public static final SingleThreadExecutorFactory INSTANCE = new SingleThreadExecutorFactory();

    @Override
    public final Object get() {
        ConfigValue config = DefaultScheduler.wrapExecutor(Executors.newSingleThreadExecutor());
        Preconditions.checkNotNull(config, "Cannot return null from a non-@Nullable @Provides method");
        return config;
    }

    public static SingleThreadExecutorFactory getInstance() {
        return INSTANCE;
    }
}
