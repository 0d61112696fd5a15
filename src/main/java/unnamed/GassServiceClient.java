/*
 * Client on top of zzc: g and c return its two fixed strings, and d turns a bound IBinder into a
 * RemoteCallService. getGassService casts whatever super.getService returns to that type.
 */
package unnamed;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.ads.internal.zzc;

public final class GassServiceClient extends zzc {
    public GassServiceClient(Context context, Looper looper, g50.a connectionCallbacks, g50.b failedListener) {
        super(context, looper, 116, connectionCallbacks, failedListener, (String) null);
    }

    @Override
    public final String g() {
        return "com.google.android.gms.gass.START";
    }

    @Override
    public final String c() {
        return "com.google.android.gms.gass.internal.IGassService";
    }

    @Override
    public final IInterface d(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        // A binder from the same process can return its local object, which is used directly when
        // it is a RemoteCallService; otherwise calls go through a GassServiceProxy wrapping the
        // binder.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.gass.internal.IGassService");
        return queryLocalInterface instanceof RemoteCallService ? (RemoteCallService) queryLocalInterface : new GassServiceProxy(iBinder);
    }

    public final RemoteCallService getGassService() throws DeadObjectException {
        return (RemoteCallService) super.getService();
    }
}
