package unnamed;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import evmero.amazfitmaster.MainService;

/**
 * Stops the call notification when the call is answered or ends (MainService.phoneStateListener):
 * the call message still waiting in the queue is removed and the alert on the band is stopped.
 */
public class CallStateListener extends PhoneStateListener {

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        if (state == TelephonyManager.CALL_STATE_IDLE || state == TelephonyManager.CALL_STATE_OFFHOOK)
            stopCallNotification();
    }

    public static void stopCallNotification() {
        if (!PhoneCallListener.active)
            return;
        PhoneCallListener.active = false;

        AppUtils.log("CallStateListener.StopCallNotification");

        if (MainService.cacheHelper != null)
            MainService.cacheHelper.removeById(NotificationProcessor.stopNotificationId);

        if (MainService.deviceManager == null || !MainService.deviceManager.isConnected())
            return;

        // a write to the band waits for its answer, so it does not run on the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                MainService.deviceManager.alertUtil.stopAlert();
            }
        }).start();
    }
}
