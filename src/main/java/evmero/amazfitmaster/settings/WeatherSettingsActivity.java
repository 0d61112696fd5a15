/*
 * Shows and applies the weather preferences: the enabled flag, provider, refresh interval, chosen
 * city and last update time. A change flows through onPreferenceSettingsChanged into
 * MainService.mSettingsInfo, is saved, starts a background weather update and is pushed to the
 * band; afterwards updatePreferences redraws the screen from the stored settings.
 * updatePreferences also keeps the preference container in a static field. Together with the
 * static context from onCreate, this lets other screens call updateSummaries to refresh the city
 * and time summaries.
 */
package evmero.amazfitmaster.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import unnamed.Defaults;
import unnamed.SettingsStorage;
import unnamed.Utils;
import unnamed.WeatherUtil;
import unnamed.ur;

public class WeatherSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.SettingsListener {
    boolean ignoreChanges;
    static ur preferenceScreen;
    public static Context context;

    /**
     * Refreshes only the city and last-update summaries without rebuilding the screen. It does
     * nothing until onCreate has set the context and updatePreferences has stored the container.
     */
    public static void updateSummaries() {

        if (context == null || preferenceScreen == null || MainService.mSettingsInfo == null)
            return;


        {
            EditTextPreference updateTime = (EditTextPreference) preferenceScreen.a("weather_last_time");
            if (updateTime != null) {
                // A zero timestamp means no update has happened yet, so the summary shows ---.
                updateTime.c(MainService.mSettingsInfo.last_weather_info_update_time != 0 ? Utils.formatTime(MainService.mSettingsInfo.last_weather_info_update_time) : "---");
            }
        }

        {
            EditTextPreference cityName = (EditTextPreference) preferenceScreen.a("weather_city");
            if (cityName != null) {
                // The summary is the name followed by the code in parentheses; a name X with code
                // 5 shows as X (5).
                cityName.c(MainService.mSettingsInfo.weather_city_name + " (" + MainService.mSettingsInfo.weather_city_code + ")"
                );
            }
        }
    }

