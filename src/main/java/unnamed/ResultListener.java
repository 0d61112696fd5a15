/*
 * Binder interface through which a DataSourceInfo result reaches onResult.
 */
package unnamed;

import android.os.IInterface;

public abstract interface ResultListener extends IInterface {
    void onResult(DataSourceInfo status);
}
