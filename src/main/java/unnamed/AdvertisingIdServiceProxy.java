/*
 * Binder client for the named advertising-ID service interface. Each call builds a request parcel,
 * runs a transaction by code (1, 2 or 6), reads one value from the reply and recycles that reply.
 * The methods share no state beyond the binder passed to the superclass, and any RemoteException
 * from the transaction reaches the caller.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdServiceProxy extends RemoteProxy implements RemoteStatusService {
    public AdvertisingIdServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final boolean isReady() throws RemoteException {
        Parcel parcel = newRequestParcel();
        // The reference now points at the reply parcel, so the read and recycle below act on the
        // reply.
        parcel = transactAndRead(6, parcel);
        boolean b = ParcelHelper.readBoolean(parcel);
        parcel.recycle();
        return b;
    }

    @Override
    public final String getName() throws RemoteException {
        Parcel parcel = newRequestParcel();
        // Code 1 returns a single string.
        parcel = transactAndRead(1, parcel);
        String string = parcel.readString();
        parcel.recycle();
        return string;
    }

    @Override
    public final boolean setFlag(boolean z) throws RemoteException {
        Parcel parcel = newRequestParcel();
        ParcelHelper.writeBoolean(parcel, true);
        parcel = transactAndRead(2, parcel);
        boolean b = ParcelHelper.readBoolean(parcel);
        parcel.recycle();
        return b;
    }
}
