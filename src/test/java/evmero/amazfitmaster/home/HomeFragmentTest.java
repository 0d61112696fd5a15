/*
 * Checks the home screen of MainActivity against shared state. setUp writes known values into the
 * static MainService settings and device manager, and openHome builds the activity and drains the
 * main looper. The tests then read texts, block visibility, the heart rate chart, where each block
 * leads, and pull-to-refresh. These values are static, so setUp resets them before every test, and
 * every test that reads views calls openHome first.
 */
package evmero.amazfitmaster.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.TestApp;
import evmero.amazfitmaster.battery.BatteryPopup;
import evmero.amazfitmaster.weight.WeightFragment;
import unnamed.HeartrateDb;
import unnamed.HeartrateFragment;
import unnamed.HomeFragment;
import unnamed.IntPair;
import unnamed.MainPageFragment;
import unnamed.SleepDatabase;
import unnamed.SleepPeriod;
import unnamed.StepsFragment;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Set by openHome and read by text and assertBlockOpens, so those helpers work only after
     * openHome has run.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        TestApp.startService();
        MainService.settings.stepsGoal = 8000;
        MainService.settings.customHomeBlock = HomeFragment.distanceMode;
        MainService.settings.distanceUnit = 0;
        MainService.settings.userInfoHeight = 180;
        MainService.settings.hrChartPeriod = 0;
        MainService.settings.lastSyncTime = 0;
        MainService.deviceManager.steps = 12000;
        MainService.deviceManager.batteryPercent = 50;
        MainService.deviceManager.charging = false;
        MainService.deviceManager.syncInProgress = false;
    }

    /**
     * Idling the main looper runs the work the fragment posts while it starts, so the views hold
     * their final texts before any assert.
     */
    private MainActivity openHome() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTodaysFigures() {
        // The time is in epoch seconds. The two heart rate rows are stamped 10 and 5 minutes ago,
        // and the later reading, 72, is expected as the last value.
        int now = (int) (System.currentTimeMillis() / 1000);
        ArrayList<IntPair> rows = new ArrayList<>();
        rows.add(new IntPair(now - 600, 64));
        rows.add(new IntPair(now - 300, 72));
        HeartrateDb.insertData(rows);
        // The expected sleep time of 7 h 10 min is 430 minutes, which is 300 plus 130 passed here.
        // The span between the two timestamps, 27000 s, would give 7 h 30 min.
        SleepDatabase.addSleep(new SleepPeriod(0, now - 30000, now - 3000, 10, 300, 130, "", 0, 0));
        openHome();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof HomeFragment);
        assertEquals("72", text(R.id.last_hr));
        // The goal of 8000 is shown as 8K. 12000 steps against it give 150, so the percent text is
        // not capped at 100.
        assertEquals("8K", text(R.id.goal));
        assertEquals("150", text(R.id.goal_complete_percent));
        // 12000 steps of 180 cm * 0.415 = 8964 m
        assertEquals("9.0", text(R.id.distance));
        assertEquals("km", text(R.id.distance_unit));
        assertEquals("50", text(R.id.battery_level));
        assertEquals("Not synced yet", text(R.id.sync_title));
        assertEquals("7 h 10 min", text(R.id.sleep_time));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.distance_block).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.calories_block).getVisibility());
        // Scans the first 20 entries of the chart's first data set; their maximum must equal the
        // newest reading, 72.
        float max = 0;
        for (int i = 0; i < 20; i++)
            max = Math.max(max, HomeFragment.heartrateChart.getData().getDataSetByIndex(0).getEntryForIndex(i).getY());
        assertEquals(72f, max, 0f);
    }

    @Test
    public void blocksOpenTheirScreens() {
        openHome();
        assertBlockOpens(R.id.hr_block, HeartrateFragment.class, R.id.action_heartrate);
        assertBlockOpens(R.id.sleep_block, MainPageFragment.class, R.id.action_sleep);
        assertBlockOpens(R.id.steps_progressbar, StepsFragment.class, R.id.action_steps);
        assertBlockOpens(R.id.weight_block, WeightFragment.class, R.id.action_weight);
        // The battery block starts an activity instead of swapping fragments, so its intent is
        // read from the application's shadow.
        activity.findViewById(R.id.battery_block).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BatteryPopup.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Clicks a block, then flushes the fragment transaction so the content area holds the new
     * fragment, and checks both the fragment class and the selected menu item. It then returns
     * home, so the next block's view exists again.
     */
    private void assertBlockOpens(int blockId, Class<?> screen, int itemId) {
        activity.findViewById(blockId).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(screen.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.content_main)));
        assertEquals(itemId, MainActivity.selectedItemId);
        activity.showScreen(R.id.action_home);
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    @Test
    public void pullToRefreshAsksForASyncAndStopsTheSpinner() {
        openHome();
        // The listener is read from the layout's private mListener field through reflection. The
        // spinner is switched on first, so the later check shows that the refresh handling
        // switched it off.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(HomeFragment.swipeRefreshLayout, "mListener");
        HomeFragment.swipeRefreshLayout.setRefreshing(true);
        listener.onRefresh();
        ShadowLooper.idleMainLooper();
        assertTrue(!HomeFragment.swipeRefreshLayout.isRefreshing());
        // the band is never reached: the manual sync stops at the connection check with its toast
        assertTrue(ShadowToast.getTextOfLatestToast() != null);
    }
}
