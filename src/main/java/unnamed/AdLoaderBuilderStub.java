/*
 * Server side of a Binder interface. dispatchTransaction decodes each incoming transaction code
 * and reads that call's arguments from the request parcel in the order the caller wrote them. It
 * then calls the matching method on this object and writes a no-exception reply. Interface
 * arguments arrive as binders and become local objects or proxies, and parcelable arguments are
 * read through ParcelUtils with each type's CREATOR. Codes other than 1–10, 13 and 14 return
 * false, so they count as not handled.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.ads.formats.PublisherAdViewOptions;

public abstract class AdLoaderBuilderStub extends BinderBase implements NativeAdBinderApi {
    public AdLoaderBuilderStub() {
        // The descriptor string passed to BinderBase is the same name callers write as their
        // interface token.
        super("com.google.android.gms.ads.internal.client.IAdLoaderBuilder");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        VideoControllerApi videoController;
        IInterface localInterface;
        AdListenerApi adListener;
        IInterface localInterface2;
        CorrelationIdProviderApi correlationIdProvider;
        switch (code) {
            case 1:
                // writeNoException goes before the result because the caller reads the exception
                // header first and then the interface.
                videoController = this.getVideoController();
                reply.writeNoException();
                ParcelUtils.writeStrongInterface(reply, videoController);
                return true;
            case 2:
                // A null binder becomes a null listener. A binder from the same process that
                // already implements AdListenerApi is used directly, and any other binder is
                // wrapped in AdListenerProxy for remote calls.
                IBinder strongBinder = data.readStrongBinder();
                if (strongBinder == null) {
                    adListener = null;
                } else {
                    localInterface = strongBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IAdListener");
                    adListener = localInterface instanceof AdListenerApi ? (AdListenerApi) localInterface : new AdListenerProxy(strongBinder);
                }
                this.setAdRequest(adListener);
                reply.writeNoException();
                return true;
            case 3:
                this.setAdMetadata(AdMetadataListenerStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 4:
                this.setAdListener(AdLoadedListenerStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 5:
                // Reads one string and then two binders, strictly in that order.
                this.setCustomTemplateListener(data.readString(), CustomTemplateListenerStub.asInterface(data.readStrongBinder()), CustomClickListenerStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 6:
                this.setNativeAdListener(ParcelUtils.readParcelable(data, NativeAdOptionsParcel.CREATOR));
                reply.writeNoException();
                return true;
            case 7:
                IBinder strongBinder2 = data.readStrongBinder();
                if (strongBinder2 == null) {
                    correlationIdProvider = null;
                } else {
                    // Same conversion as case 2: null stays null, a local CorrelationIdProviderApi
                    // is used directly, and anything else is wrapped in
                    // CorrelationIdProviderProxy.
                    localInterface2 = strongBinder2.queryLocalInterface("com.google.android.gms.ads.internal.client.ICorrelationIdProvider");
                    correlationIdProvider = localInterface2 instanceof CorrelationIdProviderApi ? (CorrelationIdProviderApi) localInterface2 : new CorrelationIdProviderProxy(strongBinder2);
                }
                this.setAdRequestConfig(correlationIdProvider);
                reply.writeNoException();
                return true;
            case 8:
                // The listener binder is read before the ViewBinder parcelable.
                this.loadAd(AdViewLoadedListenerStub.asInterface(data.readStrongBinder()), ParcelUtils.readParcelable(data, ViewBinder.CREATOR));
                reply.writeNoException();
                return true;
            case 9:
                this.setPublisherAdViewOptions(ParcelUtils.readParcelable(data, PublisherAdViewOptions.CREATOR));
                reply.writeNoException();
                return true;
            case 10:
                this.setOnAdMapperListener(UnifiedNativeAdListenerStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 13:
                this.setAdLoaderCallback(ParcelUtils.readParcelable(data, IntParcelable.CREATOR));
                reply.writeNoException();
                return true;
            case 14:
                this.setAdCallback(InstreamAdLoadCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            // Codes 11 and 12 fall here like any unknown code and are reported as not handled.
            default:
                return false;
        }
    }
}
