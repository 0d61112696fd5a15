/*
 * Supplies an immutable empty set from each get call, passing it through a check before returning
 * it; the registry given to the constructor or create is not kept.
 */
package unnamed;

import java.util.Collections;
import java.util.Set;

public final class EmptySetFactory3 implements Provider2 {

    public EmptySetFactory3(ListenerRegistry2 registry) {
    }

    public static EmptySetFactory3 create(ListenerRegistry2 registry) {
        return new EmptySetFactory3(registry);
    }

    @Override
    public final Object get() {
        Set set = Collections.emptySet();
        ly2.b(set, "Cannot return null from a non-@Nullable @Provides method");
        return set;
    }
}
