/*
 * Binds the weather preferences to MainService.settings in both directions. setHomeEnabled pushes
 * the stored values into the widgets and sets their visibility and enabled state.
 * refreshPreferences2 updates the summaries through updateWeatherInfo. onPreferenceChanged reads
 * every key back, clamps the interval, saves, checks location access, starts an update and
 * reschedules, and then resyncs the widgets. The static context and settingsFragment let
 * updateWeatherInfo run from FindWeatherCitySettingsActivity after a city pick.
 */
package evmero.amazfitmaster.weather;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.view.material_preference.IntEditTextPreference;
import evmero.amazfitmaster.view.material_preference.MaterialMainActivity;
import evmero.amazfitmaster.view.material_preference.MaterialPreferenceActivity;

import unnamed.AppUtils;
import unnamed.CommandHelper;
import unnamed.DataUpdater;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.ActivityCompat;
import unnamed.Settings;
import unnamed.SettingsDatabase;
import unnamed.SettingsFragment;

/**
 * Weather settings screen. On each change, preferences are copied into MainService.settings
 * and saved, then the widgets are refreshed from those settings.
 */
public class WeatherSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.PreferenceCallbacks {

    /**
     * The application context, set in onCreate. Activities started from it carry
     * FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from a non-activity
     * context.
     */
    public static Context context;
    /**
     * Captured in setHomeEnabled; until then updateWeatherInfo returns early.
     */
    public static SettingsFragment settingsFragment;

    public static void updateWeatherInfo() {

        if (context == null) return;
        if (settingsFragment == null) return;
        if (MainService.settings == null) return;


        Preference lastWeatherTime = (Preference) settingsFragment.findPreference("weather_last_time");
        if (lastWeatherTime != null) {
            // A stored time of zero means no update has happened yet, and the summary shows "---"
            // instead of a formatted time.
            if (MainService.settings.weatherLastTime != 0)
                lastWeatherTime.setSummary(AppUtils.formatTime(MainService.settings.weatherLastTime));
            else
                lastWeatherTime.setSummary("---");

            // The listener is set again on every call and opens the weather text popup. Any
            // exception from starting it is only printed.
            lastWeatherTime.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference param1Preference) {
                    try {
                        Intent hwIntent = new Intent(context, WeatherInfoPopup.class);
                        hwIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(hwIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });

        }

        EditTextPreference city = (EditTextPreference) settingsFragment.findPreference("weather_city");
        if (city != null) {
            // The summary reads as the name followed by the id in parentheses, for example "Oslo
            // (42)". The field is then disabled, so the city can only be changed through the
            // finder screen.
            city.setSummary(MainService.settings.weatherCity + " (" + MainService.settings.weatherCityId + ")");
            city.setEnabled(false);
        }

        CheckBoxPreference position = (CheckBoxPreference) settingsFragment.findPreference("weather_use_cached_location");
        if (position != null) {
            // Only the latitude is tested, so a latitude of 0 shows "---" whatever the longitude
            // is.
            position.setSummary(MainService.settings.weatherCachedLat != 0 ?
                    MainService.settings.weatherCachedLat + ", " + MainService.settings.weatherCachedLon : "---");
        }
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        // Registers this activity as the PreferenceCallbacks receiver.
        setCallbacks(this);
        setToolbarTitle(getString(R.string.weather));
        setPreferenceKey("weather_settings_preferences");
        setToolbarColor(MainActivity.toolbarColor);
    }

