package unnamed;

import java.util.ArrayList;

/** A weather service: the addresses to ask and the parsing of its answers (see WeatherClient). */
public interface WeatherProvider {

    void setClient(WeatherClient client);

    String buildCurrentUrl(WeatherRequest request);

    String buildForecastUrl(WeatherRequest request);

    /** null when the service has no daily forecast. */
    String buildDailyUrl(WeatherRequest request);

    String buildFindUrl(String name);

    /** Starts the chain: current weather, then the forecast, then the band. */
    void fetchCurrentWeather(WeatherRequest request);

    WeatherCondition parseCurrentCondition(String body) throws WeatherException;

    ArrayList<HourForecast> parseDailyForecast(String body) throws WeatherException;

    ArrayList<CitySearchResult> parseCitySearch(String body) throws WeatherException;

    ArrayList<HourForecast> parseHourlyForecast(String body) throws WeatherException;
}
