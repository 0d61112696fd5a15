/*
 * Builds a native ad loader in one of three ways from the same five inputs set once in the
 * constructor. The local path goes through the loader factory. The remote path hands the inputs to
 * a supplied builder with the context wrapped. The fallback path records the fallback and returns
 * a loader that takes none of the stored inputs.
 */
package unnamed;

import android.content.Context;

public final class AdLoaderTask extends NativeAdFactory {
    public final String adUnitId;
    public final ViewBinder adRequest;
    public final RemoteDataService adOptions;
    public final Context context;
    public final NativeAdLoader loaderFactory;

    public AdLoaderTask(NativeAdLoader loaderFactory, Context context, ViewBinder adManagerAdRequest, String adUnitId, RemoteDataService nativeAdOptionsParcel) {
        this.loaderFactory = loaderFactory;
        this.context = context;
        this.adRequest = adManagerAdRequest;
        this.adUnitId = adUnitId;
        this.adOptions = nativeAdOptionsParcel;
    }

    @Override
    public final Object createLocal() {
        // The final argument is 1 here, while the remote path passes 15000000 in the same
        // position.
        return NativeAdLoader.getLoaderFactory(this.loaderFactory).createLoader(this.context, this.adRequest, this.adUnitId, this.adOptions, 1);
    }

    @Override
    public final Object createFallback() {
        // The fallback is recorded under the label "banner" before the loader is created, so it is
        // logged even though the returned loader ignores the request data.
        NativeAdLoader.recordFallback(this.context, "banner");
        return new FallbackAdLoader();
    }

    @Override
    public final Object createRemote(NativeAdBuilder builder) {
        // The context is wrapped before it is passed to the builder; the local path passes it
        // unwrapped.
        return builder.createAdLoader(ObjectWrapper2.wrap(this.context), this.adRequest, this.adUnitId, this.adOptions, 15000000);
    }
}
