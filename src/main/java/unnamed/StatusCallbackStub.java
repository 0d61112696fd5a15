/*
 * Binder stub for the IStatusCallback descriptor. asInterface returns null for a null binder, the
 * local object when it is already a StatusCallback, and otherwise a StatusCallbackProxy around the
 * binder. Incoming code 1 reads a Status from the parcel and passes it to onResult; any other code
 * returns false.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;

/**
 * Abstract stub for {@link StatusCallback}.
 */
public abstract class StatusCallbackStub extends StubBinder implements StatusCallback {

  public StatusCallbackStub() {
    super("com.google.android.gms.fitness.internal.IStatusCallback");
  }

  public static StatusCallback asInterface(IBinder iBinder) {
    if (iBinder == null) {
      return null;
    }
    IInterface iInterface = iBinder.queryLocalInterface(
        "com.google.android.gms.fitness.internal.IStatusCallback");
    if (iInterface instanceof StatusCallback) {
      return (StatusCallback) iInterface;
    }
    return new StatusCallbackProxy(iBinder);
  }

  @Override
  public final boolean onInternalTransact(int code, Parcel source, Parcel reply, int flags) {
    switch (code) {
      case 1:
        onResult(ParcelWriter.readTypedObject(source, Status.CREATOR));
        return true;
      default:
        return false;
    }
  }
}
