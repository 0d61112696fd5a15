/*
 * Client-side binder proxy that forwards initialization results to a remote initialization
 * callback.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;

import java.util.List;

public final class InitializationCallbackProxy extends ProxyBase implements AlertListListener
{
    public InitializationCallbackProxy(final IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.initialization.IInitializationCallback");
    }
    
    @Override
    public final void onResults(final List<InitializationEntry> list) {
        final Parcel parcel = this.obtainParcel();
        // The entries are written as a typed list and sent as transaction code 1.
        parcel.writeTypedList(list);
        this.sendTransaction(1, parcel);
    }
}
