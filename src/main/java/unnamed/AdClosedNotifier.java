/*
 * Runnable that forwards an ad-closed event to the remote listener held by an AdHost, logging a
 * RemoteException rather than rethrowing it.
 */
package unnamed;

import android.os.RemoteException;

public final class AdClosedNotifier implements Runnable {
    public final AdHost listener;

    public AdClosedNotifier(AdHost adHost) {
        this.listener = adHost;
    }

    @Override
    public final void run() {
        try {
            AdHost.getRemote(this.listener).onAdClosed();
        } catch (RemoteException e) {
            Logger2.error("#007 Could not call remote method.", e);
        }
    }
}
