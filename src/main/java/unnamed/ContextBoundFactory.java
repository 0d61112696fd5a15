/*
 * Builds a BoundService on demand from four injected providers, resolving each of them again on
 * every get call; create is a static shorthand for the constructor, and get returns null when the
 * configuration has no service options.
 */
package unnamed;

import android.content.Context;

public final class ContextBoundFactory implements InstanceFactory {
  public final Provider3<Context> contextProvider;
  public final Provider3<ConfigProvider> schedulerProvider;
  public final Provider3<ConfigReader> configProvider;
  public final Provider3<ServiceCache> cacheProvider;

  public ContextBoundFactory(
      ServiceModule module,
      Provider3<Context> contextProvider,
      Provider3<ConfigProvider> schedulerProvider,
      Provider3<ConfigReader> configProvider,
      Provider3<ServiceCache> cacheProvider) {
    this.contextProvider = contextProvider;
    this.schedulerProvider = schedulerProvider;
    this.configProvider = configProvider;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public final Object get() {
    Context context = contextProvider.get();
    ConfigProvider scheduler = schedulerProvider.get();
    ConfigReader config = configProvider.get();
    ServiceCache cache = cacheProvider.get();
    // All four providers are resolved before this check, so their get calls run even when the
    // result is null; config.settings is read only when serviceOptions is present.
    return config.serviceOptions != null ? new BoundService(context, scheduler, config.serviceOptions, config.settings.identifier, cache) : null;
  }

  public static ContextBoundFactory create(
      ServiceModule module,
      Provider3<Context> contextProvider,
      Provider3<ConfigProvider> schedulerProvider,
      Provider3<ConfigReader> configProvider,
      Provider3<ServiceCache> cacheProvider) {
    return new ContextBoundFactory(module, contextProvider, schedulerProvider, configProvider, cacheProvider);
  }
}
