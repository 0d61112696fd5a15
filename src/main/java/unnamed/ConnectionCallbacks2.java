/*
 * Once connected, asks the client's remote service for data and passes it to an ErrorCallback.
 * Failures and suspensions are reported through the same callback.
 */
package unnamed;

import android.os.Bundle;
import android.os.DeadObjectException;

public final class ConnectionCallbacks2 implements RemoteServiceClient.ConnectionListener {
    public final RemoteCacheFetcher client;
    public final ErrorCallback callback;

    public ConnectionCallbacks2(RemoteCacheFetcher RemoteCacheFetcher, ErrorCallback ErrorCallback) {
        this.client = RemoteCacheFetcher;
        this.callback = ErrorCallback;
    }

    @Override
    public final void onConnected(Bundle bundle) {
        try {
            this.callback.complete(RemoteCacheFetcher.getService(this.client).getData());
        } catch (DeadObjectException e) {
            this.callback.fail(e);
        }
    }

    @Override
    public final void onConnectionSuspended(int i) {
        ErrorCallback ErrorCallback = this.callback;
        // The prefix is 23 characters and any int takes at most 11, so 34 fits every value without
        // growing.
        StringBuilder sb = new StringBuilder(34);
        sb.append("onConnectionSuspended: ");
        sb.append(i);
        ErrorCallback.fail(new RuntimeException(sb.toString()));
    }
}
