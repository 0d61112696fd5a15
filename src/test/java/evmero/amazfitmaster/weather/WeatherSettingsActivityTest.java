/*
 * Tests the weather settings screen against the shared service settings. setUp fills them with an
 * enabled OpenWeatherMap setup for Moscow, updating every 30 minutes, and points DataUpdater at a
 * local server. One test reaches the screen from the More list, checks the summaries drawn from
 * those settings, and opens the last-update popup, which has no data yet. The other edits
 * preferences and checks several effects: values are clamped, read back from SettingsDatabase and
 * MainService.settings, WeatherIntervalReceiver alarms are set or cleared, and the local provider
 * changes which city and location preferences appear. tearDown stops the server and clears the
 * static address.
 */
package evmero.amazfitmaster.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.TestApp;
import evmero.amazfitmaster.server.LocalServer;
import evmero.amazfitmaster.view.material_preference.IntEditTextPreference;
import unnamed.DataUpdater;
import unnamed.SettingsDatabase;
import unnamed.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class WeatherSettingsActivityTest {
    /**
     * Started fresh for each test in setUp and stopped in tearDown.
     */
    LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer().start(0);
        DataUpdater.serverAddress = server.getBaseUrl();
        TestApp.startService();
        MainService.settings.weatherEnabled = 1;
        // Shown later by the provider preference as the stored value "0".
        MainService.settings.weatherProvider = DataUpdater.providerOpenWeatherMap;
        MainService.settings.weatherUseLocation = 0;
        MainService.settings.weatherCity = "Moscow";
        MainService.settings.weatherCityId = 524901;
        MainService.settings.weatherInterval = 30;
    }

    @After
    public void tearDown() {
        server.stop();
        DataUpdater.serverAddress = "";
    }

    @Test
    public void opensFromMoreWithTheSettingsAndTheLastUpdatePopup() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.showScreen(R.id.action_more);
        activity.getSupportFragmentManager().executePendingTransactions();
        // Position 7 of the More list is the entry expected to open the weather settings.
        shadowOf((ListView) activity.findViewById(R.id.list)).performItemClick(7);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeatherSettingsActivity.class.getName(), intent.getComponent().getClassName());

        SettingsFragment screen = Robolectric.buildActivity(WeatherSettingsActivity.class, intent).setup().get().getSettingsFragment();
        // Lets queued main-looper work run so the preference summaries are filled before they are
        // read.
        ShadowLooper.idleMainLooper();
        assertTrue(((CheckBoxPreference) screen.findPreference("weather_enabled")).isChecked());
        assertEquals("0", ((ListPreference) screen.findPreference("weather_provider")).getValue());
        assertEquals("30 min", screen.findPreference("weather_interval").getSummary().toString());
        assertEquals("Moscow (524901)", screen.findPreference("weather_city").getSummary().toString());
        // With a fixed city and location use off, the city search is visible and the
        // cached-location option is hidden.
        assertTrue(screen.findPreference("find_city").isVisible());
        assertFalse(screen.findPreference("weather_use_cached_location").isVisible());
        // No update has run yet, so the last-time summary shows the placeholder, and the popup
        // opened below shows "No data".
        assertEquals("---", screen.findPreference("weather_last_time").getSummary().toString());

        screen.findPreference("weather_last_time").performClick();
        Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WeatherInfoPopup.class.getName(), popup.getComponent().getClassName());
        WeatherInfoPopup info = Robolectric.buildActivity(WeatherInfoPopup.class, popup).setup().get();
        assertEquals("No data", ((TextView) info.findViewById(R.id.weather_info_text)).getText().toString());
    }

    @Test
    public void editsAreClampedStoredAndScheduleTheUpdates() {
        // Gives the local provider coordinates to show later in its summary as "55.75, 37.62".
        MainService.settings.weatherCachedLat = 55.75f;
        MainService.settings.weatherCachedLon = 37.62f;
        SettingsFragment screen = Robolectric.buildActivity(WeatherSettingsActivity.class).setup().get().getSettingsFragment();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        IntEditTextPreference interval = (IntEditTextPreference) screen.findPreference("weather_interval");

        // Taken before the edit so the alarm time can be bounded on both sides.
        long before = System.currentTimeMillis();
        // 5 is below the allowed range and is raised to 10, both in storage and in the preference
        // text.
        interval.setText("5");
        ShadowLooper.idleMainLooper();
        assertEquals(10, SettingsDatabase.getSettings().weatherInterval);
        assertEquals("10", interval.getText());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(WeatherIntervalReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The alarm must fall 10 minutes after the edit, between the time taken before it and now.
        assertTrue(alarm.triggerAtTime >= before + 10 * 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 10 * 60000);

        // 2000 is above the range and is lowered to 1440 minutes, which the summary also shows.
        interval.setText("2000");
        ShadowLooper.idleMainLooper();
        assertEquals(1440, MainService.settings.weatherInterval);
        assertEquals("1440 min", interval.getSummary().toString());

        // the local provider clears the city and always uses the location
        ((ListPreference) screen.findPreference("weather_provider")).setValue("2");
        ShadowLooper.idleMainLooper();
        // The stored value "2" is read back as DataUpdater.providerLocal.
        assertEquals(DataUpdater.providerLocal, SettingsDatabase.getSettings().weatherProvider);
        assertEquals(0, MainService.settings.weatherCityId);
        assertEquals(1, MainService.settings.weatherUseLocation);
        // With location use locked on, that preference is disabled rather than hidden. The city
        // preference is hidden, and the cached-location choice appears with the coordinates set at
        // the start.
        assertFalse(screen.findPreference("weather_use_location").isEnabled());
        assertFalse(screen.findPreference("weather_city").isVisible());
        assertTrue(screen.findPreference("weather_use_cached_location").isVisible());
        assertEquals("55.75, 37.62", screen.findPreference("weather_use_cached_location").getSummary().toString());

        ((CheckBoxPreference) screen.findPreference("weather_enabled")).setChecked(false);
        ShadowLooper.idleMainLooper();
        assertEquals(0, SettingsDatabase.getSettings().weatherEnabled);
        // Turning weather off leaves no scheduled alarm and disables the interval preference.
        assertNull(alarms.getNextScheduledAlarm());
        assertFalse(interval.isEnabled());
    }
}
