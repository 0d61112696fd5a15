/*
 * Tests three weather rules. The provider builds metric request URLs and parses current and
 * forecast answers into their fields. Condition ids map to band codes. HourForecastCallback builds
 * today's min/max summary. The first test compares parsed answers from a local server with that
 * server's own sample for the same city and time. The third feeds hand-made three-hour steps into
 * the callback and reads the result back from the last log line starting with "current: ".
 */
package evmero.amazfitmaster.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import evmero.amazfitmaster.TestApp;
import evmero.amazfitmaster.server.LocalServer;
import unnamed.WeatherCondition;
import unnamed.DataUpdater;
import unnamed.HourForecast;
import unnamed.HourForecastCallback;
import unnamed.OpenWeatherMapProvider;
import unnamed.WeatherClient;
import unnamed.WeatherRequest;

@RunWith(RobolectricTestRunner.class)
public class WeatherRulesTest {
    @Test
    public void requestsAskForCelsiusAndTheAnswersAreReadIntoTheirFields() throws Exception {
        LocalServer server = new LocalServer().start(0);
        DataUpdater.serverAddress = server.getBaseUrl();
        // Fixes the server clock so its sample for the first city at this time can be recomputed
        // below and compared with the parsed answer.
        server.time = 1700000000L;
        try {
            OpenWeatherMapProvider provider = new OpenWeatherMapProvider();
            // A client is built around the provider before the static WeatherClient.get is used;
            // the instance itself is not kept.
            new WeatherClient(provider);
            String url = provider.buildCurrentUrl(new WeatherRequest(524901));
            assertTrue(url.contains("units=metric"));
            WeatherCondition now = provider.parseCurrentCondition(WeatherClient.get(url));
            LocalServer.Sample moscow = server.sample(server.cities.get(0), server.time);
            assertEquals("Moscow", now.getCity());
            assertEquals(moscow.temp, now.getTemp(), 0.01);
            // Min and max are expected one below and one above the sample temperature, so a sample
            // of 12.0 should parse as 11.0 and 13.0.
            assertEquals(moscow.temp - 1, now.getTempMin(), 0.01);
            assertEquals(moscow.temp + 1, now.getTempMax(), 0.01);
            assertEquals(moscow.humidity, now.getHumidity());
            assertEquals(moscow.conditionId, now.getWeatherId());

            // Coordinates instead of a city id; the comparison below uses the fourth served city,
            // so this request is expected to resolve to it.
            url = provider.buildForecastUrl(new WeatherRequest(51.5f, -0.1f));
            assertTrue(url.contains("units=metric"));
            ArrayList<HourForecast> steps = provider.parseHourlyForecast(WeatherClient.get(url));
            // The forecast must hold 40 entries; only the first is compared, at its own timestamp,
            // since the server's sample depends on time.
            assertEquals(40, steps.size());
            LocalServer.Sample london = server.sample(server.cities.get(3), steps.get(0).timestamp);
            assertEquals(london.temp, steps.get(0).payload.getTemp(), 0.01);
            assertEquals(london.conditionId, steps.get(0).payload.getWeatherId());
        } finally {
            server.stop();
            DataUpdater.serverAddress = "";
        }
    }

    @Test
    public void conditionIdsBecomeTheBandsCodes() {
        // Pairs of condition id and expected code; 999 is expected to give 0, the same code as
        // 800.
        int[][] pairs = {{201, 4}, {301, 19}, {500, 7}, {504, 12}, {511, 8}, {601, 15}, {615, 6}, {741, 18}, {781, 20},
                {800, 0}, {802, 1}, {804, 2}, {906, 5}, {999, 0}};
        for (int[] p : pairs)
            assertEquals("id " + p[0], p[1], DataUpdater.toConditionCode(p[0], 0));
    }

    @Test
    public void todaysMinAndMaxComeFromTodaysStepsAndHoldTheCurrentTemperature() {
        TestApp.startService();
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 1);
        day.set(Calendar.MINUTE, 0);
        // Seconds for 01:00 today, so eight steps three hours apart (01:00 to 22:00) fall on today
        // and the ninth lands on tomorrow.
        long today = day.getTimeInMillis() / 1000L;
        // 8 steps today (min 3..10, max 5..12), then 2 tomorrow (min -20, max 30)
        assertEquals("min=3,max=12,temp=7", summary(7, steps(today, 10)));
        // A current temperature of 15 lies above every max of today's steps (5..12), so the max
        // becomes 15; on the next line -2 lowers the min below 3 in the same way.
        assertEquals("min=3,max=15,temp=15", summary(15, steps(today, 10)));
        assertEquals("min=-2,max=12,temp=-2", summary(-2, steps(today, 10)));
        // nothing today: the current weather's own range
        assertEquals("min=0,max=9,temp=4", summary(4, steps(today + 86400, 10)));
        ShadowLog.reset();
        // With only eight steps, no summary line is logged; the reset above keeps an earlier line
        // from being found.
        new HourForecastCallback(null, 7, 0, 9, "Clear", 800, "Here", 1).onForecastLoaded(steps(today, 8));
        assertNull(Wait.log("current: "));
    }

    static String summary(int temp, ArrayList<HourForecast> steps) {
        new HourForecastCallback(null, temp, 0, 9, "Clear", 800, "Here", 1).onForecastLoaded(steps);
        // Strips the fixed location and condition parts, leaving for example
        // "min=3,max=12,temp=7".
        return Wait.log("current: ").replaceAll("current: location=Here,|,condition=Clear", "");
    }

    static ArrayList<HourForecast> steps(long start, int count) {
        ArrayList<HourForecast> steps = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            HourForecast item = new HourForecast();
            // Each step is 10800 s (three hours) after the previous one.
            item.timestamp = start + i * 10800L;
            // The first eight steps get rising ranges 3..10 and 5..12. Later ones get -20 and 30,
            // which would show in the summary if tomorrow's steps were counted.
            boolean today = i < 8;
            item.payload.setTempMin(today ? 3 + i : -20);
            item.payload.setTempMax(today ? 5 + i : 30);
            item.payload.setWeatherId(800);
            item.payload.setDescription("clear sky");
            steps.add(item);
        }
        return steps;
    }
}
