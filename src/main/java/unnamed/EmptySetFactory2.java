/*
 * Factory whose get always returns the immutable empty set, so the null check in it always passes.
 */
package unnamed;

import java.util.Collections;
import java.util.Set;

public final class EmptySetFactory2 implements Factory {

  /**
   * The registry argument is accepted but not stored.
   */
  public EmptySetFactory2(ListenerRegistry2 listenerRegistry2) {
  }

  @Override
  public final Object get() {
    Set set = Collections.emptySet();
    Preconditions.b(set, "Cannot return null from a non-@Nullable @Provides method");
    return set;
  }

  public static EmptySetFactory2 create(ListenerRegistry2 listenerRegistry2) {
    return new EmptySetFactory2(listenerRegistry2);
  }
}
