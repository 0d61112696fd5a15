/*
 * Proxy that sends binder transactions for one interface descriptor. Callers get a request parcel
 * from newRequestParcel, write their arguments and pass it to one of the three transact methods,
 * which always recycle it. Only transactForReply hands a reply back to the caller, who must then
 * recycle it.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteServiceProxy implements IInterface {
    public final IBinder binder;
    public final String descriptor;

    public RemoteServiceProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    /**
     * On success the caller owns the returned reply; readException rethrows any exception the
     * remote side wrote before the reply is read.
     */
    public final Parcel transactForReply(int transaction, Parcel param) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.binder.transact(transaction, param, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            // The reply is recycled only on failure, because on success it is returned to the
            // caller.
            reply.recycle();
            throw e;
        } finally {
            param.recycle();
        }
    }

    public final void transact(int transaction, Parcel param) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.binder.transact(transaction, param, reply, 0);
            reply.readException();
        } finally {
            param.recycle();
            reply.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return this.binder;
    }

    public final void transactOneway(int transaction, Parcel param) throws RemoteException {
        try {
            // One-way call (flag 1)
            this.binder.transact(transaction, param, null, 1);
        } finally {
            param.recycle();
        }
    }

    public final Parcel newRequestParcel() {
        Parcel parcel = Parcel.obtain();
        // The interface token must be written first, before any arguments, so the remote side can
        // check the descriptor.
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }
}
