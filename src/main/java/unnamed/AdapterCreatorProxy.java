/*
 * Client-side Binder proxy that sends three calls, each taking one string, to the remote object
 * behind the IBinder. Each method writes the interface token and the string, sends a numbered
 * transaction through the ProxyBase helpers, reads one result from the reply and recycles the
 * reply before returning. Codes 1, 2 and 3 have to agree with the codes the receiving side
 * dispatches on.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public final class AdapterCreatorProxy extends ProxyBase implements RemoteDataService {
    public AdapterCreatorProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.mediation.client.IAdapterCreator");
    }

    @Override
    public final DeviceInfo getDaySummary(String str) {
        Parcel data = obtainAndWriteInterfaceToken();
        data.writeString(str);
        Parcel reply = transactAndReadException(1, data);
        IBinder readStrongBinder = reply.readStrongBinder();
        DeviceInfo deviceInfo = null;
        // A null binder in the reply gives null. Otherwise an object in the same process that
        // implements DeviceInfo is used directly, and a remote one is wrapped in DeviceInfoProxy.
        if (readStrongBinder != null) {
            IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.ads.internal.mediation.client.IMediationAdapter");
            if (queryLocalInterface instanceof DeviceInfo) {
                deviceInfo = (DeviceInfo) queryLocalInterface;
            } else {
                deviceInfo = new DeviceInfoProxy(readStrongBinder);
            }
        }
        reply.recycle();
        return deviceInfo;
    }

    @Override
    public final boolean isSynced(String str) {
        Parcel data = obtainAndWriteInterfaceToken();
        data.writeString(str);
        Parcel reply = transactAndReadException(2, data);
        boolean result = ParcelUtils.readBoolean(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final SleepInfo getSleepData(String str) {
        Parcel data = obtainAndWriteInterfaceToken();
        data.writeString(str);
        Parcel reply = transactAndReadException(3, data);
        // SleepInfoStub.asInterface turns the returned binder into a SleepInfo, so a null binder
        // is handled there.
        SleepInfo sleepInfo = SleepInfoStub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return sleepInfo;
    }
}
