/*
 * Binder base that registers itself as the local implementation of a given interface descriptor
 * and forwards every transaction the base class does not handle to onCustomTransact.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteInterfaceStub extends Binder implements IInterface {
    public RemoteInterfaceStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
   public IBinder asBinder() {
      return this;
   }

   public boolean onCustomTransact(int code, Parcel data, Parcel reply, int flags) {
      throw null;
   }

   @Override
   public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      boolean handled;
      // Codes above the user range go to the Binder base class first
      if (code > 16777215) {
         handled = super.onTransact(code, data, reply, flags);
      } else {
         // For user codes, the caller's interface token must match this stub's descriptor;
         // enforceInterface throws SecurityException otherwise, before any dispatch.
         data.enforceInterface(getInterfaceDescriptor());
         handled = false;
      }

      return handled ? true : onCustomTransact(code, data, reply, flags);
   }
}
