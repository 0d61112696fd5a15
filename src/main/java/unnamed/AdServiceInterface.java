/*
 * Binder interface for one native ad. Clients register click and impression listeners, read the
 * ad's text, rating, store, price, extras, images and icon, and query its video state. They also
 * report views and impressions. Views and listeners cross the process boundary wrapped in
 * RemoteObjectHandle.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;

import java.util.List;

public interface AdServiceInterface extends IInterface
{
    void setClickListener(RemoteObjectHandle objectWrapper);
    void setImpressionListener(RemoteObjectHandle objectWrapper);
    AdChoicesIconInfo getAdChoicesIcon();
    String getHeadline();
    String getBody();
    String getCallToAction();
    Bundle getExtras();
    RemoteObjectHandle getCoverView();
    List getImages();

    VideoControllerHandle getVideoController();

    boolean isMuted();

    boolean hasVideoContent();

    void trackView(RemoteObjectHandle view);

    void recordImpression();

    void trackViews(RemoteObjectHandle primary, RemoteObjectHandle secondary, RemoteObjectHandle tertiary);

    double getStarRating();

    NativeAdImageInterface getIconImage();

    String getStore();

    String getPrice();

    RemoteObjectHandle getMediaView();

    RemoteObjectHandle getOverlay();
}
