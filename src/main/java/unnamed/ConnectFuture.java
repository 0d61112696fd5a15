/*
 * A future of an InputStream whose cancel first disconnects the held connection, then runs the
 * parent's cancellation and returns its result.
 */
package unnamed;

import java.io.InputStream;

public final class ConnectFuture extends ErrorCallback<InputStream> {
    public final ConnectionHolder loader;

    public ConnectFuture(ConnectionHolder loader) {
        this.loader = loader;
    }

    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The disconnect runs before the parent cancel, so it happens whatever that call returns.
        ConnectionHolder.disconnectHolder(loader);
        return super.cancel(mayInterruptIfRunning);
    }
}
