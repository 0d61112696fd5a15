/*
 * Decodes incoming binder transactions for the ad loader interface. Each known transaction code
 * goes to the matching abstract method, and any result is written into the reply parcel.
 * Subclasses supply the actual loading behaviour.
 */
package unnamed;

import android.os.Parcel;

public abstract class AdLoaderStub extends BinderBase implements AdLoader {
    public AdLoaderStub() {
        super("com.google.android.gms.ads.internal.client.IAdLoader");
    }

    @Override
    public final boolean dispatchTransaction(final int what, final Parcel in, final Parcel reply, final int flags) {
        // Unknown codes return false, so the binder layer treats the call as unhandled. Codes 1
        // and 5 break out of the switch and share the empty success reply at the end.
        switch (what) {
            default: {
                return false;
            }
            case 5: {
                // Code 5 reads the request parcelable first and then an int, so the sender must
                // write them in that order.
                loadAdWithId(ParcelUtils.readParcelable(in, AdRequestParcel.CREATOR), in.readInt());
                break;
            }
            case 4: {
                final String adapterVersion = getAdapterVersion();
                // The no-exception header must come before the payload, or the caller's reader
                // will misread the reply.
                reply.writeNoException();
                reply.writeString(adapterVersion);
                return true;
            }
            case 3: {
                final boolean loading = isLoading();
                reply.writeNoException();
                ParcelUtils.writeBoolean(reply, loading);
                return true;
            }
            case 2: {
                final String mediationAdapterClassName = getMediationAdapterClassName();
                reply.writeNoException();
                reply.writeString(mediationAdapterClassName);
                return true;
            }
            case 1: {
                loadAd(ParcelUtils.readParcelable(in, AdRequestParcel.CREATOR));
                break;
            }
        }
        // Reached only by codes 1 and 5, which return nothing beyond success.
        reply.writeNoException();
        return true;
    }
}
