/*
 * Edits the inactivity reminder and sends it to the device. setHomeEnabled copies the stored
 * values into the preference widgets and turns them on or off, and refreshPreferences2 writes
 * their summaries. onPreferenceChanged reads every field back from shared preferences and clamps
 * the interval. It reorders the times into four slots and writes them on a worker thread. The
 * stored settings change only when that write succeeds, and the UI is then refilled on the main
 * looper. The saving flag blocks new writes until that refill is done.
 */
package evmero.amazfitmaster.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.view.material_preference.IntEditTextPreference;
import evmero.amazfitmaster.view.material_preference.MaterialMainActivity;
import evmero.amazfitmaster.view.material_preference.MaterialPreferenceActivity;
import evmero.amazfitmaster.view.material_preference.TimePreference;

import unnamed.AppUtils;
import unnamed.Settings;
import unnamed.SettingsDatabase;
import unnamed.SettingsFragment;

public class SedentaryConfigSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.PreferenceCallbacks {
    public Context context;
    /**
     * True from the start of a write until the main-looper refill that follows it. Change events
     * seen meanwhile are dropped.
     */
    public boolean saving;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        setCallbacks(this);
        setToolbarTitle(getString(R.string.sedentary_notify));
        setPreferenceKey("sedentary_config_settings_preferences");
        setToolbarColor(MainActivity.toolbarColor);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called after every change attempt to reload the widgets from MainService.settings. After a
     * failed write this shows the user's last stored values again. The parameter is not read.
     */
    @Override
    public void setHomeEnabled(boolean b) {
        SettingsFragment sedentaryConfig = getSettingsFragment();
        if (sedentaryConfig == null || MainService.settings == null) return;

        CheckBoxPreference enabled = (CheckBoxPreference) sedentaryConfig.findPreference("sedentary_config_enabled");
        enabled.setChecked(MainService.settings.sedentaryConfigEnabled == 1 ? true : false);

        IntEditTextPreference interval = (IntEditTextPreference) sedentaryConfig.findPreference("sedentary_config_interval");
        interval.setText(String.valueOf(MainService.settings.sedentaryConfigInterval));

        CheckBoxPreference silentPeriod = (CheckBoxPreference) sedentaryConfig.findPreference("sedentary_config_silent_period");
        silentPeriod.setChecked(MainService.settings.sedentaryConfigSilentPeriod == 1 ? true : false);

        TimePreference startTime = (TimePreference) sedentaryConfig.findPreference("sedentary_config_start_time");
        startTime.setTime(MainService.settings.sedentaryConfigStartTimeHour, MainService.settings.sedentaryConfigStartTimeMinute);

        TimePreference endTime = (TimePreference) sedentaryConfig.findPreference("sedentary_config_end_time");
        endTime.setTime(MainService.settings.sedentaryConfigEndTimeHour, MainService.settings.sedentaryConfigEndTimeMinute);

        TimePreference silentStartTime = (TimePreference) sedentaryConfig.findPreference("sedentary_config_silent_start_time");
        silentStartTime.setTime(MainService.settings.sedentaryConfigSilentStartTimeHour, MainService.settings.sedentaryConfigSilentStartTimeMinute);

        TimePreference silentEndTime = (TimePreference) sedentaryConfig.findPreference("sedentary_config_silent_end_time");
        silentEndTime.setTime(MainService.settings.sedentaryConfigSilentEndTimeHour, MainService.settings.sedentaryConfigSilentEndTimeMinute);

        // All widgets are enabled first, then disabled by the two rules below. Example: enabled=1
        // with silent period 0 leaves interval, silent-period box, start and end active, and greys
        // out only the two silent times.
        interval.setEnabled(true);
        silentPeriod.setEnabled(true);
        startTime.setEnabled(true);
        endTime.setEnabled(true);
        silentStartTime.setEnabled(true);
        silentEndTime.setEnabled(true);

        if (MainService.settings.sedentaryConfigEnabled == 0) {
            interval.setEnabled(false);
            silentPeriod.setEnabled(false);
            startTime.setEnabled(false);
            endTime.setEnabled(false);
            silentStartTime.setEnabled(false);
            silentEndTime.setEnabled(false);
        }

        if (MainService.settings.sedentaryConfigSilentPeriod == 0) {
            silentStartTime.setEnabled(false);
            silentEndTime.setEnabled(false);
        }

    }

