/*
 * Injection factory whose get calls the module's provide on every request. A null result is
 * rejected through NullChecks. provideService is static, so the same check can run without a
 * factory instance.
 */
package unnamed;

public final class ProviderFactory implements Provider2<ServiceApi> {

    public final ServiceModule module;

    public ProviderFactory(ServiceModule module) {
        this.module = module;
    }

    @Override
    public ServiceApi get() {
        return provideService(module);
    }

    public static ProviderFactory create(ServiceModule module) {
        return new ProviderFactory(module);
    }

    public static ServiceApi provideService(ServiceModule serviceModule) {
        ServiceApi service = serviceModule.provide();
        NullChecks.checkNotNull(service, "Cannot return null from a non-@Nullable @Provides method");
        return service;
    }
}
