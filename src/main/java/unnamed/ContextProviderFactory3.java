/*
 * Provider whose get builds a new AdRequestBuilder from the context, config and settings providers
 * on every call and returns it as an AdService.
 */
package unnamed;

import android.content.Context;

public final class ContextProviderFactory3 implements gy2 {
  public final Provider3<Context> contextProvider;
  public final Provider3<ConfigProvider> configProvider;
  public final Provider3<AdSettings2> settingsProvider;

  public ContextProviderFactory3(Provider3<Context> contextProvider,
    Provider3<ConfigProvider> configProvider,
    Provider3<AdSettings2> settingsProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public final Object get() {
    AdRequestBuilder builder =
      new AdRequestBuilder(
        contextProvider.get(), configProvider.get(), settingsProvider.get());
    ly2.b(builder, "Cannot return null from a non-@Nullable @Provides method");
    // AdRequestBuilder must be usable as an AdService, otherwise this cast fails with a
    // ClassCastException.
    return (AdService) builder;
  }
}
