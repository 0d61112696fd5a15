/*
 * Client-side binder proxy for the remote ad-loader interface named in the constructor. Each
 * method packs its arguments into a parcel from obtainParcel and sends it under a fixed
 * transaction code: 1 loads an ad, 2 gets the adapter class name, 3 gets the loading flag, 4 gets
 * the adapter version and 5 loads an ad with a count. Getters read one value from the reply and
 * then recycle it, while void calls go through transactVoid and read nothing back.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;

public final class AdLoaderProxy extends ProxyBase implements AdLoaderInterface
{
    public AdLoaderProxy(final IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.client.IAdLoader");
    }
    
    @Override
    public final String getMediationAdapterVersion() {
        final Parcel reply = this.transactAndRead(4, this.obtainParcel());
        final String value = reply.readString();
        reply.recycle();
        return value;
    }
    
    @Override
    public final boolean isLoading() {
        final Parcel reply = this.transactAndRead(3, this.obtainParcel());
        final boolean value = ParcelUtils.readBoolean(reply);
        reply.recycle();
        return value;
    }
    
    @Override
    public final String getMediationAdapterClassName() {
        final Parcel reply = this.transactAndRead(2, this.obtainParcel());
        final String value = reply.readString();
        reply.recycle();
        return value;
    }
    
    @Override
    public final void loadAd(final AdRequestParcel request) {
        final Parcel data = this.obtainParcel();
        ParcelUtils.writeParcelable(data, request);
        this.transactVoid(1, data);
    }
    
    @Override
    public final void loadAdWithCount(final AdRequestParcel request, final int n) {
        final Parcel data = this.obtainParcel();
        ParcelUtils.writeParcelable(data, request);
        // The count is written after the request, so the remote side must read them in that order.
        data.writeInt(n);
        this.transactVoid(5, data);
    }
}
