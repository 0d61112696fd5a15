package unnamed;

import android.util.Log;

import evmero.amazfitmaster.MainService;

/**
 * Handles the band's event notifications. A music event (first byte musicEvent) carries a remote
 * key code in its second byte and goes to the music control; any other event is a press of the
 * band's button and goes to the function-button handler.
 */
public class ButtonNotifyListener implements ByteArrayCallback {
    /** The event code of a music event; not known to this build, so none is set. */
    public static byte musicEvent;

    public final AmazfitUtil owner;

    public ButtonNotifyListener(AmazfitUtil owner) {
        this.owner = owner;
    }

    @Override
    public void onBytes(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return;
        }
        Log.d("MBM", "MiBandApi.ButtonNotifyListener value: " + AppUtils.bytesToHex(bytes));
        if (bytes[0] == musicEvent && bytes.length >= 2) {
            RemoteMessage.RemoteKey key = RemoteMessage.RemoteKey.fromCode(bytes[1]);
            if (key != null && MainService.notifier != null) {
                MainService.notifier.onDeviceCommand(key);
            }
        } else {
            DebugLog.log("Device event " + AppUtils.bytesToHex(bytes));
            if (MainService.mediaController != null) {
                MainService.mediaController.onButtonPressed();
            }
        }
    }
}
