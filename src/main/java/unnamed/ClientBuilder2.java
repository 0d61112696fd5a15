/*
 * Factory that builds an ApiClientImpl from the context, looper, client settings and the two
 * connection listeners. The extra Object argument is not passed on, and null fills the last
 * constructor slot.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

public final class ClientBuilder2 extends ConnectionApi.ClientFactory
{
    public ClientBuilder2() {}

    public ClientBuilder2(final ClientBuilderAccess access) {
        this();
    }

    @Override
    public final ConnectionApi.ApiClient createClient(final Context context, final Looper looper, final h50 clientSettings, final Object o, final t00.b connectionCallbacks, final t00.c connectionFailedListener) {
        return new ApiClientImpl(context, looper, clientSettings, connectionCallbacks, connectionFailedListener, null);
    }
}