    @Override
    public void refreshPreferences2() {
        // Builds the summaries. The silent summary formats the stored silent times into
        // R.string.silent_period. The interval summary is the preference's current text followed
        // by a space and R.string.minutes.
        SettingsFragment sedentaryConfig = getSettingsFragment();
        if (sedentaryConfig == null || MainService.settings == null) {
            return;
        }

        CheckBoxPreference silentPeriod = (CheckBoxPreference) sedentaryConfig.findPreference("sedentary_config_silent_period");

        String startTime = AppUtils.formatTime(MainService.settings.sedentaryConfigSilentStartTimeHour, MainService.settings.sedentaryConfigSilentStartTimeMinute);
        String endTime = AppUtils.formatTime(MainService.settings.sedentaryConfigSilentEndTimeHour, MainService.settings.sedentaryConfigSilentEndTimeMinute);

        silentPeriod.setSummary(String.format(getString(R.string.silent_period), startTime, endTime));

        IntEditTextPreference interval = (IntEditTextPreference) sedentaryConfig.findPreference("sedentary_config_interval");

        interval.setSummary(interval.getText() + " " + getString(R.string.minutes));
    }


    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (saving) {
            return;
        }

        // Without settings or a device link, no write is made and the widgets are reset from the
        // stored values, so the user's edit is undone on screen.
        if (MainService.settings == null || MainService.deviceManager == null || MainService.deviceManager.amazfitUtil == null) {
            AppUtils.log("SedentaryConfigSettingsActivity.onPreferenceSettingsChanged MainService.mSettingsInfo == null || MainService.mMiBandApi == null || MainService.mMiBandApi.mAmazfitUtil == null");
            setHomeEnabled(false);
            refreshPreferences2();
            return;
        }

        // The same reset happens when checkConnection reports no connection.
        if (!MainService.deviceManager.checkConnection()) {
            setHomeEnabled(false);
            refreshPreferences2();
            return;
        }

        // Every field is read again whatever key changed, because the device receives the whole
        // configuration in one call.
        final int enabled = AppUtils.getBooleanAsInt(sharedPreferences, "sedentary_config_enabled", Settings.defaultSedentaryConfigEnabled);
        int interval = AppUtils.getIntPreference(sharedPreferences, "sedentary_config_interval", Settings.defaultSedentaryConfigInterval);
        // The interval is clamped to 20..120 minutes. For example, 15 is sent as 20 and 200 as
        // 120, and the clamped value is what gets stored.
        if (interval < 20) {
            interval = 20;
        } else if (interval > 120) {
            interval = 120;
        }
        final int intervall = interval;

        final int silentPeriod = AppUtils.getBooleanAsInt(sharedPreferences, "sedentary_config_silent_period", Settings.defaultSedentaryConfigSilentPeriod);

        // The default is built as hour + ":" + minute without zero padding. For example, 9 and 0
        // would give "9:0". parseHour and parseMinute then split the string.
        String startTime = sharedPreferences.getString("sedentary_config_start_time", Settings.defaultSedentaryConfigStartTimeHour + ":" + Settings.defaultSedentaryConfigStartTimeMinute);
        final int startTimeHour = AppUtils.parseHour(startTime);
        final int startTimeMinute = AppUtils.parseMinute(startTime);

        String endTime = sharedPreferences.getString("sedentary_config_end_time", Settings.defaultSedentaryConfigEndTimeHour + ":" + Settings.defaultSedentaryConfigEndTimeMinute);
        final int endTimeHour = AppUtils.parseHour(endTime);
        final int endTimeMinute = AppUtils.parseMinute(endTime);

