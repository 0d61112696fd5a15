/*
 * Client-side binder proxy. create writes the wrapped object into a parcel from the base class and
 * sends it as transaction code 1. It then returns the strong binder read from the reply.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;

public final class AdOverlayCreatorProxy extends ProxyBase implements AdOverlayCreator {
    public AdOverlayCreatorProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.overlay.client.IAdOverlayCreator");
    }

    @Override
    public final IBinder create(WrappedObject wrappedObject) {
        Parcel obtainAndWriteInterfaceToken = obtainParcel();
        AdsParcelUtils.writeObject(obtainAndWriteInterfaceToken, wrappedObject);
        Parcel transactForResult = transactForResult(1, obtainAndWriteInterfaceToken);
        IBinder readStrongBinder = transactForResult.readStrongBinder();
        // The binder is read before the reply parcel is recycled, since a recycled parcel must not
        // be read again.
        transactForResult.recycle();
        return readStrongBinder;
    }
}
