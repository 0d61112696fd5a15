/*
 * Supplies three alternative ways to produce a search ad manager for a fixed context, ad size and
 * ad unit. It can go through the creator obtained from the loader, return a fallback object, or
 * call a supplied builder.
 */
package unnamed;

import android.content.Context;

public final class AsyncSearchAdCreator extends NativeAdFactory {
    public final NativeAdLoader adManagerFactory;
    public final ViewBinder adSize;
    public final Context context;
    public final String adUnitId;

    public AsyncSearchAdCreator(NativeAdLoader nativeAdLoader, Context context, ViewBinder adSize, String adUnitId) {
        this.adManagerFactory = nativeAdLoader;
        this.context = context;
        this.adSize = adSize;
        this.adUnitId = adUnitId;
    }

    @Override
    public final Object createFromFactory() {
        return NativeAdLoader.getRemoteCreator(this.adManagerFactory).createAdManager(this.context, this.adSize, this.adUnitId, null, 3);
    }

    @Override
    public final Object createDefault() {
        // Reports the fallback under the "search" label before returning a new FallbackAdManager.
        NativeAdLoader.onFallback(this.context, "search");
        return new FallbackAdManager();
    }

    @Override
    public final Object createFromRemote(NativeAdBuilder builder) {
        return builder.createSearchAdManager(ObjectWrapper2.wrap(this.context), this.adSize, this.adUnitId, 15000000);
    }
}
