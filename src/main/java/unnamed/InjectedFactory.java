/*
 * A factory that holds eight providers. On each get() call it pulls one value from every provider
 * and builds a new AdComponent from them. Nothing is cached, so every call creates a fresh
 * component and queries each provider again. create is a static shortcut for the constructor and
 * takes the arguments in the same order.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.Executor;

public final class InjectedFactory implements Provider2 {
    public final Provider3<Executor> executor;
    public final Provider3<AdConfig> config;
    public final Provider3<AdRenderer> store;
    public final Provider3<ConfigProvider> settings;
    public final Provider3<String> name;
    public final Provider3<String> version;
    public final Provider3<Context> context;
    public final Provider3<AdContext2> eventLogger;

    /**
     * The two String providers are told apart only by position, name first and version second.
     * Swapping them still compiles.
     */
    public InjectedFactory(Provider3<Executor> connectionsProvider, Provider3<AdConfig> provider2, Provider3<AdRenderer> storageServiceProvider, Provider3<ConfigProvider> provider3, Provider3<String> provider4, Provider3<String> provider5, Provider3<Context> provider6, Provider3<AdContext2> provider32) {
        this.executor = connectionsProvider;
        this.config = provider2;
        this.store = storageServiceProvider;
        this.settings = provider3;
        this.name = provider4;
        this.version = provider5;
        this.context = provider6;
        this.eventLogger = provider32;
    }

    @Override // unnamed.Provider2
    public final Object get() {
        // Values are passed in field order, which must match the parameter order of the
        // AdComponent constructor.
        return new AdComponent(this.executor.get(), this.config.get(), this.store.get(), this.settings.get(), this.name.get(), this.version.get(), this.context.get(), this.eventLogger.get());
    }

    public static InjectedFactory create(Provider3<Executor> connectionsProvider, Provider3<AdConfig> provider2, Provider3<AdRenderer> storageServiceProvider, Provider3<ConfigProvider> provider3, Provider3<String> provider4, Provider3<String> provider5, Provider3<Context> provider6, Provider3<AdContext2> provider32) {
        return new InjectedFactory(connectionsProvider, provider2, storageServiceProvider, provider3, provider4, provider5, provider6, provider32);
    }
}
