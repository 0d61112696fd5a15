package unnamed;

import android.os.IInterface;

/**
 * Binder interface. Exactly one of the two methods reports the outcome; reason describes a
 * failure.
 */
public interface InitializationListener extends IInterface {
   void onInitializationSucceeded();

   void onInitializationFailed(String reason);
}
