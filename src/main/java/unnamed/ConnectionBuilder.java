/*
 * Factory for the connection API's client: createClient returns a new MapServiceClient built from
 * the given context, looper, settings and callbacks, ignoring obj and passing null last.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

public final class ConnectionBuilder extends ConnectionApi.ClientBuilder {
    @Override
    public final ConnectionApi.Client createClient(Context context, Looper looper, ClientSettings clientSettings, Object obj, ApiClient.ConnectionCallbacks connectionCallbacks, ApiClient.ConnectionFailedListener connectionFailedListener) {
        return new MapServiceClient(context, looper, clientSettings, connectionCallbacks, connectionFailedListener, null);
    }
}
