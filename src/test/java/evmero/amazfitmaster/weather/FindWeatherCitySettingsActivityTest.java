/*
 * Serves city search results from a LocalServer on a free port by pointing
 * DataUpdater.serverAddress at it. The test goes from the find_city preference of the weather
 * settings to the search activity, searches for "s" and picks a city. It then checks the stored
 * city and the preference summary; tearDown stops the server and clears the address.
 */
package evmero.amazfitmaster.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.TestApp;
import evmero.amazfitmaster.server.LocalServer;
import unnamed.DataUpdater;
import unnamed.SettingsDatabase;
import unnamed.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class FindWeatherCitySettingsActivityTest {
    LocalServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; getBaseUrl reports the one chosen.
        server = new LocalServer().start(0);
        DataUpdater.serverAddress = server.getBaseUrl();
    }

    @After
    public void tearDown() {
        server.stop();
        // The address is reset so later tests do not reach a stopped server.
        DataUpdater.serverAddress = "";
    }

    @Test
    public void searchListsTheServedCitiesAndThePickedOneIsStored() {
        TestApp.startService();
        // Weather on and location off, the settings from which the test reaches find_city.
        MainService.settings.weatherEnabled = 1;
        MainService.settings.weatherUseLocation = 0;
        SettingsFragment screen = Robolectric.buildActivity(WeatherSettingsActivity.class).setup().get().getSettingsFragment();
        screen.findPreference("find_city").performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FindWeatherCitySettingsActivity.class.getName(), intent.getComponent().getClassName());

        FindWeatherCitySettingsActivity find = Robolectric.buildActivity(FindWeatherCitySettingsActivity.class, intent).setup().get();
        ((EditText) find.findViewById(R.id.city)).setText("s");
        find.findViewById(R.id.find_city).performClick();
        ListView list = find.findViewById(R.id.result);
        // The search runs off the main thread, so Wait.until polls until the adapter is set.
        assertTrue(Wait.until(() -> list.getAdapter() != null));
        // The served results for "s" hold two cities; in row 1, text2 shows the country and the
        // city id in parentheses.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Sydney", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("AU (2147714)", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        // Picking a row finishes the search and stores id and name. After idling, the weather_city
        // summary reads "name (id)".
        shadowOf(list).performItemClick(1);
        assertTrue(find.isFinishing());
        assertEquals(2147714, SettingsDatabase.getSettings().weatherCityId);
        assertEquals("Sydney", SettingsDatabase.getSettings().weatherCity);
        ShadowLooper.idleMainLooper();
        assertEquals("Sydney (2147714)", screen.findPreference("weather_city").getSummary().toString());
    }
}
