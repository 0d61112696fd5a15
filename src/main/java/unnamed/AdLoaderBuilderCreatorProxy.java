/*
 * Client-side Binder proxy that asks a remote creator to build an ad loader. The arguments are
 * marshalled into a parcel and sent as transaction 1, and the binder read from the reply is handed
 * back to the caller.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;

public final class AdLoaderBuilderCreatorProxy extends ProxyBase implements AdLoaderInterface {
    public AdLoaderBuilderCreatorProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.client.IAdLoaderBuilderCreator");
    }

    @Override
    public final IBinder createAdLoader(ObjectWrapper context, String adUnitId, RemoteDataService options, int version) {
        Parcel data = obtainParcel();
        ParcelUtils.writeInterface(data, context);
        data.writeString(adUnitId);
        ParcelUtils.writeInterface(data, options);
        data.writeInt(version);
        // The writes above must stay in this order, because the receiving side reads the arguments
        // back by position.
        Parcel reply = transact(1, data);
        IBinder result = reply.readStrongBinder();
        reply.recycle();
        return result;
    }
}
