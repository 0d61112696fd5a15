/*
 * Session subclass that adds one extra AdTask after the base class's tasks when the request
 * carries request data and the inherited enabled flag is set. Otherwise it returns the base list
 * unchanged.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class PrefetchingAdapterCreator extends AdsSessionBase {
    public PrefetchingAdapterCreator(Context context, String str, boolean z) {
        super(context, str, z);
    }

    /**
     * Runs the static AdsSessionBase.init with the same context and flag before constructing, so
     * that setup always precedes the new instance.
     */
    public static PrefetchingAdapterCreator create(String osKey, Context context, boolean z) {
        AdsSessionBase.init(context, z);
        return new PrefetchingAdapterCreator(context, osKey, z);
    }

    @Override // unnamed.AdsSessionBase
    public final List<Callable<Void>> createTasks(AdRequestParams adRequestParams, Context context, AdLoaderModule.Listener listener, AdContext adContext) {
        if (adRequestParams.getRequestData() == null || !enabled) {
            return super.createTasks(adRequestParams, context, listener, adContext);
        }
        int i = adRequestParams.getRequestCode();
        ArrayList arrayList = new ArrayList();
        arrayList.addAll(super.createTasks(adRequestParams, context, listener, adContext));
        // The extra task reuses the request code and the listener, and it goes after every base
        // task.
        arrayList.add(new AdTask(adRequestParams, "", "", listener, i, 24));
        return arrayList;
    }
}
