/*
 * Stores one night and opens the sleep screen of MainActivity. It then reads the day, week, month
 * and year tabs through their static views and checks how the night's length is formatted in each.
 */
package evmero.amazfitmaster.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.TestApp;
import unnamed.MainPageFragment;
import unnamed.SleepDatabase;
import unnamed.SleepDayFragment;
import unnamed.SleepMonthFragment;
import unnamed.SleepPeriod;
import unnamed.SleepWeekFragment;
import unnamed.SleepYearFragment;

@RunWith(RobolectricTestRunner.class)
public class SleepScreenTest {
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void dayAndWeekTabsShowStoredNight() {
        TestApp.startService();
        // 150 deep plus 310 light minutes make 460 minutes, shown as 7:40; the 20 awake minutes
        // are not counted.
        SleepDatabase.addSleep(new SleepPeriod(0, SleepAnalysisTest.at(1, 23, 0), SleepAnalysisTest.at(0, 7, 0), 20, 150, 310, "480", 0, 0));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.showScreen(R.id.action_sleep);
        activity.getSupportFragmentManager().executePendingTransactions();
        // Pending fragment transactions and looper tasks are run so each tab has loaded its data.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof MainPageFragment);

        ListAdapter day = SleepDayFragment.sleepListView.getAdapter();
        assertEquals(2, day.getCount());
        View row = day.getView(0, null, new FrameLayout(activity));
        assertEquals("7:40", text(row, R.id.total_sleep_time));
        assertEquals("2:30", text(row, R.id.deep_time));
        assertEquals("5:10", text(row, R.id.light_time));

        ListAdapter week = SleepWeekFragment.listView.getAdapter();
        // The week list has one row per day, and the newest row carries the night.
        assertEquals(7, week.getCount());
        assertEquals("7:40", text(week.getView(0, null, new FrameLayout(activity)), R.id.total_sleep_time));

        // Page 3 of the pager shows month and year. After idling, the month splits 7:40 into
        // separate hour and minute views, and the year shows 7 hours.
        MainPageFragment.viewPager.setCurrentItem(3);
        ShadowLooper.idleMainLooper();
        assertEquals("7", SleepMonthFragment.totalSleepHoursView.getText().toString());
        assertEquals("40", SleepMonthFragment.totalSleepMinutesView.getText().toString());
        assertEquals("7", SleepYearFragment.totalSleepHours.getText().toString());
    }
}
