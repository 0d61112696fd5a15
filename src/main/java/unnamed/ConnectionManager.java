/*
 * Connects a GassServiceClient once and, on the first onConnected, submits a single GassRequest
 * built from the callbacks' data, then disconnects. Every state change runs under lock, so connect
 * starts the client at most once per instance and the request is submitted at most once. The
 * suspension and failure callbacks do nothing, so a failed connection leaves the request unsent.
 */
package unnamed;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;

public final class ConnectionManager implements BaseServiceClient.ConnectionCallbacks, BaseServiceClient.ConnectionFailedListener
{
    public final Object lock;
    public final GassServiceClient client;
    public final GassRequestData callbacks;
    public boolean connectRequested;
    public boolean connected;

    public ConnectionManager(final Context context, final Looper looper, final GassRequestData callbacks) {
        this.lock = new Object();
        this.connectRequested = false;
        this.connected = false;
        this.callbacks = callbacks;
        this.client = new GassServiceClient(context, looper, this, this);
    }
    
    @Override
    public final void onConnected(final Bundle p0) {
        synchronized (this.lock) {
            if (this.connected) {
                return;
            }
            this.connected = true;
            try {
                this.client.getService().submit(new GassRequest(this.callbacks.getData()));
            }
            catch (Exception ex) {
                // failures are ignored; the client is disconnected either way
            }
            finally {
                this.disconnectClient();
            }
        }
    }

    public final void disconnectClient() {
        synchronized (this.lock) {
            // Disconnects only while the client is connected or connecting. flushPendingCommands
            // then sends this thread's queued binder commands to the driver.
            if (client.isConnected() || client.isConnecting()) {
                client.disconnect();
            }
            Binder.flushPendingCommands();
        }
    }

    @Override
    public final void onConnectionSuspended(final int n) {
    }
    
    @Override
    public final void onConnectionFailed(final ConnectionFailure failure) {
    }
    
    public final void connect() {
        synchronized (this.lock) {
            if (!this.connectRequested) {
                this.connectRequested = true;
                this.client.checkAvailabilityAndConnect();
            }
        }
    }

}
