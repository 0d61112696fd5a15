/*
 * Preference screen for the user's profile: name, height, weight, birthday, gender and
 * way_location. setHomeEnabled copies MainService.settings into the preference widgets, and
 * refreshPreferences2 then writes unit summaries from the widget text. onPreferenceChanged checks
 * settings and the device connection, then clamps the profile values. It writes profile and
 * location changes to the watch on a worker thread and stores them in settings only on success. It
 * then reloads the widgets from settings on the main thread, so a failed write puts the old values
 * back on screen. ignoreChanges blocks further handling while a write is pending.
 */
package evmero.amazfitmaster.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.view.material_preference.DatePreference;
import evmero.amazfitmaster.view.material_preference.FloatEditTextPreference;
import evmero.amazfitmaster.view.material_preference.IntEditTextPreference;
import evmero.amazfitmaster.view.material_preference.MaterialMainActivity;
import evmero.amazfitmaster.view.material_preference.MaterialPreferenceActivity;

import unnamed.AppUtils;
import unnamed.MiBandApi;
import unnamed.Settings;
import unnamed.SettingsDatabase;
import unnamed.SettingsFragment;

public class UserInfoSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.PreferenceCallbacks {

    /**
     * Application context, set in onCreate; the worker threads use it for toasts.
     */
    public Context appContext;
    /**
     * Raised before a device write starts and cleared on the main thread after the widgets are
     * reloaded; while it is set, onPreferenceChanged returns at once.
     */
    public boolean ignoreChanges = false;


    /**
     * Copies stored values into the widgets and returns early if the fragment or settings are
     * missing.
     */
    @Override
    public void setHomeEnabled(boolean enabled) {
        SettingsFragment fragment = getSettingsFragment();
        if (fragment == null || MainService.settings == null)
            return;
        EditTextPreference p = (EditTextPreference) fragment.findPreference("name");
        // A null name becomes an empty string and is written back into settings.
        if (MainService.settings.name == null)
            MainService.settings.name = "";
        p.setText(MainService.settings.name);

        IntEditTextPreference p_height = (IntEditTextPreference) fragment.findPreference("user_info_height");
        p_height.setText(String.valueOf(MainService.settings.userInfoHeight));

        FloatEditTextPreference p_weight = (FloatEditTextPreference) fragment.findPreference("user_info_weight");
        float weight = MainService.settings.userInfoWeight;
        // Weight is stored in kilograms and shown in pounds when units == 1
        if (MainService.settings.distanceUnit == 1)
            weight = AppUtils.kgToLbs(weight);
        // Truncates to two decimals; for example 70.456 becomes floor(7045.6) / 100 = 70.45.
        // Because Math.floor returns a double, 70 shows as "70.0".
        p_weight.setText(String.valueOf(Math.floor(weight * 100f) / 100));

        DatePreference p_birthDay = (DatePreference) fragment.findPreference("user_info_birthday");
        p_birthDay.setDate(MainService.settings.userInfoDay, MainService.settings.userInfoMonth, MainService.settings.userInfoYear);

        ListPreference p_gender = (ListPreference) fragment.findPreference("user_info_gender");
        // The stored gender and wayLocation are used as entry indexes in their lists.
        p_gender.setValueIndex(MainService.settings.userInfoGender);

        ListPreference p_way_location = (ListPreference) fragment.findPreference("way_location");
        p_way_location.setValueIndex(MainService.settings.wayLocation);
    }

