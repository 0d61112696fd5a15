package evmero.amazfitmaster.steps;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.widget.Toast;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.view.material_preference.IntEditTextPreference;
import evmero.amazfitmaster.view.material_preference.MaterialMainActivity;
import evmero.amazfitmaster.view.material_preference.MaterialPreferenceActivity;

import unnamed.AppUtils;
import unnamed.HomeFragment;
import unnamed.Settings;
import unnamed.SettingsDatabase;
import unnamed.SettingsFragment;
import unnamed.StepsFragment;

/**
 * Settings screen opened from the steps toolbar, in the steps colour: the daily steps goal, the goal
 * reminder and the real-time steps mode. The goal and the reminder are written to the band first and
 * stored only if the band accepts them; the mode is the app's own and is stored at once.
 */
public class StepsSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.PreferenceCallbacks {

    public Context context;
    /** Set while a band write is pending, so the reload after it is not taken as a new edit. */
    public boolean updatingSettings = false;

    @Override
    public void initContent(Bundle savedInstanceState) {
        setCallbacks(this);
        setToolbarTitle(getString(R.string.steps_settings));
        setPreferenceKey("steps_preferences");
        setToolbarColor(MainActivity.moduleSteps);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
    }

    /** Reloads the screen from MainService.settings, whatever the argument. */
    @Override
    public void setHomeEnabled(boolean flag) {
        SettingsFragment screen = getSettingsFragment();
        if (screen == null)
            return;
        ((IntEditTextPreference) screen.findPreference("steps_goal")).setText(String.valueOf(MainService.settings.stepsGoal));
        ((CheckBoxPreference) screen.findPreference("goal_remind")).setChecked(MainService.settings.goalRemind == 1);
        ((ListPreference) screen.findPreference("realtime_steps")).setValueIndex(MainService.settings.realtimeSteps);
    }

    @Override
    public void refreshPreferences2() {
        SettingsFragment screen = getSettingsFragment();
        if (screen == null)
            return;
        IntEditTextPreference goal = (IntEditTextPreference) screen.findPreference("steps_goal");
        goal.setSummary(goal.getText());
    }

    @Override
    public void onPreferenceChanged(SharedPreferences prefs, final String key) {
        if (updatingSettings)
            return;

        if (MainService.settings == null || MainService.deviceManager == null) {
            AppUtils.logError("StepsSettingsActivity.onPreferenceChanged MainService.settings == null || MainService.deviceManager == null");
            return;
        }

        if (key.equals("realtime_steps")) {
            MainService.settings.realtimeSteps = AppUtils.getListValue(prefs, "realtime_steps", Settings.defaultRealtimeSteps);
            SettingsDatabase.updateSettings();
            return;
        }

        // Without a connection the edit is dropped, and the reload shows the stored values again.
        if (!MainService.deviceManager.checkConnection()) {
            setHomeEnabled(false);
            refreshPreferences2();
            return;
        }

        final int goal = AppUtils.getIntPreference(prefs, "steps_goal", Settings.defaultStepsGoal);
        final int remind = AppUtils.getCheckBoxValue(prefs, "goal_remind", Settings.defaultGoalRemind);
        updatingSettings = true;

        // Writes the changed value to the band off the main thread, then refreshes the screens
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean write_success = key.equals("steps_goal")
                        ? MainService.deviceManager.amazfitUtil.setStepGoal(goal)
                        : MainService.deviceManager.amazfitUtil.setEnableConfig(remind == 1);
                if (!write_success)
                    AppUtils.showToast(context, context.getString(R.string.write_error), Toast.LENGTH_SHORT);
                else {
                    MainService.settings.stepsGoal = goal;
                    MainService.settings.goalRemind = remind;
                    SettingsDatabase.updateSettings();
                }
                // The flag is cleared after the reload, so the reload is not taken as a new edit.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        setHomeEnabled(false);
                        refreshPreferences2();
                        StepsFragment.updateSummary();
                        HomeFragment.updateTexts();
                        updatingSettings = false;
                    }
                });
            }
        }).start();
    }
}
