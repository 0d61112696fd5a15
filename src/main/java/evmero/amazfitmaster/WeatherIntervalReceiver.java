/*
 * Responds to a periodic alarm broadcast that drives weather refreshes. It checks the shared
 * MainService state in a fixed order: settings loaded, weather enabled, band API present, paired,
 * connected and authenticated. Only when every check passes does it schedule the next alarm and
 * start a weather update. Disabling weather cancels the alarm. Any other failed check returns
 * without rescheduling, so the chain stops until the alarm is set again elsewhere.
 */
package evmero.amazfitmaster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import unnamed.Utils;
import unnamed.WeatherUtil;

public class WeatherIntervalReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("MBM", "WeatherIntervalReceiver onReceive");

        if (MainService.mSettingsInfo == null){
            Log.e("MBM", "WeatherIntervalReceiver mSettingsInfo == null");
            return;
        }

        if (MainService.mSettingsInfo.weather_enabled == 0){
            Log.e("MBM", "WeatherIntervalReceiver weather_enabled == 0");
            Utils.cancelAlarm(MainService.mContext, WeatherIntervalReceiver.class);
            return;
        }

        if (MainService.mMiBandApi == null){
            Log.e("MBM", "WeatherIntervalReceiver mMiBandApi == null");
            return;
        }

        if (MainService.mSettingsInfo.is_paired == 0){
            Log.e("MBM", "WeatherIntervalReceiver is_paired == 0)");
            return;
        }

        if (!MainService.mMiBandApi.IsConnected()){
            Log.e("MBM", "WeatherIntervalReceiver !IsConnected()");
            return;
        }

        if (!MainService.mMiBandApi.IsAuth()){
            Log.e("MBM", "WeatherIntervalReceiver !IsAuth()");
            return;
        }

        // Schedule the next update; the interval is in minutes
        long _timeMillis = System.currentTimeMillis() + (MainService.mSettingsInfo.weather_interval * 60 * 1000);
        // The next alarm is set before the fetch starts, so a slow or failing update does not end
        // the chain. For example, an interval of 30 puts the next alarm at now plus 1,800,000 ms.
        Utils.setAlarm(MainService.mContext, WeatherIntervalReceiver.class, _timeMillis);

        // onReceive runs on the main thread, so the update is moved to its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                WeatherUtil.updateWeather();
            }
        }).start();
    }
}
