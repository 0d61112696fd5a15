/*
 * Client-side binder proxy for the Fit sessions interface, created with that interface's
 * descriptor string.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class GoogleFitSessionsProxy
        extends RemoteInterfaceProxy
        implements GoogleFitSessionsApi {

    public GoogleFitSessionsProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.fitness.internal.IGoogleFitSessionsApi");
    }

    @Override
    public final void insertSession(SessionRequestData request) throws RemoteException {
        Parcel parcel = newRequestParcel();
        ParcelWriter.writeParcelable(parcel, request);

        // Sends the parcelled request under transaction code 3. The remote side must handle its
        // sessions call under the same code.
        transact(3, parcel);

    }
}
