/*
 * Binder service client that gives its base class a credentials interface descriptor, a start
 * action, a minimum version and an extra-arguments bundle. It also turns a raw IBinder into an
 * interface object. The constructor passes the fixed value 68 to the base class, along with the
 * settings and the connection callbacks.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public final class CredentialsServiceClient extends ServiceClientBase {
    public final AuthApi.ExtraBundleProvider extrasProvider;

    public CredentialsServiceClient(Context context, Looper looper, ClientSettings clientSettings,
                                    AuthApi.ExtraBundleProvider extras,
                                    ApiClient.ConnectionCallbacks connectionCallbacks,
                                    ApiClient.ConnectionFailedListener connectionFailedListener) {
        super(context, looper, 68, clientSettings, connectionCallbacks, connectionFailedListener);
        this.extrasProvider = extras;
    }

    @Override
    public final String getServiceDescriptor() {
        return "com.google.android.gms.auth.api.credentials.internal.ICredentialsService";
    }

    @Override
    public final IInterface createServiceInterface(IBinder binder) {
        // A null binder gives null, not a proxy.
        if (binder == null) return null;
        // When the binder belongs to this process, queryLocalInterface returns the local object
        // and it is used directly. In every other case, including a local object of another type,
        // calls go through a CredentialsServiceProxy that wraps the binder.
        IInterface local = binder.queryLocalInterface("com.google.android.gms.auth.api.credentials.internal.ICredentialsService");
        if (local instanceof CredentialsServiceInterface) {
            return (CredentialsServiceInterface) local;
        }
        return new CredentialsServiceProxy(binder);
    }

    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.auth.api.credentials.service.START";
    }

    @Override
    public final int getMinApkVersion() {
        return 12800000;
    }

    @Override
    public final Bundle getExtraArgs() {
        AuthApi.ExtraBundleProvider provider = this.extrasProvider;
        // With no provider an empty Bundle is returned, so a client built without extras still
        // passes a bundle rather than null.
        if (provider == null) {
            return new Bundle();
        } else {
            return provider.toBundle();
        }
    }
}
