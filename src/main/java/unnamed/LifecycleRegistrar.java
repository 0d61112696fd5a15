/*
 * Anything able to register activity lifecycle callbacks with an Application.
 */
package unnamed;

import android.app.Application;

public interface LifecycleRegistrar {
    void registerLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks);
}
