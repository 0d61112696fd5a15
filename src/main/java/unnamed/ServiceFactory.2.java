package unnamed;

public final class ServiceFactory implements Factory<Service> {

  public final Provider<ScheduledWorkerTask> appProvider;
  public final Provider<ConfigValue> networkProvider;
  public final Provider<Storage> storageProvider;
  public final Provider<ClientBuildInfo> clientProvider;

  public ServiceFactory(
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
    ScheduledWorkerTask app = appProvider.get();
    ConfigValue network = networkProvider.get();
    Storage storage = storageProvider.get();
    ClientBuildInfo clientBuildInfo = clientProvider.get();
    ServiceImpl service = new ServiceImpl<>(app, network, clientBuildInfo, storage);
    Preconditions.checkNotNull(
        service,
        "Cannot return null from a non-@Nullable @Provides method");
    return (Service) service;
  }
}
