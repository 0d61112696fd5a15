/*
 * Binder interface with one callback that delivers a ParcelableStringMap and a
 * FileDescriptorReceiver and may throw RemoteException.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface ResultCallback2 extends IInterface
{
    void onResult(ParcelableStringMap mapResult, FileDescriptorReceiver mode)
            throws RemoteException;
}
