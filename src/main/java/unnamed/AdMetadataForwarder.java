/*
 * Passes each ad-metadata change on to the wrapped AdMetadataListener, which may be null.
 */
package unnamed;

import com.google.android.gms.ads.reward.AdMetadataListener;

@AdsAnnotation
public final class AdMetadataForwarder extends AdMetadataListenerBase {
    public final AdMetadataListener listener;

    public AdMetadataForwarder(AdMetadataListener adMetadataListener) {
        this.listener = adMetadataListener;
    }

    @Override
    public final void onAdMetadataChanged() {
        AdMetadataListener adMetadataListener = this.listener;
        // A null listener is allowed, and the event is then dropped without error.
        if (adMetadataListener != null) {
            adMetadataListener.onAdMetadataChanged();
        }
    }
}