    /**
     * Nothing happens unless weather and location use are both on and there is no usable cached
     * position, meaning the cached flag is off or the latitude is 0. With both permissions
     * granted, the system location settings open when the GPS provider is off. Otherwise both
     * permissions are requested with request code 1.
     */
    public void checkLocationPermission() {
        if (MainService.settings == null) return;
        if (MainService.settings.weatherEnabled != 1 || MainService.settings.weatherUseLocation != 1) return;
        if (MainService.settings.weatherUseCachedLocation != 0 && MainService.settings.weatherCachedLat != 0) return;
        if (ContextCompat.checkSelfPermission(MainService.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(MainService.context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            boolean enabled = false;
            android.location.LocationManager locationManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                try {
                    // If this call throws, enabled stays false and the location settings screen
                    // still opens.
                    enabled = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!enabled) {
                    Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(myIntent);
                }
            }
        } else {
            String[] permissions = new String[2];
            permissions[0] = Manifest.permission.ACCESS_FINE_LOCATION;
            permissions[1] = Manifest.permission.ACCESS_COARSE_LOCATION;
            ActivityCompat.requestPermissions(this,
                    permissions, 1);
        }
    }

    @Override
    public void setHomeEnabled(boolean executeSync) {

        final SettingsFragment Module2 = getSettingsFragment();
        if (Module2 == null) return;

        // The fragment is stored before the settings null check, so updateWeatherInfo can find it
        // even when settings are missing.
        settingsFragment = Module2;
        if (MainService.settings == null) return;

        CheckBoxPreference weather_enabled = (CheckBoxPreference) Module2.findPreference("weather_enabled");
        weather_enabled.setChecked(MainService.settings.weatherEnabled == 1);

        final ListPreference prov = (ListPreference) Module2.findPreference("weather_provider");

        // A stored provider of 1 is replaced by 0, and the city is reset to "No set" with id 0,
        // before the list is matched. This method itself does not save that change.
        if (MainService.settings.weatherProvider == 1) {
            MainService.settings.weatherProvider = 0;
            MainService.settings.weatherCity =  "No set";
            MainService.settings.weatherCityId = 0;
        }

        // The provider int is matched as a string against the values array. If nothing matches,
        // the list keeps its current value.
        String[] providers = getResources().getStringArray(R.array.weather_provider_values);
        for (int t = 0; t < providers.length; t++) {
            if (providers[t].equals(String.valueOf(MainService.settings.weatherProvider))) {
                prov.setValueIndex(t);
                break;
            }
        }

        CheckBoxPreference use_location = (CheckBoxPreference) Module2.findPreference("weather_use_location");
        use_location.setChecked(MainService.settings.weatherUseLocation == 1);

        CheckBoxPreference current_temp = (CheckBoxPreference) Module2.findPreference("weather_current_temp");
        current_temp.setChecked(MainService.settings.weatherCurrentTemp == 1);

        CheckBoxPreference cached_location = (CheckBoxPreference) Module2.findPreference("weather_use_cached_location");
        cached_location.setChecked(MainService.settings.weatherUseCachedLocation == 1);

        Preference find_city = (Preference) Module2.findPreference("find_city");
        find_city.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference param1Preference) {

                Intent hwIntent = new Intent(context, FindWeatherCitySettingsActivity.class);
                hwIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(hwIntent);
                return false;
            }
        });

        EditTextPreference city = (EditTextPreference) Module2.findPreference("weather_city");

        // For the local provider, the location checkbox is disabled because onPreferenceChanged
        // forces location use on for it.
        if (MainService.settings.weatherProvider == DataUpdater.providerLocal)
            use_location.setEnabled(false);
        else
            use_location.setEnabled(true);

        // Location mode hides the city field and city finder and shows the cached-location toggle;
        // manual mode does the reverse.
        if (MainService.settings.weatherUseLocation == 1) {
            city.setVisible(false);
            find_city.setVisible(false);
            cached_location.setVisible(true);
        } else {
            city.setVisible(true);
            find_city.setVisible(true);
            cached_location.setVisible(false);
        }

        IntEditTextPreference interval = (IntEditTextPreference) Module2.findPreference("weather_interval");
        interval.setText(String.valueOf(MainService.settings.weatherInterval));

        // Weather off disables these four controls; the two location checkboxes are not touched
        // here.
        if (MainService.settings.weatherEnabled == 0) {


            find_city.setEnabled(false);
            prov.setEnabled(false);
            interval.setEnabled(false);
            current_temp.setEnabled(false);
        } else {

            find_city.setEnabled(true);
            prov.setEnabled(true);
            interval.setEnabled(true);
            current_temp.setEnabled(true);
        }
    }

    @Override
    public void refreshPreferences2() {
        final SettingsFragment settingsFragment = getSettingsFragment();

        if (settingsFragment == null) {
            return;
        }

        final IntEditTextPreference weather_interval = (IntEditTextPreference) settingsFragment.findPreference("weather_interval");
        // In onPreferenceChanged, setHomeEnabled writes the clamped interval back first. So a
        // typed 5 shows here as "10" followed by the minutes string.
        weather_interval.setSummary(weather_interval.getText() + " " + getString(R.string.minutes));
        updateWeatherInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context must be set before checkLocationPermission, which uses it to get the
        // location service.
        context = getApplicationContext();
        checkLocationPermission();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onPreferenceChanged(final SharedPreferences prefs, final String key) {

        // Without service state the change is not copied into settings; the widgets are simply
        // reloaded from whatever settings exist.
        if (MainService.settings == null ||
                MainService.deviceManager == null ||
                MainService.deviceManager.amazfitUtil == null) {
            AppUtils.logWarning("LiftWristBrightSettingsActivity.onPreferenceSettingsChanged " +
                    "MainService.settings == null || MainService.deviceManager == null || " +
                    "MainService.deviceManager.mAmazfitUtil == null");
            setHomeEnabled(false);
            return;
        }

        // The provider is read before the key check because it is needed both for the
        // local-provider guard and for the copy below.
        final int provider = AppUtils.getInt(prefs, "weather_provider", Settings.defaultWeatherProvider);
        if (key.equals("weather_provider")) {

            // When refreshState returns false, choosing the local provider is refused: the user is
            // notified, the widgets are reset from the unchanged settings, and nothing is saved.
            if (!CommandHelper.refreshState())
                if (provider == DataUpdater.providerLocal) {
                    CommandHelper.notifyUser(context, R.string.func_limit);
                    setHomeEnabled(false);
                    refreshPreferences2();
                    return;
                }
        }

        // The interval is clamped to between 10 and 1440 minutes, so 5 becomes 10 and 2000 becomes
        // 1440.
        int val = AppUtils.getInt(prefs, "weather_interval", Settings.defaultWeatherInterval);
        if (val < 10)
            val = 10;
        if (val > 24 * 60)
            val = 24 * 60;
        MainService.settings.weatherInterval = val;

        MainService.settings.weatherEnabled = AppUtils.getBoolean(prefs, "weather_enabled", Settings.defaultWeatherEnabled);
        // This comparison has to happen before the provider is overwritten below.
        if (MainService.settings.weatherProvider != provider) {
            //change city
            MainService.settings.weatherCity =  "No set";
            MainService.settings.weatherCityId = 0;
        }
        MainService.settings.weatherProvider = provider;
        // The local provider forces location use on, whatever the checkbox holds.
        if (provider == DataUpdater.providerLocal) MainService.settings.weatherUseLocation = 1;
        else
            MainService.settings.weatherUseLocation = AppUtils.getBoolean(prefs, "weather_use_location", Settings.defaultWeatherUseLocation);
        MainService.settings.weatherUseCachedLocation = AppUtils.getBoolean(prefs, "weather_use_cached_location", Settings.defaultWeatherUseCachedLocation);
        MainService.settings.weatherCurrentTemp = AppUtils.getBoolean(prefs, "weather_current_temp", Settings.defaultWeatherCurrentTemp);

        // The settings are saved first, so the permission check, the update thread and the
        // rescheduling all work from the new values.
        SettingsDatabase.updateSettings();

        checkLocationPermission();

        // The update runs on its own thread so the preference callback does not wait for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataUpdater.update();
            }
        }).start();

        MainService.deviceManager.scheduleWeatherUpdates();
        // The widgets are resynced with the stored values, which may differ from the input: a
        // clamped interval, or location use forced on for the local provider.
        setHomeEnabled(false);
        refreshPreferences2();
    }
}
