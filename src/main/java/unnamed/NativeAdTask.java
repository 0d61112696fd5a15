/*
 * Gives a native-ad factory three ways to produce an ad from a stored context, ad unit id and
 * request. It can return a new default object after calling NativeAdLoader.h with native_ad, ask a
 * builder for one, or go through the owner's loader.
 */
package unnamed;

import android.content.Context;

public final class NativeAdTask extends NativeAdFactory {
    public final NativeAdLoader owner;
    public final Context context;
    public final String adUnitId;
    public final RemoteDataService request;

    public NativeAdTask(NativeAdLoader nativeAdLoader, Context context, String adUnitId, RemoteDataService remoteDataService) {
        this.owner = nativeAdLoader;
        this.context = context;
        this.adUnitId = adUnitId;
        this.request = remoteDataService;
    }

    @Override
    public final Object createDefaultAd() {
        NativeAdLoader.h(this.context, "native_ad");
        return new rc0();
    }

    @Override
    public final Object fetchAd(NativeAdBuilder builder) {
        // The context is wrapped by ObjectWrapper2.h0 before it is passed to the builder with the
        // id, the request and a fixed number.
        return builder.zza(ObjectWrapper2.h0(this.context), this.adUnitId, this.request, 15000000);
    }

    @Override
    public final Object fetchRemoteAd() {
        // Uses the loader that NativeAdLoader.f returns for the owner, not a builder.
        return NativeAdLoader.f(this.owner).c(this.context, this.adUnitId, this.request);
    }
}
