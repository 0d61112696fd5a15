/*
 * Each request method starts a new thread that builds an address with the provider, fetches it
 * with get and hands the body back to the provider for parsing. A failed fetch goes to
 * onConnectionError and ends the thread, a parse failure goes to onError, and otherwise the parsed
 * result goes to the success method. Listeners are therefore called on that worker thread and
 * never on the caller's thread. The constructor hands itself to the provider through setClient
 * before any request can be made.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * HTTP client of a WeatherProvider: fetches the provider's addresses on a thread of its own, lets
 * the provider parse the answer and hands the result to the listener (on that thread).
 */
public class WeatherClient {

    /**
     * Per request at most one of the three methods is called: the connection error, the parse
     * error or the result.
     */
    public interface CurrentListener {
        void onSuccess(WeatherCondition body);

        void onError(WeatherException error);

        void onConnectionError(Throwable t);
    }

    public interface ForecastListener {
        void onForecastLoaded(ArrayList<HourForecast> body);

        void onError(WeatherException error);

        void onConnectionError(Throwable t);
    }

    public interface CityListener {
        void onCitiesFound(ArrayList<CitySearchResult> results);

        void onError(WeatherException error);

        void onConnectionError(Throwable t);
    }

    public final WeatherProvider provider;

    public WeatherClient(WeatherProvider provider) {
        this.provider = provider;
        provider.setClient(this);
    }

    /** The band takes degrees Celsius. */
    public boolean isMetric() {
        return true;
    }

    public String getLanguage() {
        // The ISO language code of the device's default locale, for example "en".
        return Locale.getDefault().getLanguage();
    }

    public void getCurrentWeather(final WeatherRequest request, final CurrentListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    body = get(provider.buildCurrentUrl(request));
                } catch (IOException e) {
                    listener.onConnectionError(e);
                    // Returning here skips parsing, so a listener never gets both a connection
                    // error and a result for one request.
                    return;
                }
                try {
                    // The provider's parsing runs on this worker thread too, and so does the
                    // listener's success call.
                    listener.onSuccess(provider.parseCurrentCondition(body));
                } catch (WeatherException e) {
                    listener.onError(e);
                }
            }
        }).start();
    }

    public void getForecast(final WeatherRequest request, final ForecastListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    body = get(provider.buildForecastUrl(request));
                } catch (IOException e) {
                    listener.onConnectionError(e);
                    return;
                }
                try {
                    listener.onForecastLoaded(provider.parseHourlyForecast(body));
                } catch (WeatherException e) {
                    listener.onError(e);
                }
            }
        }).start();
    }

    /** name must already be URL-encoded. */
    public void searchCity(final String name, final CityListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    body = get(provider.buildFindUrl(name));
                } catch (IOException e) {
                    listener.onConnectionError(e);
                    return;
                }
                try {
                    listener.onCitiesFound(provider.parseCitySearch(body));
                } catch (WeatherException e) {
                    listener.onError(e);
                }
            }
        }).start();
    }

    /** The body of a GET (through DataUpdater.serverUrl); a status other than 200 is an IOException. */
    public static String get(String address) throws IOException {
        URL url = new URL(DataUpdater.serverUrl(address));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // Connecting and reading each give up after 15 seconds; a timeout reaches the caller
            // as a SocketTimeoutException, which is an IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // getResponseCode sends the request and waits for the status line; a 404, for example,
            // throws with "HTTP 404" followed by the URL.
            if (connection.getResponseCode() != 200)
                throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
            // The body is decoded as UTF-8 whatever charset the server declares.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine strips line ends, so a newline is added back after every line; "\r\n"
            // becomes "\n", and a last line without one gains one.
            while ((line = reader.readLine()) != null)
                sb.append(line).append('\n');
            reader.close();
            return sb.toString();
        } finally {
            // In finally, so the connection is released on the error status and on read failures
            // as well as on success.
            connection.disconnect();
        }
    }
}