    @Override
    public void onPreferenceSettingsChanged(SharedPreferences sharedPreferences, String key) {
        if (ignoreChanges) {
            return;
        }

        // Without the settings or the band API nothing can be applied, so the widgets are redrawn
        // from the stored settings instead of keeping the edit. If the settings are missing, the
        // redraw itself returns early.
        if (MainService.mSettingsInfo == null || MainService.mMiBandApi == null || MainService.mMiBandApi.mAmazfitUtil == null) {
            Utils.logError("LiftWristBrightSettingsActivity.onPreferenceSettingsChanged MainService.mSettingsInfo == null || MainService.mMiBandApi == null || MainService.mMiBandApi.mAmazfitUtil == null"
            );
            updatePreferences(false);
            return;
        }

        // An edit is applied only while the band reports ready; otherwise the widgets revert the
        // same way.
        if (!MainService.mMiBandApi.IsReady()) {
            updatePreferences(false);
            return;
        }

        int _weather_enabled = Utils.getBooleanPreferenceAsInt(sharedPreferences, "weather_enabled", Defaults.DEFAULT_WEATHER_ENABLED);
        int _weather_provider = Utils.getIntPreference(sharedPreferences, "weather_provider", Defaults.DEFAULT_WEATHER_PROVIDER);
        int _weather_interval = Utils.getIntPreference(sharedPreferences, "weather_interval", Defaults.DEFAULT_WEATHER_INTERVAL);

        // Interval in minutes, kept between 10 minutes and 24 hours
        if (_weather_interval < 10) _weather_interval = 10;
        // An entry of 5 is stored as 10, and 2000 is stored as 1440.
        if (_weather_interval > 1440) _weather_interval = 1440;

        MainService.mSettingsInfo.weather_enabled = _weather_enabled;
        // Switching provider clears the city because a code picked under the old provider is
        // discarded; the user must search again.
        if (MainService.mSettingsInfo.weather_provider != _weather_provider){
            MainService.mSettingsInfo.weather_city_name = "No set";
            MainService.mSettingsInfo.weather_city_code = 0;
        }
        MainService.mSettingsInfo.weather_provider = _weather_provider;
        MainService.mSettingsInfo.weather_interval = _weather_interval;
        SettingsStorage.save();

        new Thread(new Runnable() {
            @Override
            public void run() {
                WeatherUtil.updateWeather();
            }
        }).start();

        // ApplySettings runs on the calling thread while the weather update runs on its own
        // thread, so the two have no fixed order.
        MainService.mMiBandApi.ApplySettings();

        // The redraw is posted to the main looper and shows the values as stored after clamping;
        // for example, an interval typed as 5 reappears as 10.
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                updatePreferences(false);
            }
        });
    }

    @Override
    public void onCreateSettings(Bundle bundle) {
        // Registers this class so that preference changes reach onPreferenceSettingsChanged.
        setSettingsListener(this);
        setToolbarTitle(getString(R.string.weather));
        loadPreferences("weather_settings_preferences");
        setThemeColor(MainActivity.themeColor);
    }

    @Override
    public void onProFeatureRequested() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept in a static field so that the static updateSummaries and
        // the find-city click can use it.
        context = getApplicationContext();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void updatePreferences(boolean _rebuild) {
        // If no container is available yet, nothing is drawn and the static reference keeps its
        // previous value.
        final ur screen = getPreferenceContainer();
        if (screen == null) return;

        preferenceScreen = screen;

        if (MainService.mSettingsInfo == null) return;

        //Weather

        CheckBoxPreference weather_enabled = (CheckBoxPreference) screen.a("weather_enabled");
        // The setting is stored as an int, and only 1 counts as checked.
        weather_enabled.f(MainService.mSettingsInfo.weather_enabled == 1);

        ListPreference weather_provider = (ListPreference) screen.a("weather_provider");
        weather_provider.c(MainService.mSettingsInfo.weather_provider);
        weather_provider.a(true);

        Preference findCity = screen.a("find_city");

        // The city search is started from the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK. Returning false does not mark the click as consumed.
        findCity.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(android.support.v7.preference.Preference preference) {
                Intent intent = new Intent(context, FindWeatherCitySettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return false;
            }
        });

        findCity.a(true);

        EditTextPreference cityName = (EditTextPreference) screen.a("weather_city");
        // A null name is replaced by an empty string in the shared settings, so with code 0 the
        // summary reads " (0)" rather than "null (0)".
        if (MainService.mSettingsInfo.weather_city_name == null){
            MainService.mSettingsInfo.weather_city_name = "";
        }
        cityName.a(MainService.mSettingsInfo.weather_city_name + " (" + MainService.mSettingsInfo.weather_city_code + ")");
        cityName.a(false);

        EditTextPreference updateTime = (EditTextPreference) screen.a("weather_last_time");
        // This uses the same zero-means-none rule as updateSummaries.
        updateTime.a(MainService.mSettingsInfo.last_weather_info_update_time != 0 ? Utils.formatTime(MainService.mSettingsInfo.last_weather_info_update_time) : "---");
        updateTime.a(false);

        //Weather
        IntEditTextPreference weather_interval = (IntEditTextPreference) screen.a("weather_interval");
        // The interval in minutes is shown as its decimal text; for example, 30 shows as "30".
        weather_interval.a(String.valueOf(MainService.mSettingsInfo.weather_interval));
        weather_interval.a(true);

        // With weather disabled (0), the find-city, provider and interval items are passed false,
        // the reverse of the true they received above.
        if (MainService.mSettingsInfo.weather_enabled == 0) {
            findCity.a(false);
            weather_provider.a(false);
            weather_interval.a(false);
        }
    }
}
