/*
 * Holds a context and, when handed a listener, calls that listener's onDestroy with the context at
 * once rather than storing the listener.
 */
package unnamed;

import android.content.Context;

public final class ContextConsumer implements ListenerRegistrar {
    public final Context context;

    public ContextConsumer(Context context) {
        this.context = context;
    }

    @Override
    public final void addListener(Object obj) {
        ((LifecycleCallbacks) obj).onDestroy(this.context);
    }
}
