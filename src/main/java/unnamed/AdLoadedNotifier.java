/*
 * Runnable that tells the host's ad listener an ad has loaded, logging rather than propagating a
 * RemoteException if that cross-process call fails.
 */
package unnamed;

import android.os.RemoteException;

public final class AdLoadedNotifier implements Runnable {
    public final AdHost listener;

        public AdLoadedNotifier(AdHost listener) {
                this.listener = listener;
        }

        @Override
        public final void run() {
                try {
                        AdHost.getAdListener(listener).onAdLoaded();
                } catch (RemoteException e) {
                        AdLogger.error("#007 Could not call remote method.", e);
                }
        }
}
