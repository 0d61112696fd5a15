/*
 * Alarm receiver for repeated heart-rate measurements. It first checks that settings, the device
 * manager and its heart-rate helper exist, that the band is authenticated, and that the helper's
 * interval-measure flag is set. It then arms the next alarm and starts a measurement only when the
 * current wall-clock time lies between the configured start and end times.
 */
package evmero.amazfitmaster.miband_api.heartrate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import evmero.amazfitmaster.MainService;

import java.util.Calendar;

import unnamed.AppUtils;

public class HeartrateIntervalMeasure extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d("MBM", "MiBandApi.HeartrateIntervalMeasure onReceive");
        if (MainService.settings == null)
        {
            Log.e("MBM", "MiBandApi.HeartrateIntervalMeasure mSettingsInfo == null");
            return;
        }
        if (MainService.deviceManager == null || MainService.deviceManager.heartrateUtil == null)
        {
            Log.e("MBM", "MiBandApi.HeartrateIntervalMeasure mMiBandApi == null || mHeartrateUtil == null");
            return;
        }
        if (!MainService.deviceManager.isAuthenticated())
        {
            Log.e("MBM", "MiBandApi.HeartrateIntervalMeasure !IsAuth()");
            return;
        }
        // Clearing intervalMeasureRunning stops the chain, because this check returns before the
        // next alarm is scheduled.
        if (!MainService.deviceManager.heartrateUtil.intervalMeasureRunning)
        {
            Log.e("MBM", "MiBandApi.HeartrateIntervalMeasure !mIntervalMeasureInProcess");
            return;
        }
        // Schedule the next measurement; the current one only runs inside the configured time range
        AppUtils.scheduleAlarm(MainService.context, HeartrateIntervalMeasure.class, System.currentTimeMillis() + (int) (MainService.settings.hrIntervalMeasure * 60.0f * 1000.0f));
        // hrIntervalMeasure is taken as minutes and converted to milliseconds as a float before
        // the int cast, so 2.5 gives 150000 ms. The alarm is armed even when the time check below
        // fails, so measuring resumes once the range is entered.
        int startHour = MainService.settings.hrMeasureStartTimeHour;
        int startMinute = MainService.settings.hrMeasureStartTimeMinute;
        int endHour = MainService.settings.hrMeasureEndTimeHour;
        int endMinute = MainService.settings.hrMeasureEndTimeMinute;
        Calendar calendar = Calendar.getInstance();
        if (!AppUtils.inTimeRange(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), startHour, startMinute, endHour, endMinute))
        {
            Log.e("MBM", "MiBandApi.HeartrateIntervalMeasure !Util.InTimeRange");
            return;
        }
        MainService.deviceManager.heartrateUtil.startMeasurement();
    }
}
