/*
 * Provider that always returns an immutable empty set; the module argument is accepted but not
 * kept, and get still applies the null check a provides method would.
 */
package unnamed;

import java.util.Collections;
import java.util.Set;

public final class EmptySetFactory
  implements Provider2
{
  public EmptySetFactory(ListenerRegistry2 module) {}

  public static EmptySetFactory create(ListenerRegistry2 module)
  {
    return new EmptySetFactory(module);
  }
  
  @Override
  public final Object get()
  {
    Set set = Collections.emptySet();
    Preconditions.checkNotNull(set, "Cannot return null from a non-@Nullable @Provides method");
    return set;
  }
}
