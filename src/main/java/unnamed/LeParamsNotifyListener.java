package unnamed;

import android.util.Log;

/**
 * A notification of the LE params characteristic confirms new connection parameters: it wakes
 * writeLatencyParams while that waits for it.
 */
public class LeParamsNotifyListener implements ByteArrayCallback {
    public final AmazfitUtil owner;

    public LeParamsNotifyListener(AmazfitUtil owner) {
        this.owner = owner;
    }

    @Override
    public void onBytes(byte[] bytes) {
        Log.d("MBM", "MiBandApi.LeParamsNotifyListener value: " + AppUtils.bytesToHex(bytes));
        if (owner.latencyBusy) {
            AppUtils.signal(owner.leParamsChar);
        }
    }
}
