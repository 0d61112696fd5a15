package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.weather.FindWeatherCitySettingsActivity;
import evmero.amazfitmaster.weather.WeatherInfoPopup;
import evmero.amazfitmaster.weather.WeatherSettingsActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Weather updates: builds the request from the settings (city, or the phone's position), runs the
 * OpenWeatherMap chain (current weather, then the forecast, then the band) and keeps the text of
 * the last update for WeatherInfoPopup.
 */
public class DataUpdater {

    /** Provider numbers as stored in settings.weatherProvider (weather_provider_values). */
    public static final int providerOpenWeatherMap = 0;
    /** Weather for the phone's position only; always uses the location (a Pro function). */
    public static final int providerLocal = 2;
    public static int defaultValue = providerOpenWeatherMap;

    /** Text of the last update sent to the band, shown by WeatherInfoPopup. */
    public static String weatherInfo = "";

    /**
     * Base address of a replacement server for OpenWeatherMap and the update check, e.g.
     * "http://127.0.0.1:8080/". Empty: the code's own addresses.
     */
    public static String serverAddress = "";

    /** The address as given, or its file part (after the last '/' of the path) on serverAddress. */
    public static String serverUrl(String url) {
        if (serverAddress == null || serverAddress.isEmpty()) return url;
        int query = url.indexOf('?');
        int slash = url.lastIndexOf('/', query < 0 ? url.length() - 1 : query);
        return serverAddress + url.substring(slash + 1);
    }

    /**
     * Requests the weather for the city or the position the settings name. Returns at once; the
     * answers arrive on the client's threads and end in ForecastNotificationTask.
     */
    public static void update() {
        ServiceState settings = MainService.settings;
        if (settings == null || settings.weatherEnabled == 0) return;

        WeatherRequest request;
        if (settings.weatherUseLocation == 1 || settings.weatherProvider == providerLocal) {
            // A fresh position is cached; the cached one is used when told so or when none is found.
            if (settings.weatherUseCachedLocation == 0 || settings.weatherCachedLat == 0) {
                Location location = getLastLocation(MainService.context);
                if (location != null) {
                    settings.weatherCachedLat = (float) location.getLatitude();
                    settings.weatherCachedLon = (float) location.getLongitude();
                    SettingsDatabase.updateSettings();
                }
            }
            if (settings.weatherCachedLat == 0) {
                AppUtils.logWarning("DataUpdater.update no location");
                return;
            }
            request = new WeatherRequest(settings.weatherCachedLat, settings.weatherCachedLon);
        } else {
            if (settings.weatherCityId == 0) {
                AppUtils.logWarning("DataUpdater.update city not set");
                return;
            }
            request = new WeatherRequest(settings.weatherCityId);
        }

        OpenWeatherMapProvider provider = new OpenWeatherMapProvider();
        new WeatherClient(provider);
        provider.fetchCurrentWeather(request);
    }

    /** Searches cities by name; the results are shown by FindWeatherCitySettingsActivity. */
    public static void searchCity(String name) {
        String query;
        try {
            query = URLEncoder.encode(name.trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            query = name.trim();
        }
        OpenWeatherMapProvider provider = new OpenWeatherMapProvider();
        new WeatherClient(provider).searchCity(query, new WeatherClient.CityListener() {
            @Override
            public void onCitiesFound(final ArrayList<CitySearchResult> results) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (FindWeatherCitySettingsActivity.resultList != null)
                            FindWeatherCitySettingsActivity.showResults(results);
                    }
                });
            }

            @Override
            public void onError(WeatherException error) {
                AppUtils.logMessage("DataUpdater.searchCity onWeatherError " + (error != null ? error.getMessage() : ""));
            }

            @Override
            public void onConnectionError(Throwable t) {
                AppUtils.logMessage("DataUpdater.searchCity onConnectionError " + (t != null ? t.getMessage() : ""));
            }
        });
    }

    /**
     * Records the time (s) of the update whose text weatherInfo holds, saves it and refreshes the
     * weather screens.
     */
    public static void publish(int time) {
        if (MainService.settings != null) {
            MainService.settings.weatherLastTime = time;
            SettingsDatabase.updateSettings();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WeatherInfoPopup.showWeatherInfo();
                WeatherSettingsActivity.updateWeatherInfo();
            }
        });
    }

    /**
     * The band's condition code for a provider condition. weatherId is an OpenWeatherMap condition
     * id; iconId, the provider's icon number, is not needed by that table.
     */
    public static byte toConditionCode(int weatherId, int iconId) {
        return OpenWeatherMapProvider.mapConditionIcon(weatherId);
    }

    /** The newest last-known position of the enabled location providers, or null. */
    public static Location getLastLocation(Context context) {
        if (context == null) return null;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return null;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) return null;
        Location best = null;
        try {
            for (String name : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(name);
                if (location != null && (best == null || location.getTime() > best.getTime()))
                    best = location;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return best;
    }
}
