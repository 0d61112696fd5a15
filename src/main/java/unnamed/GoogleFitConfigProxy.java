/*
 * Binder proxy that binds an IBinder to the Google Fit config interface descriptor through the
 * base proxy class.
 */
package unnamed;

import android.os.IBinder;

public final class GoogleFitConfigProxy
        extends BinderInterfaceProxy
        implements FitConfigApi {
    public GoogleFitConfigProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.fitness.internal.IGoogleFitConfigApi");
    }
}
