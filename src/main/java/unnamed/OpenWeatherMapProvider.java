/*
 * Implements a WeatherProvider for the OpenWeatherMap service. It builds request URLs from a
 * WeatherRequest and the client's unit and language settings, and parses JSON responses into
 * WeatherCondition, HourForecast and CitySearchResult objects. It also maps weather ids to byte
 * codes. setClient must be called before any build or fetch method, since those read the client.
 * fetchCurrentWeather starts the chain in which CurrentConditionCallback then requests the
 * forecast. Daily forecasts are not offered: their URL builder and parser both return null.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenWeatherMapProvider implements WeatherProvider {

    /**
     * Base URLs: the id and query variants end with the parameter name so the value is appended
     * directly, while the others take further parameters joined with '&'.
     */
    public static String weatherByIdUrl = "https://api.openweathermap.org/data/2.5/weather?mode=json&id=";
    public static String weatherUrl = "https://api.openweathermap.org/data/2.5/weather?mode=json";
    public static String findUrl = "https://api.openweathermap.org/data/2.5/find?mode=json&type=like&q=";
    public static String forecastByQueryUrl = "https://api.openweathermap.org/data/2.5/forecast?mode=json&q=";
    public static String forecastByIdUrl = "https://api.openweathermap.org/data/2.5/forecast?mode=json&id=";
    public static String forecastUrl = "https://api.openweathermap.org/data/2.5/forecast?mode=json";

    /**
     * Read by CurrentConditionCallback, which uses it to request the forecast once the current
     * conditions arrive.
     */
    public WeatherClient client;


    /**
     * Appended to every built URL; empty here, so nothing extra is added.
     */
    public final String suffix() {
        return "";
    }

    @Override
    public void setClient(WeatherClient client) {
        this.client = client;
    }

    @Override
    public String buildCurrentUrl(WeatherRequest request) {
        // A city id takes precedence over coordinates; e.g. id 42 with metric units yields the id
        // URL followed by 42&units=metric&lang= and the client's language.
        if (request.getCityId() != null) {
            return weatherByIdUrl + request.getCityId() + "&units=" + (client.isMetric() ? "metric" : "imperial") + "&lang=" + client.getLanguage() + suffix();
        }
        return weatherUrl + "&lat=" + request.getLat() + "&lon=" + request.getLon() + "&units=" + (client.isMetric() ? "metric" : "imperial") + "&lang=" + client.getLanguage() + suffix();
    }

    @Override
    public String buildForecastUrl(WeatherRequest request) {
        // Chooses the city id first, then the free-text query, then coordinates; unlike the
        // current-weather URL, lang comes before units here.
        if (request.getCityId() != null) {
            return forecastByIdUrl + request.getCityId() + "&lang=" + client.getLanguage() + "&units=" + (client.isMetric() ? "metric" : "imperial") + suffix();
        } else if (request.getQuery() != null) {
            return forecastByQueryUrl + request.getQuery() + "&lang=" + client.getLanguage() + "&units=" + (client.isMetric() ? "metric" : "imperial") + suffix();
        } else {
            return forecastUrl + "&lat=" + request.getLat() + "&lon=" + request.getLon() + "&units=" + (client.isMetric() ? "metric" : "imperial") + "&lang=" + client.getLanguage() + suffix();
        }
    }

    @Override
    public String buildDailyUrl(WeatherRequest request) {
        return null;
    }


    @Override
    public String buildFindUrl(String name) {
        // The name is appended as given to the find URL; no units or language are added.
        return findUrl + name + suffix();
    }

    @Override
    public void fetchCurrentWeather(WeatherRequest request) {
        // The callback keeps this provider and the request, so it can issue the forecast request
        // for the same location.
        client.getCurrentWeather(request, new CurrentConditionCallback(this, request));
    }

    @Override
    public WeatherCondition parseCurrentCondition(String body) throws WeatherException {
        Log.d("", "OpenWeatherMap GetCurrentCondition=" + body);
        WeatherCondition location = new WeatherCondition();
        try {
            JSONObject forecast = new JSONObject(body);

            // The body must contain coord, sys and main, because optJSONObject yields null for a
            // missing key and the next call on it would throw outside the JSONException handling.
            JSONObject coord = forecast.optJSONObject("coord");
            location.setLatitude((float) coord.optDouble("lat"));
            location.setLongitude((float) coord.optDouble("lon"));

            final JSONObject sys = forecast.optJSONObject("sys");
            location.setCountry(sys.optString("country"));

            location.setCity(forecast.optString("name"));

            // weather is required and only its first element is read; a missing or empty array
            // throws JSONException, which is rethrown as WeatherException.
            JSONArray weather = forecast.getJSONArray("weather");
            JSONObject w = weather.getJSONObject(0);
            location.setWeatherId(w.optInt("id"));
            location.setDescription(w.optString("description"));
            location.setCondition(w.optString("main"));

            final JSONObject main = forecast.optJSONObject("main");
            // optDouble gives NaN for a missing number, which the cast keeps, so Math.round in the
            // callbacks turns it into 0.
            location.setTempMax((float) main.optDouble("temp_max"));
            location.setTempMin((float) main.optDouble("temp_min"));
            location.setTemp((float) main.optDouble("temp"));
            location.setHumidity(main.optInt("humidity"));
        } catch (JSONException e) {
            e.printStackTrace();
            throw new WeatherException(e);
        }

        return location;
    }

    @Override
    public ArrayList<HourForecast> parseDailyForecast(String body) {
        return null;
    }

    @Override
    public ArrayList<CitySearchResult> parseCitySearch(String body) throws WeatherException {
        // Every list entry needs name, id and sys.country; one missing field aborts the whole
        // search with WeatherException instead of skipping that entry.
        ArrayList<CitySearchResult> results = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(body);
            JSONArray list = root.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject obj = list.getJSONObject(i);

                String cityName = obj.getString("name");
                String cityId = obj.getString("id");
                JSONObject sys = obj.getJSONObject("sys");
                String cityCountry = sys.getString("country");

                results.add(new CitySearchResult(cityId, cityCountry, cityName));
            }
        } catch (JSONException e) {
            throw new WeatherException(e);
        }
        return results;
    }

    @Override
    public ArrayList<HourForecast> parseHourlyForecast(String body) throws WeatherException {
        Log.d("", "OpenWeatherMap GetHourForecastWeather=" + body);
        ArrayList<HourForecast> items = new ArrayList<>();
        try {
            JSONObject forecast = new JSONObject(body);
            // Each list entry becomes one HourForecast. dt, in epoch seconds as the callbacks
            // expect, is read with optLong, so a missing one gives 0, while main and weather are
            // required.
            JSONArray arr = forecast.getJSONArray("list");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                // payload is written to right away, so a new HourForecast must already hold a
                // payload object.
                HourForecast item = new HourForecast();
                item.timestamp = obj.optLong("dt");

                JSONObject main = obj.getJSONObject("main");
                item.payload.setTemp((float) main.optDouble("temp"));
                item.payload.setTempMin((float) main.optDouble("temp_min"));
                item.payload.setTempMax((float) main.optDouble("temp_max"));
                item.payload.setHumidity(main.optInt("humidity"));

                JSONArray weather = obj.getJSONArray("weather");
                JSONObject w = weather.getJSONObject(0);
                item.payload.setWeatherId(w.optInt("id"));
                item.payload.setDescription(w.optString("description"));
                item.payload.setCondition(w.optString("main"));

                items.add(item);
            }
        } catch (JSONException e) {
            throw new WeatherException(e);
        }
        return items;
    }

    /**
     * Translates a weather condition id, as parsed into WeatherCondition, into a byte code. Groups
     * of ids share a code, and any id not listed, including 800, gives 0.
     */
    public static byte mapConditionIcon(int weather) {
        switch (weather) {
            case 200://thunderstorm with light rain
            case 201://thunderstorm with rain
            case 202://thunderstorm with heavy rain
            case 210://light thunderstorm
            case 211://thunderstorm
            case 212://heavy thunderstorm
            case 221://ragged thunderstorm
            case 230://thunderstorm with light drizzle
            case 231://thunderstorm with drizzle
            case 232://thunderstorm with heavy drizzle
                return 4;
            case 300://light intensity drizzle
            case 301://drizzle
            case 302://heavy intensity drizzle
            case 310://light intensity drizzle rain
            case 311://drizzle rain
            case 312://heavy intensity drizzle rain
            case 313://shower rain and drizzle
            case 314://heavy shower rain and drizzle
            case 321://shower drizzle
                return 19;
            // Rain ids get individual codes, with the freezing, shower and ragged variants reusing
            // those codes; e.g. 521 returns the same as 501.
            case 500://light rain
                return 7;
            case 501://moderate rain
                return 8;
            case 502://heavy intensity rain
                return 9;
            case 503://very heavy rain
                return 10;
            case 504://extreme rain
                return 12;
            case 511://freezing rain
                return 8;
            case 520://light intensity shower rain
                return 7;
            case 521://shower rain
                return 8;
            case 522://heavy intensity shower rain
                return 9;
            case 531://ragged shower rain
                return 8;
            case 600://light snow
                return 14;
            case 601://Snow
                return 15;
            case 602://Heavy snow
                return 16;
            case 611://Sleet
            case 612://Shower sleet
            case 615://Light rain and snow
            case 616://Rain and snow
            case 620://Light shower snow
            case 621://Shower snow
            case 622://Heavy shower snow
                return 6;
            case 701://mist
            case 711://Smoke
            case 721://Haze
            case 731://sand/ dust whirls
            case 741://fog
            case 751://sand
            case 761://dust
            case 762://volcanic ash
            case 771://squalls
                return 18;
            case 781://tornado
            // 900 has no comment of its own and shares the code of 781 and 901.
            case 900:
                return 20;
            case 801://few clouds: 11-25%
                return 1;
            case 802://scattered clouds: 25-50%
                return 1;
            case 803://broken clouds: 51-84%
                return 1;
            case 804://overcast clouds: 85-100%
                return 2;
            case 901://tropical storm
                return 20;
            case 906://hail
                return 5;
            default:
                break;
        }
        return 0;
    }

}
