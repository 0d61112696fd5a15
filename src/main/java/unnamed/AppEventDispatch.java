/*
 * Holds one app event name and value, and delivers that event to each listener handed to
 * addListener.
 */
package unnamed;

import com.google.android.gms.ads.doubleclick.AppEventListener;

public final class AppEventDispatch implements ListenerRegistrar
{
    public final String name;
    public final String value;

    public AppEventDispatch(final String name, final String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * The argument is not kept. It must be an AppEventListener, or the cast throws
     * ClassCastException.
     */
    @Override
    public final void addListener(final Object o) {
        ((AppEventListener)o).onAppEvent(this.name, this.value);
    }
}
