/*
 * Binder proxy whose single call sends transaction code 1 carrying only the interface token and
 * then checks the reply for an exception.
 */
package unnamed;

import android.os.IBinder;

public final class AdMetadataListenerProxy extends ProxyBase implements
        AdMetadataListener2
{
    public AdMetadataListenerProxy(IBinder iBinder)
    {
        super(iBinder, "com.google.android.gms.ads.internal.client.IAdMetadataListener");
    }

    @Override
    public final void onAdMetadataChanged()
    {
        transactAndReadException(1, obtainAndWriteInterfaceToken());
    }
}
