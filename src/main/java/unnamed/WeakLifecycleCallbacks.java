/*
 * Forwards each activity lifecycle event to a callback held only weakly, so registering this
 * wrapper with the Application does not keep that callback reachable. Each event method wraps its
 * arguments in a small action object and hands it to dispatchToCallback. dispatchToCallback
 * applies the action while the callback still exists. After the callback has been collected, the
 * next event unregisters this wrapper from the application, and the unregistered flag stops that
 * from happening again.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public final class WeakLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    // Underlying callback.
    public final WeakReference<Application.ActivityLifecycleCallbacks> callbacksRef;
    // Application reference.
    public final Application application;

    /**
     * Only dispatchToCallback sets this flag, and it does so once, right after unregistering.
     */
    public boolean unregistered = false;

    public WeakLifecycleCallbacks(Application application, Application.ActivityLifecycleCallbacks
        callback) {
        // Only a weak reference is kept, so the caller must hold the callback strongly elsewhere,
        // or events stop reaching it after garbage collection.
        this.callbacksRef = new WeakReference<>(callback);
        this.application = application;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        dispatchToCallback(new ActivityCreatedAction(this, activity, bundle));
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        dispatchToCallback(new ActivityStartedAction(this, activity));
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        dispatchToCallback(new ActivityResumedAction(this, activity));
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        dispatchToCallback(new ActivityPausedAction(this, activity));
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        dispatchToCallback(new ActivityStoppedAction(this, activity));
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        dispatchToCallback(new ActivitySaveStateAction(this, activity, bundle));
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        dispatchToCallback(new ActivityDestroyedAction(this, activity));
    }

    public final void dispatchToCallback(LifecycleAction dispatcher) {
        // Any exception from the callback or from unregistering is caught and dropped, so it never
        // reaches the application's lifecycle dispatch.
        try {
            Application.ActivityLifecycleCallbacks callbacks = this.callbacksRef.get();
            if (callbacks != null) {
                dispatcher.apply(callbacks);
            } else if (!this.unregistered) {
                this.application.unregisterActivityLifecycleCallbacks(this);
                this.unregistered = true;
            }
        } catch (Exception e) {
        }
    }
}
