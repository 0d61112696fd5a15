/*
 * Turns a binder into a RemoteStatusService: a null binder gives null, a local object under the
 * advertising-id descriptor that already implements it is returned as is, and anything else is
 * wrapped in a proxy.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AdvertisingIdServiceStub extends BinderStub implements RemoteStatusService {
    public static RemoteStatusService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface service = binder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        if (service instanceof RemoteStatusService) {
            return (RemoteStatusService) service;
        }
        return new AdvertisingIdServiceProxy(binder);
    }
}
