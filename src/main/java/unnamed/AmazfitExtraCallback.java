/*
 * Receives byte values during a firmware update and stores them in the shared FirmwareUpdateTask.
 * A three-byte value starting 16, 32 only updates the task's state byte. Anything else, null
 * included, becomes the response, is logged, and wakes the threads waiting on the control
 * characteristic.
 */
package unnamed;

import android.util.Log;

public class AmazfitExtraCallback implements ByteArrayCallback {
    public final FirmwareUpdateTask state;
    public AmazfitExtraCallback(final FirmwareUpdateTask state){
        this.state = state;
    }

    @Override
    public void onBytes(byte[] value) {
        if (value != null && value.length == 3) {
            if (value[0] == 16 && value[1] == 32) {
                state.state = value[2];
                return;
            }
        }
        state.response = value;
        Log.d("MBM", "FwAmazfitExtraCallback.run: " + AppUtils.bytesToHex(state.response));
        AppUtils.notifyWaiters(state.controlCharacteristic);
    }
}
