/*
 * Binder interface through which an AdEventListener is handed to a callback target.
 */
package unnamed;

import android.os.IInterface;

public interface AdCallback extends IInterface {
    void setCallback(AdEventListener callback);
}
