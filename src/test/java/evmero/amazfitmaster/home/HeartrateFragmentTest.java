/*
 * Robolectric tests of the heart-rate screen opened from MainActivity's navigation menu. setUp
 * resets the averaging and measuring settings and HeartrateFragment's static display flags. It
 * then stores two readings, 10 and 5 minutes before now, at 70 and 90 bpm, and opens the screen,
 * so every tab sees the same data. The tests read the views that the fragments keep in static
 * fields to check titles and min/avg/max. They also press the measuring buttons, which start
 * nothing without a band, and go through the manage screen that lists and deletes readings.
 */
package evmero.amazfitmaster.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.Date;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.TestApp;
import evmero.amazfitmaster.heartrate.ManageHeartrateActivity;
import unnamed.AppUtils;
import unnamed.HeartRateChartFragment;
import unnamed.HeartRatePeriodFragment;
import unnamed.HeartRatePeriodFragment2;
import unnamed.HeartrateDb;
import unnamed.HeartrateFragment;
import unnamed.HeartrateUtil;
import unnamed.IntPair;
import unnamed.MonthFragment;
import unnamed.WeekFragment;

@RunWith(RobolectricTestRunner.class)
public class HeartrateFragmentTest {
    private MainActivity activity;
    /**
     * Epoch seconds at setup; the stored readings and the expected date titles are computed from
     * it.
     */
    private int now;

    @Before
    public void setUp() {
        TestApp.startService();
        // These settings and flags are static and outlive a test, so they are reset before the
        // screen is built.
        MainService.settings.hrAvg = 0;
        MainService.settings.hrConstMeasureMode = HeartrateUtil.MODE_NONE;
        HeartrateFragment.fixedPeriod = false;
        HeartrateFragment.showValues = false;
        now = (int) (System.currentTimeMillis() / 1000);
        ArrayList<IntPair> rows = new ArrayList<>();
        // Both readings fall inside the last hour.
        rows.add(new IntPair(now - 600, 70));
        rows.add(new IntPair(now - 300, 90));
        HeartrateDb.insertData(rows);
        // The screen is opened through the navigation menu, and pending transactions and the
        // looper are run so every tab has filled its views before they are read.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onNavigationItemSelected(MainActivity.navigationView.getMenu().findItem(R.id.action_heartrate));
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /**
     * Switches the pager and idles the looper so the newly shown tab fills its static views.
     */
    private void showTab(int index) {
        HeartrateFragment.viewPager.setCurrentItem(index);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tabsShowTheStoredMeasurements() {
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof HeartrateFragment);
        assertEquals("Heart rate", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Last hour", text(HeartRateChartFragment.titleDateView));
        // Last hour: minimum 70, average (70 + 90) / 2 = 80, maximum 90.
        assertEquals("70", text(HeartRateChartFragment.minHeartRateView));
        assertEquals("80", text(HeartRateChartFragment.avgHeartRateView));
        assertEquals("90", text(HeartRateChartFragment.maxHeartRateView));
        // the two rows fall into one or two buckets of the longer periods: their average stays 80
        assertEquals("Last 24 hours", text(HeartRatePeriodFragment.titleDate));
        assertEquals("80", text(HeartRatePeriodFragment.avgHeartrateView));
        showTab(2);
        assertEquals("Last 7 days", text(WeekFragment.titleDateText));
        assertEquals("80", text(WeekFragment.avgHeartRateText));
        showTab(3);
        assertEquals("Last 30 days", text(MonthFragment.titleDateText));
        assertEquals("80", text(MonthFragment.avgHeartRateText));
        showTab(4);
        assertEquals("Last 12 months", text(HeartRatePeriodFragment2.titleDateText));
        assertEquals("80", text(HeartRatePeriodFragment2.avgHeartRateText));
        assertEquals("One column = 1 month", text(HeartRatePeriodFragment2.columnTimeText));

        // the time-mode button turns every tab to the calendar period holding now
        HeartRatePeriodFragment.timeMode.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(AppUtils.formatDate(now) + " (today)", text(HeartRatePeriodFragment.titleDate));
        assertEquals(new SimpleDateFormat("yyyy").format(new Date(now * 1000L)), text(HeartRatePeriodFragment2.titleDateText));
        assertTrue(text(HeartRateChartFragment.titleDateView).contains(" \u2014 "));
        // the week runs from the Monday that the data starts on to the sixth day after it
        showTab(2);
        // Setting DAY_OF_WEEK moves within the calendar's current week, and adding 6 days to that
        // Monday gives the last day of the title's range.
        Calendar week = Calendar.getInstance();
        week.setTimeInMillis(now * 1000L);
        week.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        SimpleDateFormat day = new SimpleDateFormat("dd.MM.yy");
        String monday = day.format(week.getTime());
        week.add(Calendar.DAY_OF_YEAR, 6);
        assertEquals(monday + " \u2014 " + day.format(week.getTime()), text(WeekFragment.titleDateText));
    }

    @Test
    public void measureButtonsNeedTheBandButStopWithout() {
        HeartrateUtil util = MainService.deviceManager.heartrateUtil;
        // Without a band none of the three buttons starts a measurement: the mode stays MODE_NONE,
        // no run flag is set and a toast is shown.
        HeartrateFragment.manualFab.performClick();
        HeartrateFragment.intervalFab.performClick();
        HeartrateFragment.continuousFab.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(HeartrateUtil.MODE_NONE, MainService.settings.hrConstMeasureMode);
        assertFalse(util.manualMeasureRunning || util.intervalMeasureRunning || util.continuousMeasureRunning);
        assertNotNull(ShadowToast.getTextOfLatestToast());

        // the notification button starts interval measuring without the band; the screen's button stops it
        util.toggle();
        // After toggle, an alarm is scheduled and the interval button offers to stop.
        ShadowLooper.idleMainLooper();
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        assertEquals(activity.getString(R.string.interval_measure_stop), HeartrateFragment.intervalFab.getTitle());
        // Clicking the interval button stops measuring: the mode returns to MODE_NONE, the alarm
        // is gone and the button offers to run again.
        HeartrateFragment.intervalFab.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(HeartrateUtil.MODE_NONE, MainService.settings.hrConstMeasureMode);
        assertFalse(util.intervalMeasureRunning);
        assertEquals(null, shadowOf(alarms).getNextScheduledAlarm());
        assertEquals(activity.getString(R.string.interval_measure_run), HeartrateFragment.intervalFab.getTitle());
    }

    @Test
    public void manageButtonListsTheHourAndDeletes() {
        // The chart's manage button starts ManageHeartrateActivity, and its intent is reused to
        // build that screen.
        HeartRateChartFragment.manageHeartrateButton.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ManageHeartrateActivity.class.getName(), intent.getComponent().getClassName());
        ManageHeartrateActivity manage = Robolectric.buildActivity(ManageHeartrateActivity.class, intent).setup().get();
        ListView list = manage.findViewById(R.id.list);
        // populateItems lays out the rows so getChildAt can read them; the newest reading, 90 bpm
        // from 5 minutes ago, comes first.
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());
        assertEquals("90 bpm", text((TextView) list.getChildAt(0).findViewById(R.id.value)));

        shadowOf(list).performItemClick(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog deletes the tapped 90 bpm reading, leaving only the 70 bpm one.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, HeartrateDb.getCount());
        // The list is looked up again and repopulated to read the rows after the delete.
        list = manage.findViewById(R.id.list);
        shadowOf(list).populateItems();
        assertEquals(1, list.getCount());
        assertEquals("70 bpm", text((TextView) list.getChildAt(0).findViewById(R.id.value)));
    }
}
