/*
 * Binder stub for the listener told when a unified native ad has loaded. asInterface turns a
 * binder into a listener, and dispatchTransaction unpacks incoming calls into
 * onUnifiedNativeAdLoaded. Both resolve a binder the same way. They use the local object when the
 * binder's local interface implements the expected type, and otherwise wrap the binder in a proxy.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class UnifiedNativeAdListenerStub extends BinderBase implements UnifiedNativeAdListener
{
    public static UnifiedNativeAdListener asInterface(final IBinder binder) {
        // A null binder gives null rather than a proxy around nothing.
        if (binder == null) {
            return null;
        }
        final IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.IOnUnifiedNativeAdLoadedListener");
        if (queryLocalInterface instanceof UnifiedNativeAdListener) {
            return (UnifiedNativeAdListener)queryLocalInterface;
        }
        return new UnifiedNativeAdListenerProxy(binder);
    }
    
    public UnifiedNativeAdListenerStub() {
        super("com.google.android.gms.ads.internal.formats.client.IOnUnifiedNativeAdLoadedListener");
    }
    
    @Override
    public final boolean dispatchTransaction(final int n, final Parcel parcel, final Parcel parcel2, final int n2) {
        // Only transaction code 1 is handled here; any other code returns false without reading
        // the parcel.
        if (n != 1) {
            return false;
        }
        UnifiedNativeAd2 nativeAd = null;
        final IBinder strongBinder = parcel.readStrongBinder();
        // When the parcel carries a null binder, the ad stays null and the callback still runs
        // with null.
        if (strongBinder != null) {
            final IInterface queryLocalInterface = strongBinder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.IUnifiedNativeAd");
            if (queryLocalInterface instanceof UnifiedNativeAd2) {
                nativeAd = (UnifiedNativeAd2)queryLocalInterface;
            }
            else {
                nativeAd = new UnifiedNativeAdProxy(strongBinder);
            }
        }
        this.onUnifiedNativeAdLoaded(nativeAd);
        // The reply records that no exception occurred before true reports the transaction as
        // handled.
        parcel2.writeNoException();
        return true;
    }
}