        String silentStartTime = sharedPreferences.getString("sedentary_config_silent_start_time", Settings.defaultSedentaryConfigSilentStartTimeHour + ":" + Settings.defaultSedentaryConfigSilentStartTimeMinute);
        final int silentStartTimeHour = AppUtils.parseHour(silentStartTime);
        final int silentStartTimeMinute = AppUtils.parseMinute(silentStartTime);

        String silentEndTime = sharedPreferences.getString("sedentary_config_silent_end_time", Settings.defaultSedentaryConfigSilentEndTimeHour + ":" + Settings.defaultSedentaryConfigSilentEndTimeMinute);
        final int silentEndTimeHour = AppUtils.parseHour(silentEndTime);
        final int silentEndTimeMinute = AppUtils.parseMinute(silentEndTime);

        final int header2Hour;
        final int header2Minute;
        final int header3Hour;
        final int header3Minute;
        final int header4Hour;
        final int header4Minute;

        // Without a silent period the end time follows the start time; otherwise the silent period comes between them
        if (silentPeriod == 0) {
            header2Hour = endTimeHour;
            header2Minute = endTimeMinute;
            header3Hour = 0;
            header3Minute = 0;
            header4Hour = 0;
            header4Minute = 0;
        } else {
            // Example: start 9:00, silent 13:00–14:00, end 18:00 are sent as 9:00, 13:00, 14:00,
            // 18:00. With the silent period off, the same values go out as 9:00, 18:00, 0:00,
            // 0:00.
            header2Hour = silentStartTimeHour;
            header2Minute = silentStartTimeMinute;
            header3Hour = silentEndTimeHour;
            header3Minute = silentEndTimeMinute;
            header4Hour = endTimeHour;
            header4Minute = endTimeMinute;
        }

        // Set before the thread starts, so a second change that arrives during the write returns
        // at the top of this method.
        saving = true;

        Runnable r = new Runnable() {
            public void run() {
                // Hours and minutes are narrowed to bytes. Values in 0..59 keep their value.
                if (MainService.deviceManager.amazfitUtil.setSedentaryConfig(enabled == 1 ? true : false, intervall,
                        (byte) startTimeHour, (byte) startTimeMinute,
                        (byte) header2Hour, (byte) header2Minute,
                        (byte) header3Hour, (byte) header3Minute,
                        (byte) header4Hour, (byte) header4Minute)) {
                    // The stored copy and the database are updated only after the device accepts
                    // the write, so they match what the device holds. The silent times are stored
                    // even when the silent period is off.
                    MainService.settings.sedentaryConfigEnabled = enabled;
                    MainService.settings.sedentaryConfigInterval = intervall;
                    MainService.settings.sedentaryConfigSilentPeriod = silentPeriod;

                    MainService.settings.sedentaryConfigStartTimeHour = startTimeHour;
                    MainService.settings.sedentaryConfigStartTimeMinute = startTimeMinute;

                    MainService.settings.sedentaryConfigEndTimeHour = endTimeHour;
                    MainService.settings.sedentaryConfigEndTimeMinute = endTimeMinute;

                    MainService.settings.sedentaryConfigSilentStartTimeHour = silentStartTimeHour;
                    MainService.settings.sedentaryConfigSilentStartTimeMinute = silentStartTimeMinute;

                    MainService.settings.sedentaryConfigSilentEndTimeHour = silentEndTimeHour;
                    MainService.settings.sedentaryConfigSilentEndTimeMinute = silentEndTimeMinute;

                    SettingsDatabase.updateSettings();
                } else {
                    AppUtils.showToast(context, context.getString(R.string.write_error), Toast.LENGTH_SHORT);
                }

                // Widget updates must run on the main thread. saving is cleared only after they
                // finish, so a change event raised by that reload does not start another write.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        setHomeEnabled(false);
                        refreshPreferences2();
                        saving = false;
                    }
                });
            }
        };

        // The write runs off the main thread. Nothing waits for it, and its outcome reaches the UI
        // only through the post above.
        new Thread(r).start();

    }

}
