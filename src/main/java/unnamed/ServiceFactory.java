package unnamed;

public final class ServiceFactory implements Provider2 {
  public final Provider3<AdResponse> apiProvider;
  public final Provider3<ImpressionNotifier> clockProvider;

  public ServiceFactory(
      Provider3<AdResponse> apiProvider, Provider3<ImpressionNotifier> clockProvider) {
    this.apiProvider = apiProvider;
    this.clockProvider = clockProvider;
  }

  /**
   * Each call builds a new CacheManager from the providers' current values.
   */
  @Override
  public final Object get() {
    return new CacheManager(apiProvider.get(), clockProvider.get());
  }

}
