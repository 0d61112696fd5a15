/*
 * Binder interface with one call that delivers a ResultParcel and may throw RemoteException.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface NotificationCallback
        extends IInterface
{
    public abstract void notifyCallback(ResultParcel paramResultParcel)
            throws RemoteException;
}
