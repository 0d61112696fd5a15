/*
 * Client-builder hook that creates a BleClient from the given context, looper, client settings and
 * connection callbacks.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

public final class GoogleApiClientBuilder extends ConnectionApi.Builder
{
    @Override
    public final ConnectionApi.Client createClient(final Context context, final Looper looper, final ClientConfig clientSettings, final Object o, final ApiClient.ConnectionCallbacks connectionCallbacks, final ApiClient.ConnectionFailedListener connectionFailedListener) {
        // The options object is ignored, and the last constructor argument is passed as null.
        return new BleClient(context, looper, clientSettings, connectionCallbacks, connectionFailedListener, null);
    }
}
