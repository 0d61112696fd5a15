/*
 * Binder interface for receiving either a result object or a text message.
 */
package unnamed;

import android.os.IInterface;

public interface ResultCallbackInterface extends IInterface {
    void onCallback(ResultData resultData);

    void onMessage(String message);
}
