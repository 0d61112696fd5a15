/*
 * Edits four lift-wrist settings, an on switch, an all-day switch and a start and end time, by
 * writing them to the connected device and then to MainService.settings. setHomeEnabled copies the
 * stored values onto the screen and sets which entries are enabled or visible. It runs after each
 * change, so a rejected change is redrawn back to the stored values. Any change sends all four
 * values together from a worker thread, and updatingSettings makes preference events ignored until
 * the main-thread refresh after the write.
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
import evmero.amazfitmaster.view.material_preference.MaterialMainActivity;
import evmero.amazfitmaster.view.material_preference.MaterialPreferenceActivity;
import evmero.amazfitmaster.view.material_preference.TimePreference;

import unnamed.AppUtils;
import unnamed.MiBandApi;
import unnamed.Settings;
import unnamed.SettingsDatabase;
import unnamed.SettingsFragment;

public class LiftWristBrightSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.PreferenceCallbacks
{
    /**
     * Application context from onCreate, used for the write-error toast on the worker thread.
     */
    public Context context;
    /**
     * Set while a device write is in flight; cleared only after the refresh that follows it.
     */
    public boolean updatingSettings = false;

    @Override
    public void initContent(Bundle savedInstanceState)
    {
        setCallbacks(this);
        setToolbarTitle(getString(R.string.lift_wrist_bright));
        setPreferenceKey("lift_wrist_bright_settings_preferences");
        setToolbarColor(MainActivity.toolbarColor);
    }

    @Override
    public void setHomeEnabled(boolean flag)
    {
        SettingsFragment screen = getSettingsFragment();

        // Returns before touching the screen until both the fragment and the settings exist.
        if(screen == null || MainService.settings == null) return;

        CheckBoxPreference lift_wrist_bright = (CheckBoxPreference) screen.findPreference("lift_wrist_bright");
        CheckBoxPreference lift_wrist_bright_all_day = (CheckBoxPreference) screen.findPreference("lift_wrist_bright_all_day");
        TimePreference lift_wrist_bright_start_time = (TimePreference) screen.findPreference("lift_wrist_bright_start_time");
        TimePreference lift_wrist_bright_end_time = (TimePreference) screen.findPreference("lift_wrist_bright_end_time");

        lift_wrist_bright.setChecked(MainService.settings.liftWristBright == 1);
        lift_wrist_bright_all_day.setChecked(MainService.settings.liftWristBrightAllDay == 1);

        // Each time is set from its stored hour and minute fields.
        lift_wrist_bright_start_time.setTime(MainService.settings.liftWristBrightStartTimeHour, MainService.settings.liftWristBrightStartTimeMinute);
        lift_wrist_bright_end_time.setTime(MainService.settings.liftWristBrightEndTimeHour, MainService.settings.liftWristBrightEndTimeMinute);

        // On non-Arc devices the three dependent options are enabled, then disabled when
        // lift-wrist is off. When it is on and all day is set, only the two times are disabled.
        // On Arc devices all three are hidden instead.
        if(!MainService.deviceManager.isArc())
        {
            lift_wrist_bright_start_time.setEnabled(true);
            lift_wrist_bright_end_time.setEnabled(true);
            lift_wrist_bright_all_day.setEnabled(true);

            if(MainService.settings.liftWristBright == 0)
            {
                lift_wrist_bright_start_time.setEnabled(false);
                lift_wrist_bright_end_time.setEnabled(false);
                lift_wrist_bright_all_day.setEnabled(false);
            }
            else if(MainService.settings.liftWristBrightAllDay == 1)
            {
                lift_wrist_bright_start_time.setEnabled(false);
                lift_wrist_bright_end_time.setEnabled(false);
            }
        }
        else
        {
            lift_wrist_bright_start_time.setVisible(false);
            lift_wrist_bright_end_time.setVisible(false);
            lift_wrist_bright_all_day.setVisible(false);
        }
    }

    @Override
    public void refreshPreferences2()
    {

    }

    @Override
    public void onPreferenceChanged(SharedPreferences prefs, String key)
    {
        if(updatingSettings) return;

        // When any needed object is missing the change is not written and the screen is redrawn
        // from what is stored.
        if(MainService.settings == null || MainService.deviceManager == null || MainService.deviceManager.amazfitUtil == null)
        {
            AppUtils.logError("LiftWristBrightSettingsActivity.onPreferenceSettingsChanged MainService.mSettingsInfo == null || MainService.mMiBandApi == null || MainService.mMiBandApi.mAmazfitUtil == null");
            setHomeEnabled(false);
            return;
        }

        MiBandApi api = MainService.deviceManager;

        // Changes made while offline are dropped the same way.
        if(!api.checkConnection())
        {
            setHomeEnabled(false);
            return;
        }

        // All four values are read on every change, whichever key fired, so the device always
        // receives the full set.
        final int enabled = AppUtils.getCheckBoxValue(prefs, "lift_wrist_bright", Settings.defaultLiftWristBright);
        final int all_day = AppUtils.getCheckBoxValue(prefs, "lift_wrist_bright_all_day", Settings.defaultLiftWristBrightAllDay);

        // The default is hour and minute joined by a colon without padding, so hour 7 and minute 5
        // would give 7:5.
        final String start = prefs.getString("lift_wrist_bright_start_time", Settings.defaultLiftWristBrightStartTimeHour + ":" + Settings.defaultLiftWristBrightStartTimeMinute);
        final int start_hour = AppUtils.parseHour(start);
        final int start_min = AppUtils.parseMinute(start);

        final String end = prefs.getString("lift_wrist_bright_end_time", Settings.defaultLiftWristBrightEndTimeHour + ":" + Settings.defaultLiftWristBrightEndTimeMinute);
        final int end_hour = AppUtils.parseHour(end);
        final int end_min = AppUtils.parseMinute(end);

        // Set before the thread starts, so no second write begins while this one runs.
        updatingSettings = true;

        // Writes the new settings to the device off the main thread, then refreshes the screen
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The byte casts keep any hour from 0 to 23 and any minute from 0 to 59 unchanged.
                boolean write_success = MainService.deviceManager.amazfitUtil.setDisplayOptions
                (
                        enabled == 1,
                        all_day == 1,
                        (byte)start_hour, (byte)start_min, (byte)end_hour, (byte)end_min
                );

                if(!write_success)
                {
                    AppUtils.showToast(context, context.getString(R.string.write_error), Toast.LENGTH_SHORT);
                }
                else
                {
                    // The six fields are stored only after the device accepted the write; on
                    // failure the refresh below shows the old values again.
                    MainService.settings.liftWristBright = enabled;
                    MainService.settings.liftWristBrightAllDay = all_day;
                    MainService.settings.liftWristBrightStartTimeHour = start_hour;
                    MainService.settings.liftWristBrightStartTimeMinute = start_min;
                    MainService.settings.liftWristBrightEndTimeHour = end_hour;
                    MainService.settings.liftWristBrightEndTimeMinute = end_min;

                    SettingsDatabase.updateSettings();
                }

                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Refreshing before clearing the flag keeps the preference changes made by
                        // setHomeEnabled from starting another write.
                        setHomeEnabled(false);
                        updatingSettings = false;
                    }
                });
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs)
    {
        return super.onCreateView(name, context, attrs);
    }
}
