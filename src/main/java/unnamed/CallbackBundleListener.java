/*
 * Binder-style callback interface whose single method receives a Bundle.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;

public interface CallbackBundleListener extends IInterface
{
    void deliverBundle(final Bundle p0);
}
