/*
 * Runs one ad-load request for a RemoteAdLoader. execute passes the callback to the owner's
 * service, and onCancelled delivers null to the callback instead.
 */
package unnamed;

import android.os.RemoteException;

public final class CallbackTask extends RemoteAdLoader.RemoteStub {
    public final RemoteAdLoader.AdLoadCallback callback;
    public final RemoteAdLoader owner;

    public CallbackTask(RemoteAdLoader owner, RemoteAdLoader.AdLoadCallback callback) {
        // owner.super() binds the inner RemoteStub superclass to this owner instance.
        owner.super();
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void execute() throws RemoteException {
        RemoteAdLoader.getService(this.owner).dispatch(this.callback);

    }

    @Override
    public final void onCancelled() {
        this.callback.deliverResult(null);

    }
}
