/*
 * Binder stub for the IAdapterCreator descriptor. asInterface gives callers either the
 * same-process RemoteDataService or an AdapterCreatorProxy. dispatchTransaction unpacks incoming
 * calls into the abstract getDaySummary, isSynced and getSleepData methods and writes their
 * replies.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class AdapterCreatorStub extends BinderBase implements RemoteDataService {
    public AdapterCreatorStub() {
        super("com.google.android.gms.ads.internal.mediation.client.IAdapterCreator");
    }

    public static RemoteDataService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.mediation.client.IAdapterCreator");
        // A local object that implements RemoteDataService means the caller shares this process,
        // so it is returned directly. Any other binder, including one with no local interface, is
        // wrapped in a proxy.
        return queryLocalInterface instanceof RemoteDataService ? (RemoteDataService) queryLocalInterface : new AdapterCreatorProxy(iBinder);
    }

    @Override
    public final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) {
        boolean isSynced;
        IInterface iActivityRecognitionResult;
        // Codes 1 and 3 each read one string and reply with an interface, and code 2 replies with
        // a boolean. Any other code returns false, so the transaction counts as not handled here.
        if (i == 1) {
            iActivityRecognitionResult = getDaySummary(parcel.readString());
        } else if (i == 2) {
            isSynced = isSynced(parcel.readString());
            parcel2.writeNoException();
            ParcelUtils.writeBoolean(parcel2, isSynced);
            return true;
        } else if (i != 3) {
            return false;
        } else {
            iActivityRecognitionResult = getSleepData(parcel.readString());
        }
        parcel2.writeNoException();
        ParcelUtils.writeStrongInterface(parcel2, iActivityRecognitionResult);
        return true;
    }
}
