/*
 * Checks the battery popup that a widget intent opens through MainActivity. setUp clears the
 * battery table and stores three readings relative to now. openFromWidgetIntent follows the
 * started intent into BatteryPopup and drains the main looper so the chart is filled. The tests
 * then read the chart and the value text through BatteryPopup's static fields.
 */
package evmero.amazfitmaster.charts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.TestApp;
import evmero.amazfitmaster.battery.BatteryPopup;
import unnamed.BatteryDb;

@RunWith(RobolectricTestRunner.class)
public class BatteryPopupTest {
    int now;

    @Before
    public void setUp() {
        TestApp.startService();
        BatteryDb.database.delete(BatteryDb.tableName, null, null);
        now = (int) (System.currentTimeMillis() / 1000);
        // The 40-day-old reading lies outside the thirty-day window and must stay off the chart;
        // the readings 2 days and 1 hour old are the two expected entries.
        BatteryDb.insertRow(now - 40 * 86400, 50);
        BatteryDb.insertRow(now - 2 * 86400, 80);
        BatteryDb.insertRow(now - 3600, 75);
    }

    /**
     * Builds the text the popup shows for a reading: the time in seconds formatted in the default
     * time zone, a dash, and the level with a percent sign.
     */
    static String label(int time, int level) {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date(time * 1000L)) + " — " + level + "%";
    }

    BatteryPopup openFromWidgetIntent() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent("open_battery_popup")).setup().get();
        Intent popup = shadowOf(activity).getNextStartedActivity();
        assertEquals(BatteryPopup.class.getName(), popup.getComponent().getClassName());
        BatteryPopup screen = Robolectric.buildActivity(BatteryPopup.class, popup).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void widgetIntentOpensPopupWithLastThirtyDays() {
        openFromWidgetIntent();

        IDataSet<? extends Entry> set = BatteryPopup.chart.getData().getDataSetByIndex(0);
        assertEquals(2, set.getEntryCount());
        // X is the reading's time in seconds, and a float holding current epoch seconds is only
        // precise to steps of 128, so the check allows 200.
        assertEquals(now - 2 * 86400, set.getEntryForIndex(0).getX(), 200f);
        assertEquals(80f, set.getEntryForIndex(0).getY(), 0f);
        assertEquals(75f, set.getEntryForIndex(1).getY(), 0f);
        // With nothing selected, the text shows the newest reading.
        assertEquals(label(now - 3600, 75), BatteryPopup.valueText.getText().toString());
    }

    @Test
    public void selectingAPointShowsItsTimeAndLevel() {
        openFromWidgetIntent();
        float x = BatteryPopup.chart.getData().getDataSetByIndex(0).getEntryForIndex(0).getX();

        // The third argument true makes the chart call its selection listener, which rewrites the
        // value text.
        BatteryPopup.chart.highlightValue(x, 0, true);
        shadowOf(Looper.getMainLooper()).idle();

        // The label is built from the float x, so it uses the rounded time the chart holds rather
        // than the stored one.
        assertEquals(label((int) x, 80), BatteryPopup.valueText.getText().toString());
    }
}
