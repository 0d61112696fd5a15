/*
 * Lets the user search for a weather city by name and store the chosen one. onCreate wires the
 * search button to DataUpdater.searchCity with the typed text, and showResults fills the list from
 * a result set. Tapping an entry writes its id and name into MainService.settings, saves them,
 * starts a weather update, closes this screen and refreshes WeatherSettingsActivity. The static
 * context, resultList and activity fields are set in onCreate, so showResults needs this screen to
 * have been created first.
 */
package evmero.amazfitmaster.weather;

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

import unnamed.CitySearchAdapter;
import unnamed.CitySearchResult;
import unnamed.DataUpdater;
import unnamed.SettingsDatabase;

public class FindWeatherCitySettingsActivity extends AppCompatActivity {

    public static Context context;
    public EditText cityInput;
    /**
     * Static so the static showResults can reach it; it stays null until onCreate runs.
     */
    public static ListView resultList;
    /**
     * The most recently created instance, which showResults closes once a city has been picked.
     */
    public static Activity activity;

    /**
     * The click listener captures the same list that backs the adapter, so the clicked position i
     * indexes straight into result.
     */
    public static void showResults(final ArrayList<CitySearchResult> result) {
        final CitySearchAdapter Provider2 = new CitySearchAdapter(context, result);
        resultList.setAdapter(Provider2);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                CitySearchResult res = result.get(i);

                // The chosen city goes into the shared settings before updateSettings, so the
                // saved state and the update that follows both see it.
                MainService.settings.weatherCityId = Integer.valueOf(res.id);
                MainService.settings.weatherCity = res.name;

                SettingsDatabase.updateSettings();
                DataUpdater.update();
                if (activity != null)
                    activity.finish();
                // Posting to the main looper runs the settings screen refresh after this click
                // handling has returned; the context check skips it when that screen was never
                // created.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (WeatherSettingsActivity.context != null)
                            WeatherSettingsActivity.updateWeatherInfo();
                    }
                });
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the views inflated afterwards pick it up.
        int theme = MainActivity.lightTheme ? R.style.AppThemeLight_Transparent : R.style.AppThemeDark_Transparent;
        setTheme(theme);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.find_weather_city_activity);
        // The application context is used here for the title string and later by showResults to
        // build the adapter.
        context = getApplicationContext();
        activity = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(context.getString(R.string.city));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.setStatusBarBackgroundColor(MainActivity.toolbarColor);

        cityInput = findViewById(R.id.city);
        resultList = findViewById(R.id.result);

        Button locate = findViewById(R.id.find_city);
        if (locate != null) {
            locate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The typed text is passed on exactly as entered, including an empty string.
                    if (cityInput != null) {
                        DataUpdater.searchCity(cityInput.getText().toString());
                    }
                }
            });
        }
    }
}
