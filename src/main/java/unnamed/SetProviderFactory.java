/*
 * Factory that asks the provider for its current set of listener and executor pairs on every get
 * call and wraps that set in a new RefreshListenerGroup.
 */
package unnamed;

import java.util.Set;

public final class SetProviderFactory implements Factory {

  public final Provider<Set<ValueExecutorPair<RefreshListener>>> provider;

  public SetProviderFactory(
      Provider<Set<ValueExecutorPair<RefreshListener>>> provider) {
    this.provider = provider;
  }

  @Override
  public final Object get() {
    return new RefreshListenerGroup(provider.get());
  }

  public static SetProviderFactory create(Provider<Set<ValueExecutorPair<RefreshListener>>> provider) {
    return new SetProviderFactory(provider);
  }
}
