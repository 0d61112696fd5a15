/*
 * Builds a new AdSettings on each get call from the provided Context and the adUnitId of the
 * provided NativeAdConfig. The config provider must yield a non-null config, because its adUnitId
 * is read directly, and the result is null-checked before it is returned.
 */
package unnamed;

import android.content.Context;

public final class ContextProviderFactory implements Provider2 {
  public final Provider3<Context> contextProvider;
  public final Provider3<NativeAdConfig> configProvider;

  public ContextProviderFactory(AppModule module, Provider3<Context> contextProvider, Provider3<NativeAdConfig> configProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
  }

  @Override
  public final Object get() {
    Context context = contextProvider.get();
    NativeAdConfig config = configProvider.get();
    AdSettings provided =  new AdSettings(context, config.adUnitId);
    NullChecks.checkNotNull(
        provided,
        "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }
}
