/*
 * Client proxy for the remote IDataSourcesCallback binder: onResult passes a DataSourceInfo with a
 * new request parcel to ParcelWriter.b, then sends that parcel through transactOneway as
 * transaction code 1.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;

public final class DataSourcesCallbackProxy extends RemoteInterfaceProxy implements ResultListener {
    public DataSourcesCallbackProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.fitness.internal.IDataSourcesCallback");
    }

    @Override // unnamed.ResultListener
    public final void onResult(DataSourceInfo info) {
        Parcel newRequestParcel = newRequestParcel();
        ParcelWriter.b(newRequestParcel, info);
        transactOneway(1, newRequestParcel);
    }
}
