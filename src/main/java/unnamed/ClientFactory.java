/*
 * Supplies a new Client3 on each get call, reading the Context, ConfigProvider and Clock from
 * their providers at that moment, in that argument order. Nothing is cached, so every call builds
 * a fresh instance.
 */
package unnamed;

import android.content.Context;

public final class ClientFactory implements Provider2 {
  public final Provider3<Context> contextProvider;
  public final Provider3<ConfigProvider> requestQueueProvider;
  public final Provider3<Clock> loggerProvider;

  public ClientFactory(
      Provider3<Context> contextProvider,
      Provider3<ConfigProvider> requestQueueProvider,
      Provider3<Clock> loggerProvider) {
    this.contextProvider = contextProvider;
    this.requestQueueProvider = requestQueueProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public final Object get() {
    return new Client3(
        contextProvider.get(),
        requestQueueProvider.get(),
        loggerProvider.get());
  }

}
