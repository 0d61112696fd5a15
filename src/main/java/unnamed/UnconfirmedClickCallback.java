package unnamed;

import android.os.IInterface;

/**
 * Callback to receive information about unconfirmed clicks.
 */
public interface UnconfirmedClickCallback extends IInterface {

    /**
     * Called when an unconfirmed click is received.
     */
    void onUnconfirmedClickReceived(String url);

    /**
     * Called when the unconfirmed click is cancelled.
     */
    void onUnconfirmedClickCancelled();
}
