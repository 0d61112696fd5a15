/*
 * Tests a full weather update and the alarm that repeats it. setUp points the static
 * DataUpdater.serverAddress at a local server, starts the service and enables weather. The first
 * test gives the shadow location service a last known GPS fix. It then checks that
 * DataUpdater.update caches that position and logs four lines of the form "HH:MM min=...". It also
 * checks for a current summary for Berlin whose range holds the temperature. The second schedules
 * updates, fires the alarm after weather is switched off, and checks that no alarm remains.
 */
package evmero.amazfitmaster.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.TestApp;
import evmero.amazfitmaster.server.LocalServer;
import unnamed.DataUpdater;
import unnamed.SettingsDatabase;

@RunWith(RobolectricTestRunner.class)
public class WeatherUpdateTest {
    LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer().start(0);
        DataUpdater.serverAddress = server.getBaseUrl();
        TestApp.startService();
        MainService.settings.weatherEnabled = 1;
    }

    @After
    public void tearDown() {
        server.stop();
        DataUpdater.serverAddress = "";
    }

    @Test
    public void anUpdateCachesThePositionAndBuildsTheSummaryUpToTheBand() {
        // Live position rather than a cached one; the cached latitude starts at 0, so the check
        // below passes only if the update stores the new fix.
        MainService.settings.weatherUseLocation = 1;
        MainService.settings.weatherUseCachedLocation = 0;
        MainService.settings.weatherCachedLat = 0;
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.5);
        here.setLongitude(13.4);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        // The position is cached within this call, since the next assertions run without waiting.
        DataUpdater.update();
        assertEquals(52.5f, SettingsDatabase.getSettings().weatherCachedLat, 0.001f);
        assertEquals(13.4f, SettingsDatabase.getSettings().weatherCachedLon, 0.001f);
        // the nearest served city; today's range holds the current temperature
        assertTrue(Wait.until(() -> ShadowLog.getLogs().stream().filter(l -> l.msg.matches("\\d\\d:\\d\\d min=.*")).count() == 4));
        // Captures min, max and temp, each possibly negative, from the last summary line.
        Matcher m = Pattern.compile("current: location=Berlin,min=(-?\\d+),max=(-?\\d+),condition=.+,temp=(-?\\d+)")
                .matcher(Wait.log("current: "));
        assertTrue(m.matches());
        int min = Integer.parseInt(m.group(1)), max = Integer.parseInt(m.group(2)), temp = Integer.parseInt(m.group(3));
        assertTrue(min <= temp && temp <= max);
        // no authenticated band: nothing is written, so no info text or time is stored
        assertEquals("", DataUpdater.weatherInfo);
        assertEquals(0, SettingsDatabase.getSettings().weatherLastTime);
    }

    @Test
    public void theAlarmWakesTheReceiverWhichEndsTheUpdatesWhenDisabled() throws Exception {
        // 30 minutes, so the alarm is expected 30 × 60000 ms after scheduling.
        MainService.settings.weatherInterval = 30;
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        long before = System.currentTimeMillis();
        MainService.deviceManager.scheduleWeatherUpdates();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // Bounded by the clock before and after scheduling, since the exact reading taken inside
        // the call is unknown.
        assertTrue(alarm.triggerAtTime >= before + 30 * 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 30 * 60000);

        // Only the setting changes, and the alarm is not cancelled here; whatever send() starts
        // must clear it.
        MainService.settings.weatherEnabled = 0;
        alarm.operation.send();
        // Runs the work queued by the fired alarm before the alarm list is checked.
        ShadowLooper.idleMainLooper();
        assertNull(alarms.getNextScheduledAlarm());
    }
}
