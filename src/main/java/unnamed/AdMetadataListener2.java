/*
 * Binder interface whose one callback, onAdMetadataChanged, takes no arguments and returns
 * nothing.
 */
package unnamed;

import android.os.IInterface;

public interface AdMetadataListener2 extends IInterface {
    void onAdMetadataChanged();
}
