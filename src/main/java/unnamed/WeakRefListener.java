/*
 * Event listener that holds its AdViewController only weakly, so registering it does not keep the
 * controller alive. Each event, whatever its name and params, notifies the controller's delegate.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.Map;

public final class WeakRefListener implements SleepConfig<Object> {
    public WeakReference<AdViewController> weakOwner;

    public WeakRefListener(AdViewController owner) {
        weakOwner = new WeakReference<AdViewController>(owner);


    }

    public WeakRefListener(AdViewController owner, ControllerAccess obj) {
        this(owner);
    }

    @Override
    public final void onEvent(Object eventName, Map<String, String> params) {
        AdViewController adm = weakOwner.get();
        // Once the controller has been collected, events are dropped.
        if (adm == null) return;
        AdViewController.getDelegate(adm).notifyEvent();
    }
}
