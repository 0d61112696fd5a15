/*
 * Binder interface with a single call that takes three wrapped objects and returns an IBinder.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public interface RemoteService extends IInterface {

    IBinder queryAdInfo(WrappedObject cb, WrappedObject AdvertisingIdClientInfo, WrappedObject appInfo);

}
