/*
 * Wraps a remote binder under the fitness goals interface descriptor and declares no calls of its
 * own.
 */
package unnamed;

import android.os.IBinder;

public final class GoogleFitGoalsProxy extends RemoteInterfaceProxy implements GoogleFitGoalsApi {
   public GoogleFitGoalsProxy(IBinder binder) {
      super(binder, "com.google.android.gms.fitness.internal.IGoogleFitGoalsApi");
   }
}
