/*
 * Supplies the Android Context held by a ProfileHolder: get asks the injected provider for the
 * holder, takes its context field and fails through NullChecks if that is null. The module
 * argument is accepted by the constructor and create but is not stored.
 */
package unnamed;

import android.content.Context;

public final class ContextProviderFactory2 implements Provider2 {
  public final Provider3<ProfileHolder> androidParamsProvider;

  public ContextProviderFactory2(
      ProfileModule module, Provider3<ProfileHolder> androidParamsProvider) {
    this.androidParamsProvider = androidParamsProvider;
  }

  public static ContextProviderFactory2 create(
      ProfileModule module, Provider3<ProfileHolder> androidParamsProvider) {
    return new ContextProviderFactory2(module, androidParamsProvider);
  }

  @Override
  public final Object get() {
    Context result = androidParamsProvider.get().context;
    NullChecks.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
    return result;
  }
}
