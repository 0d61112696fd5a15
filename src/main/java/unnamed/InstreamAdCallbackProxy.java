/*
 * Client-side proxy that turns each callback into a Binder transaction on the wrapped IBinder:
 * onAdClicked sends code 1 with no arguments, and onAdStatus sends code 2 carrying the status int.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;

public final class InstreamAdCallbackProxy extends ProxyBase implements InstreamAdCallback {
    public InstreamAdCallbackProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.instream.client.IInstreamAdCallback");
    }

    @Override
    public final void onAdClicked() {
        transact(1, obtainData());
    }

    @Override
    public final void onAdStatus(int i) {
        Parcel data = obtainData();
        data.writeInt(i);
        transact(2, data);
    }
}
