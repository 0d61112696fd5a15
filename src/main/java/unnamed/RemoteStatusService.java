/*
 * Binder interface with three remote calls, each of which can throw RemoteException when the IPC
 * fails.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteStatusService extends IInterface {
    boolean isReady() throws RemoteException;

    boolean setFlag(final boolean z) throws RemoteException;

    String getName() throws RemoteException;
}
