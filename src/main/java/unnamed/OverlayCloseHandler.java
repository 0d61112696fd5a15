/*
 * Handler that closes the first overlay present on its target, which must be an AdWebView: it
 * tries the primary overlay first, then the secondary one, and logs a message when neither exists.
 */
package unnamed;

import com.google.android.gms.ads.internal.overlay.zzd;

import java.util.Map;

public final class OverlayCloseHandler implements SleepConfig {
    @Override
    public final void handle(Object target, Map map) {
        AdWebView webView = (AdWebView) target;
        zzd overlay = webView.getOverlay();
        if (overlay != null) {
            overlay.close();
            return;
        }
        zzd secondaryOverlay = webView.getSecondaryOverlay();
        if (secondaryOverlay != null) {
            secondaryOverlay.close();
        } else {
            Logger2.log("A GMSG tried to close something that wasn't an overlay.");
        }
    }
}
