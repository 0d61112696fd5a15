/*
 * Binder interface that creates an ad loader remotely and returns it as an IBinder.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public interface AdLoaderInterface extends IInterface
{
    IBinder createAdLoader(Binder2 binder2, String adUnitId, AdRequestParcel adRequest, int versionCode);
}
