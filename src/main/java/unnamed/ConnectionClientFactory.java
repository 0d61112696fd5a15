/*
 * Client builder that ignores the options argument and builds a pm3 from the context, looper,
 * settings and both callbacks, with null as the last argument.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

public final class ConnectionClientFactory extends ConnectionApi.ClientBuilder {
    public ConnectionClientFactory() {
    }

    @Override
    public final ConnectionApi.ApiClient createClient(Context context, Looper looper, h50 settings, Object options, t00.b callbacks, t00.c failedListener) {
        return new pm3(context, looper, settings, callbacks, failedListener, null);
    }
}