    /**
     * Summaries are built from the widget text, so this runs after setHomeEnabled has filled the
     * widgets. Weight gets kg when distanceUnit is 0 and lbs otherwise.
     */
    @Override
    public void refreshPreferences2() {
        SettingsFragment fragment = getSettingsFragment();
        if (fragment == null || MainService.settings == null)
            return;

        IntEditTextPreference p_height = (IntEditTextPreference) fragment.findPreference("user_info_height");
        p_height.setSummary(p_height.getText() + " " + getString(R.string.sm));
        FloatEditTextPreference p_weight = (FloatEditTextPreference) fragment.findPreference("user_info_weight");
        if (MainService.settings.distanceUnit == 0)
            p_weight.setSummary(p_weight.getText() + " " + getString(R.string.kg));
        else
            p_weight.setSummary(p_weight.getText() + " " + getString(R.string.lbs));
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        // Registers this activity for the preference callbacks that setHomeEnabled,
        // refreshPreferences2 and onPreferenceChanged implement.
        setCallbacks(this);

        setToolbarTitle(getString(R.string.user_info));
        setPreferenceKey("user_info_settings_preferences");
        setToolbarColor(MainActivity.toolbarColor);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getApplicationContext();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, final String key) {
        if (ignoreChanges)
            return;

        // Nothing is written. The widgets are reloaded, which shows the stored values again when
        // settings exist.
        if (null == MainService.settings || MainService.deviceManager == null) {
            AppUtils.logError("UserInfoSettingsActivity.onPreferenceSettingsChanged MainService.mSettingsInfo == null || MainService.mMiBandApi == null");
            setHomeEnabled(false);
            refreshPreferences2();
            return;
        }

        // Without a connection the edit is dropped and the widgets revert to the stored values.
        if (!MainService.deviceManager.checkConnection()) {
            setHomeEnabled(false);
            refreshPreferences2();
            return;
        }

        // The name is saved only in local settings; it is not sent to the device.
        if (key.equals("name")) {
            MainService.settings.name = sharedPreferences.getString("name", Settings.defaultName);
            SettingsDatabase.updateSettings();
            setHomeEnabled(false);
            refreshPreferences2();
            return;
        } else if (key.equals("user_info_height") || key.equals("user_info_weight") || key.equals("user_info_gender") || key.equals("user_info_birthday")) {
            int heightCm = AppUtils.getIntPreference(sharedPreferences, "user_info_height", Settings.bodyHeightCm);
            if (heightCm < 50)
                heightCm = 50;
            if (heightCm > 300)
                heightCm = 300;
            // The field holds pounds in imperial mode, so the default is converted to match.
            float weightKg = AppUtils.getFloatPreference(sharedPreferences, "user_info_weight", MainService.settings.distanceUnit == 0 ? Settings.bodyWeightKg : AppUtils.kgToLbs(Settings.bodyWeightKg));
            if (MainService.settings.distanceUnit == 0) {
                if (weightKg < 20)
                    weightKg = 20;
                if (weightKg > 450)
                    weightKg = 450;
            } else {
                // In imperial mode the clamp is 45..1000 lbs and then the value is converted to
                // kg. For example an entry of 10 becomes 45 lbs before conversion, so settings
                // always keep kilograms.
                if (weightKg < 45)
                    weightKg = 45;
                if (weightKg > 1000)
                    weightKg = 1000;
                weightKg = AppUtils.lbsToKg(weightKg);
            }
            final int gender = AppUtils.getIntPreference(sharedPreferences, "user_info_gender", Settings.defaultGender);
            // The default is formatted as day.month.year, with one added to the default month.
            final String birthDayStr = sharedPreferences.getString("user_info_birthday", Settings.defaultBirthDay + "." + (Settings.defaultBirthMonth + 1) + "." + Settings.defaultBirthYear);
            final int birthYear = DatePreference.parseYear(birthDayStr);
            final int birthMonth = DatePreference.parseMonth(birthDayStr);
            final int birthDay = DatePreference.parseDay(birthDayStr);
            // Final copies of the clamped values, for capture by the worker thread.
            final int heightCm2 = heightCm;
            final float weightKg2 = weightKg;
            ignoreChanges = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Values are narrowed to the device's field sizes: height and year to short,
                    // gender, month and day to byte. On failure settings are left unchanged, so
                    // the reload below shows the old values.
                    if (!MainService.deviceManager.amazfitUtil.setUserData((short) heightCm2, weightKg2, (byte) gender, (short) birthYear, (byte) birthMonth, (byte) birthDay, MiBandApi.updateCounter))
                        AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                    else {
                        MainService.settings.userInfoHeight = heightCm2;
                        MainService.settings.userInfoWeight = weightKg2;
                        MainService.settings.userInfoGender = gender;
                        MainService.settings.userInfoYear = birthYear;
                        MainService.settings.userInfoMonth = birthMonth;
                        MainService.settings.userInfoDay = birthDay;
                        SettingsDatabase.updateSettings();
                    }
                    // The widgets and the flag are updated on the main thread after the write has
                    // finished, whether it succeeded or not.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            setHomeEnabled(false);
                            refreshPreferences2();
                            ignoreChanges = false;
                        }
                    });
                }
            }).start();
        } else if (key.equals("way_location")) {
            // Follows the same pattern as the profile write, with the list index sent as a byte.
            final int wayLocation = AppUtils.getIntPreference(sharedPreferences, "way_location", Settings.defaultWayLocation);
            ignoreChanges = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!MainService.deviceManager.amazfitUtil.setLocationEnabled((byte) wayLocation))
                        AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                    else {
                        MainService.settings.wayLocation = wayLocation;
                        SettingsDatabase.updateSettings();
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            setHomeEnabled(false);
                            refreshPreferences2();
                            ignoreChanges = false;
                        }
                    });
                }
            }).start();
        }
    }
}
