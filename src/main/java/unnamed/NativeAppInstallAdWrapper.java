/*
 * Adapter that exposes a mediation NativeAppInstallAdMapper through the NativeAppInstallAdBase
 * interface. Text, rating, extras and override flags pass straight through. Images are copied into
 * NativeAdImage objects. Views arrive and leave wrapped in ObjectWrapper: ObjectWrapper2 unwraps
 * them before the mapper is called and wraps them on return. AdChoices info and the media wrapper
 * are always null.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.mediation.NativeAppInstallAdMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Keep
public final class NativeAppInstallAdWrapper extends NativeAppInstallAdBase {
    /**
     * Every delegating call goes to this mapper, which is set once in the constructor.
     */
    public final NativeAppInstallAdMapper mapper;

    public NativeAppInstallAdWrapper(NativeAppInstallAdMapper nativeAppInstallAdMapper) {
        this.mapper = nativeAppInstallAdMapper;
    }

    @Override
    public final String getHeadline() {
        return this.mapper.getHeadline();
    }

    @Override
    public final List getImages() {
        // A null image list from the mapper stays null. Otherwise each image's drawable, URI,
        // scale, width and height are copied into a new list in the same order, so an empty input
        // gives an empty list.
        List<NativeAd.Image> images = this.mapper.getImages();
        if (images != null) {
            ArrayList arrayList = new ArrayList();
            for (NativeAd.Image image : images) {
                arrayList.add(new NativeAdImage(image.getDrawable(), image.getUri(), image.getScale(), image.getWidth(), image.getHeight()));
            }
            return arrayList;
        }
        return null;
    }

    @Override
    public final String getBody() {
        return this.mapper.getBody();
    }

    @Override
    public final String getPrice() {
        return this.mapper.getPrice();
    }

    @Override
    public final double getStarRating() {
        return this.mapper.getStarRating();
    }

    @Override
    public final String getStore() {
        return this.mapper.getStore();
    }

    @Override
    public final String getCallToAction() {
        return this.mapper.getCallToAction();
    }

    @Override
    public final void trackViews(ObjectWrapper objectWrapper, ObjectWrapper objectWrapper2, ObjectWrapper objectWrapper3) {
        // The first wrapper must hold a View and the other two HashMaps of views; otherwise the
        // casts throw ClassCastException.
        HashMap clickableViews = (HashMap) ObjectWrapper2.unwrap(objectWrapper2);
        HashMap nonClickableViews = (HashMap) ObjectWrapper2.unwrap(objectWrapper3);
        this.mapper.trackViews((View) ObjectWrapper2.unwrap(objectWrapper), clickableViews, nonClickableViews);
    }

    @Override
    public final void trackView(ObjectWrapper objectWrapper) {
        this.mapper.trackView((View) ObjectWrapper2.unwrap(objectWrapper));
    }

    @Override
    public final ObjectWrapper getWrappedAdView() {
        // When the mapper has no view, this returns null rather than a wrapper around null.
        View view = this.mapper.zzacd();
        if (view == null) {
            return null;
        }
        return ObjectWrapper2.wrap(view);
    }

    @Override
    public final ObjectWrapper getWrappedAdChoicesContent() {
        // Same rule as above: a missing AdChoices view gives null, not a wrapped null.
        View adChoicesContent = this.mapper.getAdChoicesContent();
        if (adChoicesContent == null) {
            return null;
        }
        return ObjectWrapper2.wrap(adChoicesContent);
    }

    @Override
    public final void untrackView(ObjectWrapper objectWrapper) {
        this.mapper.untrackView((View) ObjectWrapper2.unwrap(objectWrapper));
    }

    @Override
    public final boolean getOverrideClickHandling() {
        return this.mapper.getOverrideClickHandling();
    }

    @Override
    public final boolean getOverrideImpressionRecording() {
        return this.mapper.getOverrideImpressionRecording();
    }

    @Override
    public final Bundle getExtras() {
        return this.mapper.getExtras();
    }

    @Override
    public final void handleClick(ObjectWrapper objectWrapper) {
        this.mapper.handleClick((View) ObjectWrapper2.unwrap(objectWrapper));
    }

    @Override
    public final void recordImpression() {
        this.mapper.recordImpression();
    }

    @Override
    public final AttributionInfo getAdChoicesInfo() {
        return null;
    }

    @Override
    public final ObjectWrapper getMediaWrapper() {
        return null;
    }

    @Override
    public final NativeAdImageInterface getIcon() {
        // The icon is converted the same way as the entries of getImages, and a null icon gives
        // null.
        NativeAd.Image icon = this.mapper.getIcon();
        if (icon != null) {
            return new NativeAdImage(icon.getDrawable(), icon.getUri(), icon.getScale(), icon.getWidth(), icon.getHeight());
        }
        return null;
    }

    @Override
    public final MediaView getVideoController() {
        // Returns null when the mapper has no video controller; otherwise returns the result of
        // zzdh on it.
        if (this.mapper.getVideoController() != null) {
            return this.mapper.getVideoController().zzdh();
        }
        return null;
    }
}
