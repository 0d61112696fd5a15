/*
 * Provider that returns the ServicePair from the module's provideServicePair on each get call,
 * rejecting a null result through NullChecks; provideValue does the same step statically.
 */
package unnamed;

public final class ProvidedValueFactory2 implements Provider2 {
  public final ProviderModule module;

  public ProvidedValueFactory2(ProviderModule module) {
    this.module = module;
  }

  public static ProvidedValueFactory2 create(ProviderModule module) {
    return new ProvidedValueFactory2(module);
  }

  public static ServicePair provideValue(ProviderModule instance) {
    ServicePair result = instance.provideServicePair();
    NullChecks.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
    return result;
  }

  @Override
  public final Object get() {
    return provideValue(module);
  }
}
