/*
 * Runs a connect-time setup under a lock on hh3.d(connectionHandler). D returns early when hh3.f
 * reports true; otherwise it calls hh3.c with true and reads the connection through hh3.g. If a
 * connection exists, D wraps a kh3 task through gz0.b and hands the result to the callback's b
 * with o31.b. The r callback ignores its cause.
 */
package unnamed;

import android.os.Bundle;

public final class GmsConnectionListener implements g50.a {
    public final hh3 connectionHandler;
    public final ah3 executor;
    public final t31 callback;
    public GmsConnectionListener(
            hh3 connectionHandler, ah3 executor, t31 callback) {
        this.connectionHandler = connectionHandler;
        this.executor = executor;
        this.callback = callback;
    }
    @Override
    public final void D(Bundle connectionHint) {
        synchronized (hh3.d(connectionHandler)) {
            if (hh3.f(connectionHandler)) {
                return;
            }
            // This is set before the null check below, so a missing connection still leaves the
            // value recorded on the handler.
            hh3.c(connectionHandler, true);
            final zg3 connection =
                    hh3.g(connectionHandler);
            if (connection == null) {
                return;
            }
            final j31 result =
                    gz0.b(new kh3(this, connection, executor, callback));
            callback.b(new lh3(callback, result), o31.b);
        }
    }
    @Override
    public final void r(int cause) {}
}
