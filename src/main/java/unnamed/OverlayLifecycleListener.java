/*
 * Lifecycle listener whose only action is on enable, where it calls activate on the stored
 * ActivityDelegate; onDisable and onDestroy do nothing.
 */
package unnamed;

import android.content.Context;

public final class OverlayLifecycleListener implements LifecycleCallbacks {
    public final ActivityDelegate overlayHolder;

    public OverlayLifecycleListener(ListenerRegistry3 listenerRegistry, ActivityDelegate activityHandler) {
        this.overlayHolder = activityHandler;
    }

    @Override
    public final void onEnable(Context context) {
        overlayHolder.activate();
    }

    @Override
    public final void onDisable(Context context) {
    }

    @Override
    public final void onDestroy(Context context) {
    }
}
