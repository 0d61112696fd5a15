/*
 * Builds native ad view objects over two FrameLayouts and a Context in three ways: through a given
 * builder with both containers wrapped by ObjectWrapper2, through the creator obtained from the
 * stored NativeAdLoader, or, in createView, by recording a native_ad_view_delegate fallback and
 * returning a local NativeAdViewImpl.
 */
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

public final class NativeAdContainerFactory extends NativeAdFactory
{
    public final NativeAdLoader delegate;

    public final FrameLayout firstContainer;

    public final FrameLayout secondContainer;
    public final Context context;

    public NativeAdContainerFactory(NativeAdLoader delegate, FrameLayout firstContainer, FrameLayout secondContainer, Context context) {
        this.delegate = delegate;
        this.firstContainer = firstContainer;
        this.secondContainer = secondContainer;
        this.context = context;
    }

    @Override
    public final Object createNativeAd(NativeAdBuilder delegate) {
        // The parameter named delegate shadows the field, so this uses the builder passed in, not
        // the stored NativeAdLoader.
        return delegate.createViewDelegate(ObjectWrapper2.wrap(firstContainer), ObjectWrapper2.wrap(secondContainer));
    }

    @Override
    public final Object createView() {
        NativeAdLoader.recordFallback(context, "native_ad_view_delegate");
        return new NativeAdViewImpl();
    }

    @Override
    public final Object createAdView() {
        return NativeAdLoader.getDelegateCreator(delegate).create(context, firstContainer, secondContainer);
    }
}
