/*
 * Overlay callback that turns one overlay event into an ad-closed notice and records that the
 * overlay stopped. It turns another event into an ad-opened notice and ignores pause and resume.
 */
package unnamed;

import com.google.android.gms.ads.internal.overlay.zzo;

import java.util.concurrent.atomic.AtomicBoolean;

public final class OverlayListener implements zzo
{
    public final AdEventNotifier listener;
    /**
     * Atomic, so isStopped sees the update even when it is read on a thread other than the one
     * that runs zzsz.
     */
    public AtomicBoolean stopped;
    
    public OverlayListener(final AdEventNotifier listener) {
        this.stopped = new AtomicBoolean(false);
        this.listener = listener;
    }
    
    @Override
    public final void zzsz() {
        // The flag is set before the notifier runs, so anything it triggers that calls isStopped
        // already sees true.
        this.stopped.set(true);
        this.listener.notifyAdClosed();
    }
    
    @Override
    public final void onPause() {
    }
    
    @Override
    public final void onResume() {
    }
    
    @Override
    public final void zzta() {
        this.listener.notifyAdOpened();
    }
    
    public final boolean isStopped() {
        return this.stopped.get();
    }
}
