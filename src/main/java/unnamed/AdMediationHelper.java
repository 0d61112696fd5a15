/*
 * Holds one mediation adapter's response objects, event broadcaster, listener and class name, and
 * reports which adapter class is actually in use. resolveClassName trusts the stored className
 * unless it is one of the two custom-event adapter names, in which case the adapter data decides.
 */
package unnamed;

import org.json.JSONException;

public class AdMediationHelper
{
    public ServicePair adResponse;
    public AdResponse adRequest;
    public FlAdListenerBroadcaster adapter;
    public ListenerRegistry3 listener;
    public String className;

    public static String parseClassName(AdResponse response) {
        try {
            // A missing class_name key makes getString throw JSONException, which is turned into
            // null.
            return response.adapterData.getString("class_name");
        } catch (JSONException ex) {
            return null;
        }
    }

    public void release() {
        adapter.addLifecycleListener(null);
    }

    public final String getClassName() {
        return className;
    }

    public void notifyAdLoaded() {
        listener.onAdLoaded();
    }

    public final FlAdListenerBroadcaster getAdapter() {
        return adapter;
    }

    // Custom event adapters carry the real adapter class name in the response data
    public final String resolveClassName() {
        final String ret = ("com.google.android.gms.ads.mediation.customevent.CustomEventAdapter".equals(className) || "com.google.ads.mediation.customevent.CustomEventAdapter".equals(className)) ? parseClassName(adRequest) : null;
        // Falls back to className when it is not a custom-event name or no class_name was found; a
        // custom-event name whose data holds class_name "X" yields "X".
        return ret == null ? className : ret;
    }
}
