/*
 * Lets the user search for a weather city and pick one from a result list. The Find button passes
 * the typed text to WeatherUtil.findCity. showCityResults is static, so it relies on the static
 * list view, context and activity that onCreate stores. Picking a row stores the city in the
 * shared settings, saves it, triggers a weather update and closes this screen. It also posts a
 * summary refresh to WeatherSettingsActivity on the main thread.
 */
package evmero.amazfitmaster.settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;

import java.util.ArrayList;

import unnamed.CityAdapter;
import unnamed.CityInfo;
import unnamed.SettingsStorage;
import unnamed.WeatherUtil;

public class FindWeatherCitySettingsActivity extends AppCompatActivity {
    static Activity _activity;
    public static Context _context;

    static ListView cityList;
    EditText cityInput;

    /**
     * Binds the results to the list and installs a click handler that reads from the same list, so
     * a row position maps directly to its CityInfo. It needs onCreate to have set cityList and
     * _context first; before that, cityList is null.
     */
    public static void showCityResults(ArrayList<CityInfo> cityResults){
        CityAdapter cityAdapter = new CityAdapter(_context, cityResults);
        cityList.setAdapter(cityAdapter);

        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CityInfo tc = cityResults.get(position);
                // The code and name are written together before saving, so the stored pair matches
                // the chosen row.
                MainService.mSettingsInfo.weather_city_code = Integer.valueOf(tc.code);
                MainService.mSettingsInfo.weather_city_name = tc.name;
                SettingsStorage.save();
                WeatherUtil.updateWeather();

                if (_activity != null)
                    _activity.finish();

                // The refresh is posted to the main looper because it touches preference widgets.
                // It only runs if the weather settings screen has set its static context, and it
                // makes that screen's city summary show the new name and code.
                Handler uiHandler = new Handler(Looper.getMainLooper());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (WeatherSettingsActivity.context != null)
                        WeatherSettingsActivity.updateSummaries();
                    }
                });
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate and setContentView so that it applies to the
        // inflated views.
        setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Transparent : R.style.AppThemeDark_Transparent);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.find_weather_city_activity);

        // These statics are what the static showCityResults uses to build the adapter and finish
        // this activity.
        _context = getApplicationContext();
        _activity = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            h().a(true);
            h().a(_context.getString(R.string.city));
            h().a(new ColorDrawable(MainActivity.themeColor));
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.setStatusBarBackgroundColor(MainActivity.themeColor);

        cityInput = (EditText) findViewById(R.id.city);
        cityList = (ListView) findViewById(R.id.result);

        Button find = (Button) findViewById(R.id.find_city);
        if (find != null) {
            find.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is passed as typed, so an empty field still starts a search.
                    if (cityInput != null)
                        WeatherUtil.findCity(cityInput.getText().toString());
                }
            });
        }
    }
}
