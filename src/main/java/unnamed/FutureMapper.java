/*
 * Casts the client to ResultCallback2 and sends it the stored map with a Callback tied to a fresh
 * ErrorCallback. That ErrorCallback is returned at once, and the Callback completes it later.
 */
package unnamed;

import android.os.RemoteException;

public final class FutureMapper implements RemoteFunction {
    public final ParcelableStringMap callback;

    public FutureMapper(RemoteCacheFetcher remoteCache, final ParcelableStringMap callback) {
        this.callback = callback;
    }

    @Override
    public final j31 apply(Object client) throws RemoteException {
        ResultCallback2 remoteCallService = (ResultCallback2) client;
        final ErrorCallback errorCallback = new ErrorCallback<>();
        // The ErrorCallback is created before the call, so the reply can complete the same object
        // the caller receives.
        remoteCallService.onResult(callback, new Callback(this, errorCallback));
        return errorCallback;
    }
}
