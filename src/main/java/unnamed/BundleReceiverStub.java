package unnamed;

import android.os.Bundle;
import android.os.Parcel;

/**
 * Binder stub that receives a {@link Bundle} through transaction code 1.
 */
public abstract class BundleReceiverStub extends BinderStub implements CallbackBundleListener {

    public BundleReceiverStub() {
        super("com.google.android.gms.measurement.api.internal.IBundleReceiver");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        // Any other code returns false, reporting it as not handled by this stub.
        if (code != 1) {
            return false;
        }
        // The Bundle is read with Bundle.CREATOR and handed to the subclass's deliverBundle.
        this.deliverBundle(MeasurementParcelUtils.readParcelable(
                data,
                Bundle.CREATOR));
        // The success reply is written only after deliverBundle returns without throwing.
        reply.writeNoException();
        return true;
    }
}
