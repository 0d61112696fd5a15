/*
 * Alarm receiver that drives periodic band syncs. Each firing checks that settings exist, that the
 * interval is non-zero, and that the device manager is present and authenticated. It then arms the
 * next alarm and calls sync, while an interval of 0 cancels the alarm instead.
 */
package evmero.amazfitmaster.miband_api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import evmero.amazfitmaster.MainService;

import unnamed.AppUtils;

public class IntervalSync extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d("MBM", "MiBandApi.IntervalSync onReceive");
        // Each early return below skips the rescheduling step, so this firing sets no further
        // alarm.
        if (MainService.settings == null)
        {
            Log.e("MBM", "MiBandApi.IntervalSync mSettingsInfo == null");
            return;
        }
        if (MainService.settings.intervalSync == 0)
        {
            Log.e("MBM", "MiBandApi.IntervalSync interval_sync == 0");
            AppUtils.cancelAlarm(MainService.context, IntervalSync.class);
            return;
        }
        if (MainService.deviceManager == null)
        {
            Log.e("MBM", "MiBandApi.IntervalSync mMiBandApi == null");
            return;
        }
        if (!MainService.deviceManager.isAuthenticated())
        {
            Log.e("MBM", "MiBandApi.IntervalSync !IsAuth()");
            return;
        }
        // Schedule the next sync before running the current one
        AppUtils.scheduleAlarm(MainService.context, IntervalSync.class, System.currentTimeMillis() + MainService.settings.intervalSync * 60 * 1000);
        // intervalSync is treated as minutes when scheduling above, so 30 gives 30 * 60 * 1000 =
        // 1,800,000 ms.
        MainService.deviceManager.sync();
    }
}
