/*
 * Factory whose get() reads the current set of wrapped app-event listeners from its provider and
 * builds a new AppEventDispatcher from it on every call; create() is a static shortcut for the
 * constructor.
 */
package unnamed;

import com.google.android.gms.ads.doubleclick.AppEventListener;

import java.util.Set;

public final class AppEventListenersFactory implements Provider2 {
    public final Provider3<Set<ListenerWrapper<AppEventListener>>> provider;

    public AppEventListenersFactory(Provider3<Set<ListenerWrapper<AppEventListener>>> provider) {
        this.provider = provider;
    }

    public static AppEventListenersFactory create(Provider3<Set<ListenerWrapper<AppEventListener>>> provider) {
        return new AppEventListenersFactory(provider);
    }

    @Override
    public final Object get() {
        return new AppEventDispatcher(provider.get());
    }
}
