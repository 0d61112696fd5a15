/*
 * Holds two provider-based factories. The outer one builds a fresh CacheManager from an AdResponse
 * and an ImpressionNotifier on every get call. The nested ServiceBuilder fetches its four
 * dependencies and builds a ServiceImpl, which it returns as a Service.
 */
package unnamed;

public final class ServiceFactory implements Provider2 {
  public final Provider3<AdResponse> apiProvider;
  public final Provider3<ImpressionNotifier> clockProvider;

  public ServiceFactory(
      Provider3<AdResponse> apiProvider, Provider3<ImpressionNotifier> clockProvider) {
    this.apiProvider = apiProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public final Object get() {
    return new CacheManager(apiProvider.get(), clockProvider.get());
  }

  /** The second factory under this name: builds the Service from its providers. */
  public static final class ServiceBuilder implements Factory<Service> {

    public final Provider<ScheduledWorkerTask> appProvider;
    public final Provider<ConfigValue> networkProvider;
    public final Provider<Storage> storageProvider;
    public final Provider<ClientBuildInfo> clientProvider;

    public ServiceBuilder(
        Provider<ScheduledWorkerTask> appProvider,
        Provider<ConfigValue> networkProvider,
        Provider<Storage> storageProvider,
        Provider<ClientBuildInfo> clientProvider) {
      this.appProvider = appProvider;
      this.networkProvider = networkProvider;
      this.storageProvider = storageProvider;
      this.clientProvider = clientProvider;
    }

    @Override
    public Service get() {
      // All four providers are queried on every call, so each Service gets whatever instances they
      // hand out.
      ScheduledWorkerTask app = appProvider.get();
      ConfigValue network = networkProvider.get();
      Storage storage = storageProvider.get();
      ClientBuildInfo clientBuildInfo = clientProvider.get();
      // The constructor takes app, network, clientBuildInfo, storage, an order that differs from
      // the order in which the providers are fetched and stored.
      ServiceImpl service = new ServiceImpl<>(app, network, clientBuildInfo, storage);
      Preconditions.checkNotNull(
          service,
          "Cannot return null from a non-@Nullable @Provides method");
      return (Service) service;
    }
  }
}
