/*
 * Provider that returns the listener set of a ListenerRegistry2 module each time get is called.
 */
package unnamed;

import java.util.Set;

public final class SetProviderFactory2 implements Provider2 {
    public final ListenerRegistry2 module;

    public SetProviderFactory2(ListenerRegistry2 module) {
        this.module = module;
    }

    public static SetProviderFactory2 create(ListenerRegistry2 module) {
        return new SetProviderFactory2(module);
    }

    @Override
    public final Object get() {
        Set<?> listeners = this.module.getListeners();
        // Hands the set, with a message about null returns from a non-@Nullable @Provides method,
        // to ly2.b before returning it.
        ly2.b(listeners, "Cannot return null from a non-@Nullable @Provides method");
        return listeners;
    }
}
