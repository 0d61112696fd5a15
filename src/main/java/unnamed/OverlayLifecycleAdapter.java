/*
 * Passes every overlay lifecycle call through to an OverlayEventForwarder. zzta and zzsz then also
 * notify the ConnectionListenerSet: zzta through notifySecondary and zzsz through notifyPrimary.
 * Pause and resume reach only the forwarder.
 */
package unnamed;

import com.google.android.gms.ads.internal.overlay.zzo;

public final class OverlayLifecycleAdapter implements zzo {
    public final OverlayEventForwarder lifecycleListener;
    public final ConnectionListenerSet adsCallbacks;

    public OverlayLifecycleAdapter(OverlayEventForwarder overlayEventListener, ConnectionListenerSet connectionListenerSet) {
        this.lifecycleListener = overlayEventListener;
        this.adsCallbacks = connectionListenerSet;
    }

    /**
     * The forwarder runs first, and the secondary notification follows.
     */
    @Override // com.google.android.gms.ads.internal.overlay.zzo
    public final void zzta() {
        this.lifecycleListener.zzta();
        this.adsCallbacks.notifySecondary();
    }

    @Override // com.google.android.gms.ads.internal.overlay.zzo
    public final void onPause() {
        this.lifecycleListener.onPause();
    }

    @Override // com.google.android.gms.ads.internal.overlay.zzo
    public final void onResume() {
        this.lifecycleListener.onResume();
    }

    @Override // com.google.android.gms.ads.internal.overlay.zzo
    public final void zzsz() {
        this.lifecycleListener.zzsz();
        this.adsCallbacks.notifyPrimary();
    }
}
