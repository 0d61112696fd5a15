/*
 * Binder proxy for a banner callback. onBannerLoaded sends the wrapped object as transaction 1,
 * and onBannerFailed sends the error string as transaction 2. Both go through the base class
 * transact and read no reply here.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;

public final class BannerCallbackProxy extends ProxyBase implements BannerCallback {
    public BannerCallbackProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.mediation.client.rtb.IBannerCallback");
    }

    @Override
    public final void onBannerLoaded(WrappedObject wrappedObject) {
        Parcel obtainAndWriteInterfaceToken = obtainParcel();
        AdsParcelUtils.writeObject(obtainAndWriteInterfaceToken, wrappedObject);
        transact(1, obtainAndWriteInterfaceToken);
    }

    @Override
    public final void onBannerFailed(String str) {
        Parcel obtainAndWriteInterfaceToken = obtainParcel();
        obtainAndWriteInterfaceToken.writeString(str);
        transact(2, obtainAndWriteInterfaceToken);
    }
}
