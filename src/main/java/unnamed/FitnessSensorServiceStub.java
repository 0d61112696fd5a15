/*
 * Server-side Binder stub that decodes incoming transactions and forwards them to the abstract
 * OverlayAdService methods a subclass implements. Each handled code reads a typed parcelable and
 * then a callback binder, in the order the caller wrote them. Unknown codes return false, so the
 * transaction is reported as not handled.
 */
package unnamed;

import android.os.Parcel;

public abstract class FitnessSensorServiceStub extends StubBinder implements OverlayAdService {
    public FitnessSensorServiceStub() {
        super("com.google.android.gms.fitness.internal.service.IFitnessSensorService");
    }

    @Override
    public final boolean onInternalTransact(int code, Parcel parcel, Parcel reply, int flags) {

        // Code 1 goes to loadAd, code 2 to initialize and code 3 to showAd.
        switch (code) {
            case 1: {
                DataTypeListRequest dataTypeListRequest = ParcelWriter.readTyped(parcel, DataTypeListRequest.CREATOR);
                loadAd(dataTypeListRequest, DataSourcesCallbackStub.asInterface(parcel.readStrongBinder()));
                return true;
            }
            case 2: {
                AdRequestHolder adRequestHolder = ParcelWriter.readTyped(parcel, AdRequestHolder.CREATOR);
                initialize(adRequestHolder, StatusCallbackStub.asInterface(parcel.readStrongBinder()));
                return true;
            }
            case 3: {
                AdShowParcel adShowParcel = ParcelWriter.readTyped(parcel, AdShowParcel.CREATOR);
                showAd(adShowParcel, StatusCallbackStub.asInterface(parcel.readStrongBinder()));
                return true;
            }
            default:
                return false;
        }
    }
}
