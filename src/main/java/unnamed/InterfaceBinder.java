/*
 * Binder that registers itself as the local IInterface under the given tag and routes each
 * transaction. Codes above 0xFFFFFF are offered to Binder, while lower codes must pass
 * enforceInterface against the descriptor. Anything left unhandled goes to dispatchTransaction, a
 * public method that subclasses can override to serve their own codes.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class InterfaceBinder extends Binder implements IInterface {

  public InterfaceBinder(String tag) {
    attachInterface(this, tag);
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    boolean handled = false;
    // Codes above the user range go to Binder; the rest must carry this interface's token.
    if (code > 0xFFFFFF) {
      handled = super.onTransact(code, data, reply, flags);
    } else {
      data.enforceInterface(getInterfaceDescriptor());
    }
    if (handled) {
      return true;
    }
    return dispatchTransaction(code, data, reply, flags);
  }

  public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
    throw null;
  }
}
