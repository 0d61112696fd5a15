/*
 * Computes a width-over-height aspect ratio for a native ad, or 0 when none can be found. Sources
 * are tried in order: the delegate's own value, then the video controller's value, then the first
 * image's declared size, then the image drawable's intrinsic size.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.RemoteException;

@AdsComponent
public final class AspectRatioProvider extends AdProviderBase {

    public final AdDelegate delegate;

    public AspectRatioProvider(AdDelegate nativeListener) {
        this.delegate = nativeListener;
    }

    @Override
    public final float getAspectRatio() {
        AdFlag<Boolean> aspectRatioFlag = AdFlags.aspectRatioEnabled;
        // With the flag off, no source is consulted and 0 is returned.
        if (!AdsRuntime.getFlagReader().getValue(aspectRatioFlag).booleanValue()) {
            return 0.0f;
        }
        // Any non-zero delegate value, negative included, wins over every other source.
        if (delegate.getAspectRatio() != 0.0f) {
            return delegate.getAspectRatio();
        }
        if (delegate.getVideoController() != null) {
            return getVideoControllerAspectRatio();
        }

        return getDrawableAspectRatio();
    }

    public final float getDrawableAspectRatio() {
        if (delegate.getImages().isEmpty()) {
            return 0.0f;
        }
        ImageHolder imageHolder = (ImageHolder) delegate.getImages().get(0);
        // A value of -1 marks an unknown side. For example, an image 1200 wide and 600 high gives
        // 2.0.
        if (!(imageHolder.getWidth() == -1 || imageHolder.getHeight() == -1)) {
            return ((float) imageHolder.getWidth()) / ((float) imageHolder.getHeight());
        }
        try {
            // The drawable is reached by unwrapping its wrapper. A null drawable or an intrinsic
            // side of -1 yields 0.
            Drawable drawable = (Drawable) ObjectWrapper2.unwrap(imageHolder.getDrawableWrapper());
            return (drawable == null || drawable.getIntrinsicWidth() == -1 || drawable.getIntrinsicHeight() == -1) ? 0.0f : ((float) drawable.getIntrinsicWidth()) / ((float) drawable.getIntrinsicHeight());
        } catch (RemoteException e) {
            Logger2.error("RemoteException getting Drawable for aspect ratio calculation.", e);
            return 0.0f;
        }
    }

    public final float getVideoControllerAspectRatio() {
        try {
            // The controller's ratio is returned as given. A RemoteException becomes 0.
            return delegate.getVideoController().getAspectRatio();
        } catch (RemoteException e) {
            Logger2.error("Remote exception getting video controller aspect ratio.", e);
            return 0.0f;
        }
    }
}
