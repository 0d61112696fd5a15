/*
 * Factory override that builds a MapServiceClient from the context, looper, settings and both
 * listeners, ignoring the extra Object argument.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

public final class ClientServiceFactory extends o00.a {
    @Override
    public final o00.f c(Context context, Looper looper, h50 clientSettings, Object obj, t00.b connectedListener, t00.c connectionFailedListener) {
        return new MapServiceClient(context, looper, clientSettings, connectedListener, connectionFailedListener, null);
    }
}
