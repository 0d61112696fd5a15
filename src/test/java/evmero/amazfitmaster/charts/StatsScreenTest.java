/*
 * Drives the statistics screen of MainActivity. setUp starts the service and the activity, and
 * openStats switches to the stats screen and drains the main looper. Each test then moves the
 * StatsFragment pager to one of its three tabs and idles again. Results are read through static
 * fields of the fragments and of MainService, so a tab's views exist only after the looper has
 * run.
 */
package evmero.amazfitmaster.charts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.TestApp;
import unnamed.AppState;
import unnamed.ChartFragment;
import unnamed.SensorNotifyListener;
import unnamed.SensorUtil;
import unnamed.StatsFragment;
import unnamed.StatsGSensorFragment;

@RunWith(RobolectricTestRunner.class)
public class StatsScreenTest {
    MainActivity activity;

    @Before
    public void setUp() {
        TestApp.startService();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    void openStats() {
        activity.showScreen(R.id.action_stats);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawerOpensStatsWithInfoTab() {
        // The counts are set before the screen opens, so the info list is built from them.
        MainService.database.notificationCount = 7;
        MainService.database.sentSmsCount = 2;
        openStats();

        assertEquals(3, StatsFragment.viewPager.getAdapter().getCount());
        ListView list = AppState.instance.getView().findViewById(R.id.info_list);
        String rows = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows += list.getAdapter().getItem(i) + "\n";
        // Rows are 'label: value' joined with newlines, so the trailing newline keeps 7 from also
        // matching a value such as 70.
        assertTrue(rows, rows.contains(activity.getString(R.string.stats_notifications_sent) + ": 7\n"));
        assertTrue(rows, rows.contains(activity.getString(R.string.stats_sms_sent) + ": 2\n"));
        assertTrue(rows, rows.contains(activity.getString(R.string.stats_status) + ": " + MainService.deviceManager.getStatusText()));
    }

    @Test
    public void sensorStartStopsAtTheMissingConnection() throws Exception {
        openStats();
        StatsFragment.viewPager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The start button is found among the views of the chart's parent.
        android.view.View start = ((android.view.View) ChartFragment.chart.getParent()).findViewById(R.id.start_button);
        start.performClick();
        // The toast comes later, so the loop polls up to 50 times at 100 ms, about five seconds,
        // idling the looper after each sleep until a toast appears.
        for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // With no band connection, the start ends in the Bluetooth-off toast and the button stays
        // enabled.
        assertEquals(activity.getString(R.string.bluetooth_off), ShadowToast.getTextOfLatestToast());
        assertTrue(start.isEnabled());
    }

    @Test
    public void bandSamplesReachTheSensorCharts() {
        openStats();
        StatsFragment.viewPager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        SensorUtil sensor = MainService.deviceManager.sensorUtil;
        sensor.connection = MainService.deviceManager; // as init() does when the band connects
        sensor.start();
        // Bytes go straight to the listener, as if they had come from the band.
        SensorNotifyListener listener = new SensorNotifyListener(sensor);

        listener.onBytes(new byte[]{1, 0, (byte) 0xFE, (byte) 0xFF, 10, 0, 0, 1});
        shadowOf(Looper.getMainLooper()).idle();
        // The first packet lands on ChartFragment's chart as three data sets; the asserts check
        // the first value of each.
        assertEquals(3, ChartFragment.chart.getData().getDataSetCount());
        assertEquals(-2f, Charts.values(ChartFragment.chart, 0)[0], 0f);
        assertEquals(10f, Charts.values(ChartFragment.chart, 1)[0], 0f);
        assertEquals(256f, Charts.values(ChartFragment.chart, 2)[0], 0f);

        sensor.start();
        listener.onBytes(new byte[]{2, 0, (byte) 0xFE, (byte) 0xFF, 5, 0});
        shadowOf(Looper.getMainLooper()).idle();
        float[] single = Charts.values(StatsGSensorFragment.chart, 0);
        assertEquals(2, single.length);
        // The same two bytes 0xFE, 0xFF that gave -2 on the three-set chart give 65534 on
        // StatsGSensorFragment's chart.
        assertEquals(65534f, single[0], 0f);
        assertEquals(5f, single[1], 0f);
    }
}
