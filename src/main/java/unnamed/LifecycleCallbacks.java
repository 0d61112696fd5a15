/*
 * Callback contract notified with a Context when something is enabled, disabled or destroyed.
 */
package unnamed;

import android.content.Context;

public interface LifecycleCallbacks {
    void onDestroy(Context context);

    void onDisable(Context context);

    void onEnable(Context context);
}
