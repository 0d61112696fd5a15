/*
 * Binder proxy that ties the given IBinder to the Fit BLE interface descriptor.
 */
package unnamed;

import android.os.IBinder;

public final class GoogleFitBleApiStub extends RemoteInterfaceProxy implements GoogleFitBleApi
{
    public GoogleFitBleApiStub(final IBinder binder) {
        super(binder, "com.google.android.gms.fitness.internal.IGoogleFitBleApi");
    }
}
