/*
 * Client side of a binder interface. A request starts from newRequestParcel, which writes the
 * descriptor token, and is sent by transact, which waits and rethrows remote exceptions, or by
 * transactOneway, which does not wait. Both recycle the request parcel, so callers must not reuse
 * it.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteInterfaceProxy implements IInterface {
    public final String descriptor;
    public final IBinder remote;

    public RemoteInterfaceProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    public final Parcel newRequestParcel() {
        Parcel p = Parcel.obtain();
        p.writeInterfaceToken(this.descriptor);
        return p;
    }

    public final void transact(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flag 0 makes a blocking call; readException raises any exception the remote side
            // wrote into the reply.
            this.remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    public final void transactOneway(int code, Parcel data) {
        try {
            try {
                // Flag 1 is FLAG_ONEWAY, so no reply parcel is used and the call returns without
                // waiting.
                this.remote.transact(code, data, null, 1);
            } finally {
                data.recycle();
            }
        } catch (Throwable thrown) {
            // A RemoteException passes on unchecked, because this method declares none.
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
