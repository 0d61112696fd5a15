/*
 * NativeAdFactory for rewarded video that holds a context, a RemoteDataService and a
 * NativeAdLoader. fetchAdResponse passes c90.h0(context), the params and 15000000 to builder.zza,
 * and initRewarded reports a rewarded_video fallback and returns a stub. buildAdLoader creates a
 * loader from the rewarded video factory with the same context and params.
 */
package unnamed;

import android.content.Context;

public final class RewardedVideoLoader extends NativeAdFactory {
    public final Context context;
    public final RemoteDataService params;
    public final NativeAdLoader loaderFactory;

    public RewardedVideoLoader(NativeAdLoader adLoaderBuilder, Context context, RemoteDataService dataService) {
        this.loaderFactory = adLoaderBuilder;
        this.context = context;
        this.params = dataService;
    }

    @Override
    public final Object fetchAdResponse(NativeAdBuilder builder) {
        return builder.zza(c90.h0(context), params, 15000000);
    }

    @Override
    public final Object initRewarded() {
        NativeAdLoader.reportFallback(context, "rewarded_video");
        return new RewardedVideoAdStub();
    }

    @Override
    public final Object buildAdLoader() {
        return NativeAdLoader.getRewardedVideoFactory(loaderFactory).create(context, params);
    }
}
