/*
 * Remote call task bound to a RemoteAdLoader. runRemote asks the loader's remote object to load an
 * ad for param and report to callback. onRemoteError reports failure to that same callback with a
 * null argument.
 */
package unnamed;

import android.os.RemoteException;

public final class RemoteLoadTask extends RemoteAdLoader.RemoteStub {
    public final RemoteAdLoader owner;
    public final String param;
    public final RemoteAdLoader.AdLoadCallback callback;

    public RemoteLoadTask(RemoteAdLoader loader, String str, RemoteAdLoader.AdLoadCallback callback) {
        loader.super();
        this.owner = loader;
        this.param = str;
        this.callback = callback;
    }

    @Override
    public final void runRemote() throws RemoteException {
        RemoteAdLoader.getRemote(this.owner).loadAd(this.param, this.callback);
    }

    @Override
    public final void onRemoteError() {
        this.callback.onError(null);
    }
}
