/*
 * Turns a raw IBinder into an InstreamAdLoadCallback. A null binder gives null, an in-process
 * implementation found under the interface descriptor is returned as is, and any other binder is
 * wrapped in an InstreamAdLoadCallbackProxy.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public abstract class InstreamAdLoadCallbackStub extends BinderBase implements
        InstreamAdLoadCallback
{
    public static InstreamAdLoadCallback asInterface(IBinder iBinder)
    {
        if (iBinder == null)
        {
            return null;
        }
        IInterface localInterface = iBinder
                .queryLocalInterface("com.google.android.gms.ads.internal.instream.client.IInstreamAdLoadCallback");
        if ((localInterface instanceof InstreamAdLoadCallback))
        {
            return ((InstreamAdLoadCallback) localInterface);
        }
        return new InstreamAdLoadCallbackProxy(iBinder);
    }

    protected InstreamAdLoadCallbackStub()
    {
        super(null);
    }
}
