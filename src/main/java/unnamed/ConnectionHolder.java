/*
 * Keeps at most one connection client per context and hands callers a future for an input stream.
 * connect builds the future, then a connection listener and a failure handler that both receive
 * the holder and that future. Under the shared lock it creates the client, stores it and starts
 * it. disconnect takes the same lock to tear the client down. The static helpers expose the lock,
 * the stored client and the connected flag, which the annotations mark as guarded by that lock.
 */
package unnamed;

import android.content.Context;
import android.os.Binder;

import com.google.android.gms.ads.internal.zzk;

import java.io.InputStream;
import java.util.concurrent.Future;

import javax.annotation.concurrent.GuardedBy;

@ClassMarker
public final class ConnectionHolder
{
    public final Context context;
    @GuardedBy("lock")
    public ConnectionClient connection;
    @GuardedBy("lock")
    public boolean connected;
    public final Object lock;
    
    public ConnectionHolder(final Context context) {
        this.lock = new Object();
        this.context = context;
    }
    
    public static void disconnectHolder(final ConnectionHolder holder) {
        holder.disconnect();
    }
    
    // always marks the holder as connected, whatever the flag says
    public static boolean markConnected(final ConnectionHolder holder, final boolean connected) {
        holder.connected = true;
        return true;
    }
    
    public static Object getLock(final ConnectionHolder holder) {
        return holder.lock;
    }
    
    public static boolean isConnected(final ConnectionHolder holder) {
        return holder.connected;
    }
    
    public static ConnectionClient getConnection(final ConnectionHolder holder) {
        return holder.connection;
    }
    
    public final void disconnect() {
        final Object lock = this.lock;
        synchronized (lock) {
            // Calling disconnect before connect, or twice in a row, does nothing because the field
            // is null then.
            if (this.connection == null) {
                return;
            }
            this.connection.disconnect();
            // Clearing the field means a later disconnect returns early instead of reaching a
            // client that is already disconnected.
            this.connection = null;
            Binder.flushPendingCommands();
        }
    }
    
    public final Future<InputStream> connect(final AdStreamRequest adStreamRequest) {
        final ConnectFuture connectFuture = new ConnectFuture(this);
        final GmsConnectionListener gmsConnectionListener = new GmsConnectionListener(this, adStreamRequest, connectFuture);
        final ConnectionFailureHandler connectionFailureHandler = new ConnectionFailureHandler(this, connectFuture);
        final Object lock = this.lock;
        synchronized (lock) {
            final ConnectionClient connection = new ConnectionClient(this.context, zzk.zzlu().b(), gmsConnectionListener, connectionFailureHandler);
            this.connection = connection;
            this.connection.checkAvailabilityAndConnect();
            // The future is returned as soon as the connection attempt starts, so callers wait on
            // it rather than on this call.
            return connectFuture;
        }
    }
}
