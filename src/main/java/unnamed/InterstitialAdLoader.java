/*
 * Gives the NativeAdFactory base three ways to obtain an interstitial ad, all from the same stored
 * context, size info, ad unit id and request. The three are a local FallbackAd after the fallback
 * is reported, the creator held by the NativeAdLoader, or a client builder given a wrapped
 * context.
 */
package unnamed;

import android.content.Context;

public final class InterstitialAdLoader extends NativeAdFactory {
    public final NativeAdLoader adapterFactory;
    public final Context context;
    public final ViewBinder adSizeInfo;
    public final String adUnitId;
    public final RemoteDataService requestInfo;

    @Override
    public final Object fromFallback() {
        NativeAdLoader.reportFallback( this.context, "interstitial");
        return new FallbackAd();
    }

    @Override
    public final Object fromCreator() {
        return NativeAdLoader.getCreator( this.adapterFactory ).create( this.context, this.adSizeInfo, this.adUnitId, this.requestInfo, 2);
    }

    @Override
    public final Object fromClient(NativeAdBuilder client) {
        // The context is wrapped before it is handed to the client; the numeric constants here and
        // in fromCreator are passed through unchanged.
        return client.createAd(ObjectWrapper2.wrap(this.context), this.adSizeInfo, this.adUnitId, this.requestInfo, 15000000);
    }

    public InterstitialAdLoader(NativeAdLoader adapterFactory, Context context, ViewBinder adSizeInfo, String adUnitId, RemoteDataService adRequest) {
        this.adapterFactory = adapterFactory;
        this.context = context;
        this.adSizeInfo = adSizeInfo;
        this.adUnitId = adUnitId;
        this.requestInfo = adRequest;
    }
}
