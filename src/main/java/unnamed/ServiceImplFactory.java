/*
 * Factory that builds a new ServiceImpl on each get call from three injected dependency providers.
 */
package unnamed;

import android.content.Context;

public final class ServiceImplFactory implements ComponentFactory
{

    public final DependencyProvider<DeviceInfoProvider> configProvider;
    public final DependencyProvider<ConfigValue> storageProvider;
    public final DependencyProvider<Context> contextProvider;

    public ServiceImplFactory(DependencyProvider<DeviceInfoProvider> configProvider, DependencyProvider<ConfigValue> storageProvider, DependencyProvider<Context> contextProvider)
    {
        this.configProvider = configProvider;
        this.storageProvider = storageProvider;
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get()
    {
        // Every call queries each provider again and returns a new instance; nothing is cached,
        // and the argument order must match the ServiceImpl constructor.
        return new ServiceImpl(configProvider.get(), storageProvider.get(), contextProvider.get());
    }
}
