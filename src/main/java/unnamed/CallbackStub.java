/*
 * Pairs a RemoteAdLoader with a load callback so the call can be forwarded to the owner's remote
 * service, or so the callback gets a null result when dispatch fails.
 */
package unnamed;

import android.os.RemoteException;

public final class CallbackStub extends RemoteAdLoader.RemoteStub {
    public final RemoteAdLoader owner;
    public final RemoteAdLoader.AdLoadCallback callback;

        public CallbackStub(
                RemoteAdLoader owner, RemoteAdLoader.AdLoadCallback callback) {
                // RemoteStub is an inner class of RemoteAdLoader, so it must be constructed
                // against the owner instance.
                owner.super();
                this.owner = owner;
                this.callback = callback;
        }

        @Override
        public final void dispatchCall() throws RemoteException {
                RemoteAdLoader.getRemoteService(owner).loadAd(callback);
        }

        @Override
        public final void dispatchFailure() {
                callback.deliverResult(null);
        }
}
