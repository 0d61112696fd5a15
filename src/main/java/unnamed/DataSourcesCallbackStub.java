/*
 * Binder stub base for the fitness data-sources callback; asInterface turns a raw binder into that
 * interface.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public abstract class DataSourcesCallbackStub extends StubBinder implements IDataSourcesCallback {

    /**
     * Returns null for a null binder, the local object when the binder lives in this process, and
     * otherwise a proxy wrapping the binder.
     */
    public static IDataSourcesCallback asInterface(IBinder binder) {
        if (binder == null)
            return null;
        IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.fitness.internal.IDataSourcesCallback");
        if (iInterface instanceof IDataSourcesCallback)
            return (IDataSourcesCallback) iInterface;
        return new DataSourcesCallbackProxy(binder);
    }

    protected DataSourcesCallbackStub() {
        super(null);
    }

}
