/*
 * Base for binder objects that implement AlertListListener; asInterface turns an IBinder into that
 * interface, returning the in-process object registered under the initialization-callback
 * descriptor, or else a proxy wrapping the binder.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public abstract class InitializationCallbackStub extends BinderBase implements AlertListListener
{
    
	public static AlertListListener asInterface(IBinder binder)
	{
        // A null binder yields null rather than a proxy.
        if (binder == null)
		{
			return null;
		}
        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.initialization.IInitializationCallback");
        if (queryLocalInterface instanceof AlertListListener)
        {
            return (AlertListListener) queryLocalInterface;
        }

        // return proxy
        return new InitializationCallbackProxy(binder);
	}
	
	protected InitializationCallbackStub()
	{
		super(null);
	}

}
