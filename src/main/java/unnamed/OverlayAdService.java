/*
 * Binder interface with initialize, load and show ad calls, each of which answers through a
 * callback or listener it is given.
 */
package unnamed;

import android.os.IInterface;

public interface OverlayAdService extends IInterface {
    void initialize(AdRequestHolder adRequestHolder, StatusCallback callback);

    void loadAd(DataTypeListRequest request, ResultListener listener);

    void showAd(AdShowParcel adShowParcel, StatusCallback callback);
}
