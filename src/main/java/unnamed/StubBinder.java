package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base implementation of the stub
 * binder class.
 */
public class StubBinder extends Binder implements IInterface {

    /**
     * Creates a new stub binder that acts
     * as its own interface.
     *
     * @param string the interface descriptor.
     * */
    public StubBinder(String string) {
        this.attachInterface(this, string);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Binder transaction handler.
     *
     * @param code method of transaction
     * @param data data used for transaction
     * @param reply reply to transaction
     * @param flags binder flags
     * */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code <= 0xFFFFFF) {
            data.enforceInterface(this.getInterfaceDescriptor());
        } else if (super.onTransact(code, data, reply, flags)) {
            return true;
        }
        return onInternalTransact(code, data, reply, flags);
    }

    /**
     * Binder transaction callback.
     *
     * @param code method of transaction
     * @param data data used for transaction
     * @param reply reply to transaction
     * @param flags binder flags
     * */
    public boolean onInternalTransact(int code, Parcel data, Parcel reply, int flags) {
        throw null;
    }
}
