/*
 * Forwards adapter initialization outcomes across a binder as transactions on the callback
 * interface. Success sends code 2 with an empty parcel. Failure sends code 3 with the message
 * string as its only payload.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;

public final class AdapterInitializationCallbackProxy extends ProxyBase implements InitializationListener {
    public AdapterInitializationCallbackProxy(final IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.initialization.IAdapterInitializationCallback");
    }

    @Override
    public final void onInitializationSucceeded() {
        sendOneway(2, obtainParcel());
    }

    @Override
    public final void onInitializationFailed(String message) {
        final Parcel obtainParcel = obtainParcel();
        obtainParcel.writeString(message);
        sendOneway(3, obtainParcel);
    }
}
