/*
 * Handles the repeating weather alarm. Each broadcast checks, in order, that settings exist,
 * weather is enabled, a device manager exists, and the device is paired, connected and
 * authenticated. If weather is disabled, the receiver turns itself off. If any other check fails,
 * it returns without scheduling the next alarm. When every check passes, it books the next alarm
 * and runs DataUpdater.update on a new thread.
 */
package evmero.amazfitmaster.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import evmero.amazfitmaster.MainService;

import unnamed.AppUtils;
import unnamed.DataUpdater;
import unnamed.ServiceState;

public class WeatherIntervalReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("MBM", "WeatherIntervalReceiver onReceive");

        ServiceState mSettingsInfo = MainService.settings;

        if (mSettingsInfo == null) {
            Log.e("MBM", "WeatherIntervalReceiver mSettingsInfo == null");
            return;
        }

        if (mSettingsInfo.weatherEnabled == 0) {
            Log.e("MBM", "WeatherIntervalReceiver weather_enabled == 0");
            // Disabling the receiver here, instead of just returning, stops later alarm broadcasts
            // from reaching it while weather stays off.
            AppUtils.disableReceiver(MainService.context, WeatherIntervalReceiver.class);
            return;
        }
        if (MainService.deviceManager == null) {
            Log.e("MBM", "WeatherIntervalReceiver mMiBandApi == null");
            return;
        }
        if (MainService.settings.isPaired == 0) {
            Log.e("MBM", "WeatherIntervalReceiver is_paired == 0)");
            return;
        }
        if (!MainService.deviceManager.isConnected()) {
            Log.e("MBM", "WeatherIntervalReceiver !IsConnected()");
            return;
        }
        if (!MainService.deviceManager.isAuthenticated()) {
            Log.e("MBM", "WeatherIntervalReceiver !IsAuth()");
            return;
        }
        // The interval in minutes is converted to milliseconds, so 30 gives 1,800,000 ms. The
        // settings screen caps the interval at 1440, which gives 86,400,000 and keeps this int
        // product within range. The next alarm is booked before the update starts, so a slow fetch
        // cannot delay the chain.
        AppUtils.scheduleAlarm(MainService.context, WeatherIntervalReceiver.class, System.currentTimeMillis() + (MainService.settings.weatherInterval * 60 * 1000));

        // The update runs off the thread that calls onReceive, so the receiver returns right away.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataUpdater.update();
            }
        }).start();
    }
}
