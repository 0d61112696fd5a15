/*
 * Client side of a Binder interface. newRequestParcel starts a request with the interface
 * descriptor so the receiving stub can match it. transact then sends the request and rethrows any
 * exception the remote side wrote.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteInterfaceProxy2 implements IInterface {
    public final IBinder remote;
    public final String descriptor;

    public RemoteInterfaceProxy2(IBinder iBinder, String str) {
        this.remote = iBinder;
        this.descriptor = str;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public final Parcel newRequestParcel() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(descriptor);
        return obtain;
    }

    /**
     * Flags 0 make this a blocking two-way call. Both parcels are recycled in finally even when
     * the call throws, so the request must not be used afterwards. The reply is discarded, so this
     * method only serves calls that return no result.
     */
    public final void transact(int i, Parcel parcel) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            remote.transact(i, parcel, obtain, 0);
            obtain.readException();
        } finally {
            parcel.recycle();
            obtain.recycle();
        }
    }
}
