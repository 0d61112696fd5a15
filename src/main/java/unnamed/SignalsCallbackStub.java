/*
 * Receiving side of the signals callback binder. It registers the interface descriptor and turns
 * incoming transactions into onSuccess or onFailure calls, which subclasses implement.
 */
package unnamed;

import android.os.Parcel;

public abstract class SignalsCallbackStub extends BinderBase implements SignalsCallback {
    public SignalsCallbackStub() {
        super("com.google.android.gms.ads.internal.mediation.client.rtb.ISignalsCallback");

    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        String parcel;
        switch (code) {

            case 1:
                parcel = data.readString();
                this.onSuccess(parcel);
                break;
            case 2:
                parcel = data.readString();
                this.onFailure(parcel);
                break;
            default:
                return false;
        }

        reply.writeNoException();
        return true;
    }
}
