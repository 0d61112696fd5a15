/*
 * Supplies the registry's current listener set on each get call, passing it through
 * ProviderChecks.checkNotNull with a message about null results before returning it.
 */
package unnamed;

import java.util.Set;

public final class SetProvider implements Provider2 {
    public final ListenerRegistry2 registry;


    public SetProvider(ListenerRegistry2 registry) {

        this.registry = registry;
    }

    @Override
    public final Object get() {
        Set<ValueExecutorPair<IntResultListener>> set =
                registry.getListeners();
        ProviderChecks.checkNotNull(
                set, "Cannot return null from a non-@Nullable @Provides method");
        return set;
    }
}
