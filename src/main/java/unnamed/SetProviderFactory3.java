/*
 * Provider that returns its ListenerRegistry2's listeners on each get(), checked by ly2.b with the
 * non-null message.
 */
package unnamed;

public final class SetProviderFactory3 implements Provider2 {

  public final ListenerRegistry2 setsModule;

  public SetProviderFactory3(
      ListenerRegistry2 setsModule) {
    this.setsModule = setsModule;
  }

  /**
   * Static factory that does the same as the constructor.
   */
  public static SetProviderFactory3 create(
      ListenerRegistry2 set) {
    return new SetProviderFactory3(set);
  }

  @Override
  public final Object get() {
    return ly2.b(setsModule.getListeners(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
