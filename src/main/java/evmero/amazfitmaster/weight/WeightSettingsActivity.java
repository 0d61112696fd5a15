/*
 * Preference screen for the weight module. setHomeEnabled serves as the fill hook: it links two
 * entries to the connection and profile-list screens and sets the auto-profile checkbox from
 * MainService.settings. onPreferenceChanged writes that checkbox back as an int, persists it and
 * refills the screen. Both paths check MainService state for null before using it.
 */
package evmero.amazfitmaster.weight;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.view.material_preference.MaterialMainActivity;
import evmero.amazfitmaster.view.material_preference.MaterialPreferenceActivity;

import unnamed.SettingsFragment;
import unnamed.Settings;
import unnamed.AppUtils;
import unnamed.SettingsDatabase;

public class WeightSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.PreferenceCallbacks
{
    public Context appContext;

    @Override
    public void initContent(Bundle savedInstanceState)
    {
        setCallbacks(this);
        setToolbarTitle(getString(R.string.weight_settings));
        // Key of the preference set this screen loads.
        setPreferenceKey("weight_preferences");
        setToolbarColor(MainActivity.moduleWeight);
    }

    @Override
    public void setHomeEnabled(boolean homeEnabled)
    {
        // Without MainService.settings the entries are neither wired nor synced; the method logs
        // and returns.
        if (MainService.settings == null)
        {
            AppUtils.logError("WeightSettingsActivity.onCreatePreferences MainService.mSettingsInfo == null");
            return;
        }

        final SettingsFragment context = getSettingsFragment();
        if (context == null)
            return;

        final Preference weight_connection = context.findPreference("weight_connection");
        weight_connection.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // The activity is started from the application context, which needs
                // FLAG_ACTIVITY_NEW_TASK. Returning false leaves the click unconsumed.
                final Intent intent = new Intent(appContext, WeightConnectionSettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);

                return false;
            }
        });

        final Preference profiles_settings = context.findPreference("profiles_settings");
        profiles_settings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                final Intent intent = new Intent(appContext, WeightProfilesSettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);

                return false;
            }
        });

        final CheckBoxPreference autoSwitchCheckBoxPreference = (CheckBoxPreference) context.findPreference("weight_auto_profile");
        // The checkbox is checked only when weightAutoProfile equals 1. The setting is kept as an int,
        // not a boolean.
        autoSwitchCheckBoxPreference.setChecked((MainService.settings.weightAutoProfile == 1));
    }

    /**
     * No summary on this screen needs refreshing, so the callback is empty.
     */
    @Override
    public void refreshPreferences2() { }

    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        if (MainService.settings != null && MainService.deviceManager != null)
        {
            // Every change, whatever its key, rewrites only weightAutoProfile, and only while both
            // settings and deviceManager exist. The boolean is read as an int, with
            // Settings.defaultWeightAutoProfile when the key is missing.
            MainService.settings.weightAutoProfile = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "weight_auto_profile", Settings.defaultWeightAutoProfile);
            SettingsDatabase.updateSettings();
        }
        // Refilling sets the checkbox again from MainService.settings, so if the write above was
        // skipped while settings exists, the box goes back to the stored value.
        setHomeEnabled(false);
        refreshPreferences2();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The click listeners use appContext to start the other screens.
        appContext = getApplicationContext();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs)
    {
        return super.onCreateView(name, context, attrs);
    }
}
