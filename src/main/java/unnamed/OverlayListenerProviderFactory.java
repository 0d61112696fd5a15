/*
 * On each get, builds a new ValueExecutorPair that binds the OverlayListener from
 * requestStoreProvider to DefaultScheduler.executor. The module argument is accepted but never
 * stored, and create is a static shorthand for the constructor.
 */
package unnamed;

public final class OverlayListenerProviderFactory implements ObjectFactory {
   public final TypedProvider<OverlayListener> requestStoreProvider;

   public OverlayListenerProviderFactory(ListenerModule moduleClass, TypedProvider<OverlayListener> requestStoreProvider) {
      this.requestStoreProvider = requestStoreProvider;
   }

   public static OverlayListenerProviderFactory create(ListenerModule moduleClass, TypedProvider<OverlayListener> requestStoreProvider) {
      return new OverlayListenerProviderFactory(moduleClass, requestStoreProvider);
   }

   @Override
   public final Object get() {
      // The listener is fetched from the provider on every call, not once at construction.
      OverlayListener requestStore = this.requestStoreProvider.get();
      ValueExecutorPair<OverlayListener> callbackHandler = new ValueExecutorPair<>(requestStore, DefaultScheduler.executor);
      Preconditions.checkNotNull(callbackHandler, "Cannot return null from a non-@Nullable @Provides method");
      return callbackHandler;
   }
}
