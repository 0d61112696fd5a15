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
import unnamed.DrawableLoader;
import unnamed.PermissionHelper;
import unnamed.Settings;
import unnamed.SettingsDatabase;
import unnamed.SettingsFragment;

/**
 * Weather settings screen. On each change, preferences are copied into MainService.mSettingsInfo
 * and saved, then the widgets are refreshed from those settings.
 */
public class WeatherSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.PreferenceCallbacks {

    public static Context context;
    public static SettingsFragment settingsFragment;

    /**
     * Static so other screens can call it. It returns silently until onCreate has set context and
     * setHomeEnabled has set settingsFragment.
     */
    public static void updateWeatherInfo() {

        if (context == null) return;
        if (settingsFragment == null) return;
        if (MainService.mSettingsInfo == null) return;


        Preference lastWeatherTime = (Preference) settingsFragment.d("weather_last_time");
        if (lastWeatherTime != null) {
            // A time of 0 means no weather has been received yet.
            if (MainService.mSettingsInfo.lastWeatherTime != 0)
                lastWeatherTime.B0(AppUtils.formatTime(MainService.mSettingsInfo.lastWeatherTime));
            else
                lastWeatherTime.B0("---");

            lastWeatherTime.z0(new Preference.e() {
                public boolean a(Preference param1Preference) {
                    try {
                        Intent hwIntent = new Intent(context, WeatherInfoPopup.class);
                        // Started from the application context, which requires
                        // FLAG_ACTIVITY_NEW_TASK.
                        hwIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(hwIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });

        }

        EditTextPreference city = (EditTextPreference) settingsFragment.d("weather_city");
        if (city != null) {
            city.B0(MainService.mSettingsInfo.cityName + " (" + MainService.mSettingsInfo.cityId + ")");
            city.s0(false);
        }

        CheckBoxPreference position = (CheckBoxPreference) settingsFragment.d("weather_use_cached_location");
        if (position != null) {
            // A latitude of 0 is taken as no cached position.
            position.B0(MainService.mSettingsInfo.cachedLatitude != 0 ?
                    MainService.mSettingsInfo.cachedLatitude + ", " + MainService.mSettingsInfo.cachedLongitude : "---");
        }
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        setCallbacks(this);
        setToolbarTitle(getString(R.string.weather));
        addPreferencesFromResource("weather_settings_preferences");
        setToolbarColor(MainActivity.toolbarColor);
    }

    /**
     * Runs only with weather and location use both on, and not when a cached position may be used
     * and exists. With both permissions granted it only opens the system location settings when
     * GPS is off. Otherwise it requests both permissions with code 1.
     */
    public void checkLocationPermission() {
        if (MainService.mSettingsInfo.weatherEnabled != 1 || MainService.mSettingsInfo.useLocation != 1) return;
        if (MainService.mSettingsInfo.useCachedLocation != 0 && MainService.mSettingsInfo.cachedLatitude != 0) return;
        if (DrawableLoader.checkPermission(MainService.mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                DrawableLoader.checkPermission(MainService.mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            boolean enabled = false;
            android.location.LocationManager locationManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                try {
                    // If the check throws, enabled stays false and the location settings open.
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
            PermissionHelper.requestPermissions(this,
                    permissions, 1);
        }
    }

    @Override
    public void setHomeEnabled(boolean executeSync) {

        // Pushes the stored settings into the widgets. It also publishes the fragment for the
        // static updateWeatherInfo.
        final SettingsFragment Module2 = getSettingsFragment();
        if (Module2 == null) return;

        settingsFragment = Module2;

        CheckBoxPreference weather_enabled = (CheckBoxPreference) Module2.d("weather_enabled");
        weather_enabled.L0(MainService.mSettingsInfo.weatherEnabled == 1);

        final ListPreference prov = (ListPreference) Module2.d("weather_provider");

        // Provider 1 is turned into 0 with the city cleared. This is not saved here, only in
        // memory until the next save.
        if (MainService.mSettingsInfo.weatherProvider == 1) {
            MainService.mSettingsInfo.weatherProvider = 0;
            MainService.mSettingsInfo.cityName =  "No set";
            MainService.mSettingsInfo.cityId = 0;
        }

        String[] providers = getResources().getStringArray(R.array.weather_provider_values);
        // Matches list values against the provider number as a string. If none matches, the
        // selection is left unchanged.
        for (int t = 0; t < providers.length; t++) {
            if (providers[t].equals(String.valueOf(MainService.mSettingsInfo.weatherProvider))) {
                prov.d1(t);
                break;
            }
        }

        CheckBoxPreference use_location = (CheckBoxPreference) Module2.d("weather_use_location");
        use_location.L0(MainService.mSettingsInfo.useLocation == 1);

        CheckBoxPreference current_temp = (CheckBoxPreference) Module2.d("weather_current_temp");
        current_temp.L0(MainService.mSettingsInfo.showCurrentTemp == 1);

        CheckBoxPreference cached_location = (CheckBoxPreference) Module2.d("weather_use_cached_location");
        cached_location.L0(MainService.mSettingsInfo.useCachedLocation == 1);

        Preference find_city = (Preference) Module2.d("find_city");
        find_city.z0(new Preference.e() {
            public boolean a(Preference param1Preference) {

                Intent hwIntent = new Intent(context, FindWeatherCitySettingsActivity.class);
                hwIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(hwIntent);
                return false;
            }
        });

        EditTextPreference city = (EditTextPreference) Module2.d("weather_city");

        if (MainService.mSettingsInfo.weatherProvider == DataUpdater.providerLocal)
            use_location.s0(false);
        else
            use_location.s0(true);

        // The city entry and search always get the opposite flag to the cached-location box,
        // chosen by useLocation.
        if (MainService.mSettingsInfo.useLocation == 1) {
            city.E0(false);
            find_city.E0(false);
            cached_location.E0(true);
        } else {
            city.E0(true);
            find_city.E0(true);
            cached_location.E0(false);
        }

        IntEditTextPreference interval = (IntEditTextPreference) Module2.d("weather_interval");
        interval.setValueText(String.valueOf(MainService.mSettingsInfo.weatherInterval));

        // These four controls all follow weatherEnabled.
        if (MainService.mSettingsInfo.weatherEnabled == 0) {


            find_city.s0(false);
            prov.s0(false);
            interval.s0(false);
            current_temp.s0(false);
        } else {

            find_city.s0(true);
            prov.s0(true);
            interval.s0(true);
            current_temp.s0(true);
        }
    }

    @Override
    public void refreshPreferences2() {
        final SettingsFragment settingsFragment = getSettingsFragment();

        if (settingsFragment == null) {
            return;
        }

        final IntEditTextPreference weather_interval = (IntEditTextPreference) settingsFragment.d("weather_interval");
        // The interval summary is built from the current text plus the minutes unit.
        weather_interval.B0(weather_interval.getValueText() + " " + getString(R.string.minutes));
        updateWeatherInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        checkLocationPermission();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onPreferenceChanged(final SharedPreferences prefs, final String key) {

        // Without settings or a band connection nothing is copied or saved. The widgets are only
        // reset.
        if (MainService.mSettingsInfo == null ||
                MainService.mMiBandApi == null ||
                MainService.mMiBandApi.amazfitUtil == null) {
            AppUtils.logWarning("LiftWristBrightSettingsActivity.onPreferenceSettingsChanged " +
                    "MainService.mSettingsInfo == null || MainService.mMiBandApi == null || " +
                    "MainService.mMiBandApi.mAmazfitUtil == null");
            setHomeEnabled(false);
            return;
        }

        final int provider = AppUtils.getInt(prefs, "weather_provider", Settings.defaultLocale);
        // Switching to the local provider needs CommandHelper.refreshState() to be true. Otherwise
        // the user is told, the widgets are reset, and nothing below runs.
        if (key.equals("weather_provider")) {

            if (!CommandHelper.refreshState())
                if (provider == DataUpdater.providerLocal) {
                    CommandHelper.notifyUser(context, R.string.func_limit);
                    setHomeEnabled(false);
                    refreshPreferences2();
                    return;
                }
        }

        // Clamped to 10..1440 minutes, e.g. 5 becomes 10 and 2000 becomes 1440.
        int val = AppUtils.getInt(prefs, "weather_interval", Settings.cacheTtlMinutes);
        if (val < 10)
            val = 10;
        if (val > 24 * 60)
            val = 24 * 60;
        MainService.mSettingsInfo.weatherInterval = val;

        MainService.mSettingsInfo.weatherEnabled = AppUtils.getBoolean(prefs, "weather_enabled", Settings.regionCode);
        // Compared before the assignment below. A provider change clears the city, since a city id
        // is tied to its provider.
        if (MainService.mSettingsInfo.weatherProvider != provider) {
            //change city
            MainService.mSettingsInfo.cityName =  "No set";
            MainService.mSettingsInfo.cityId = 0;
        }
        MainService.mSettingsInfo.weatherProvider = provider;
        // The local provider forces location use, whatever the checkbox says.
        if (provider == DataUpdater.providerLocal) MainService.mSettingsInfo.useLocation = 1;
        else
            MainService.mSettingsInfo.useLocation = AppUtils.getBoolean(prefs, "weather_use_location", Settings.hapticEnabled);
        MainService.mSettingsInfo.useCachedLocation = AppUtils.getBoolean(prefs, "weather_use_cached_location", Settings.animationEnabled);
        MainService.mSettingsInfo.showCurrentTemp = AppUtils.getBoolean(prefs, "weather_current_temp", Settings.soundEnabled);

        // Saved before the refresh thread starts and before weather updates are rescheduled with
        // the new interval.
        SettingsDatabase.updateSettings();

        checkLocationPermission();

        new Thread(new Runnable() {
            @Override
            public void run() {
                DataUpdater.update();
            }
        }).start();

        MainService.mMiBandApi.scheduleWeatherUpdates();
        // Redrawn from the updated settings, so forced values such as useLocation show in the
        // widgets.
        setHomeEnabled(false);
        refreshPreferences2();
    }
}
