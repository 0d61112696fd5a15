/*
 * Client connection for a remote HTTP assets cache service. The base class receives service id 166
 * and the wrapped context. c and g name the interface descriptor and the service action, and d
 * turns the connected binder into a usable interface.
 */
package unnamed;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.ads.internal.zzc;

@Keep
public final class HttpAssetsCacheClient extends zzc {
    public HttpAssetsCacheClient(Context context, Looper looper, RemoteClient.ConnectionCallbacks connectionCallbacks, RemoteClient.ConnectionFailedListener failedListener) {
        super(ContextUtil.wrap(context), looper, 166, connectionCallbacks, failedListener, null);
    }

    public final ResultCallback2 getHttpAssetsCacheService() throws DeadObjectException {
        return (ResultCallback2) super.getService();
    }

    @Override
    public final String c() {
        return "com.google.android.gms.ads.internal.httpcache.IHttpAssetsCacheService";
    }

    @Override
    public final String g() {
        return "com.google.android.gms.ads.service.HTTP";
    }

    /**
     * A null binder stays null. A same-process implementation of ResultCallback2 is used directly;
     * otherwise calls go through a proxy. The descriptor queried here must equal the one c
     * returns.
     */
    @Override
    public final IInterface d(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.httpcache.IHttpAssetsCacheService");
        if ((localInterface instanceof ResultCallback2)) {
            return (ResultCallback2) localInterface;
        }
        return new HttpAssetsCacheServiceProxy(binder);
    }
}
