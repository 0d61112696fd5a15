/*
 * Drives the Steps screen of MainActivity end to end. setUp resets the two static StepsFragment
 * mode flags and the steps table, so each test starts in rolling mode with plain values. It then
 * builds the activity, and openSteps shows the screen and drains the main looper so the pager's
 * tabs fill their charts. Tests seed step rows relative to now or at fixed local times, switch
 * tabs through StepsFragment.viewPager, and read results from static fields of the period
 * fragments. The tap and time-mode tests change these shared flags, which is why setUp must reset
 * them.
 */
package evmero.amazfitmaster.charts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.TestApp;
import evmero.amazfitmaster.steps.StepsSettingsActivity;
import evmero.amazfitmaster.view.material_preference.IntEditTextPreference;
import unnamed.AppUtils;
import unnamed.SettingsDatabase;
import unnamed.SettingsFragment;
import unnamed.StepsDB;
import unnamed.StepsFragment;
import unnamed.StepsPeriodFragment;
import unnamed.StepsPeriodFragment2;
import unnamed.StepsPeriodFragment3;
import unnamed.StepsPeriodFragment4;
import unnamed.StepsPeriodFragment5;

@RunWith(RobolectricTestRunner.class)
public class StepsScreenTest {
    MainActivity activity;
    int now;

    @Before
    public void setUp() {
        TestApp.startService();
        StepsFragment.useCalendarPeriods = false;
        StepsFragment.showValuesAsPercent = false;
        StepsDB.mDB.delete(StepsDB.tableName, null, null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        now = (int) (System.currentTimeMillis() / 1000);
    }

    void openSteps() {
        activity.showScreen(R.id.action_steps);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Local midnight, in seconds, of the day daysAgo days before today; Calendar.add carries over
     * month and year boundaries.
     */
    static int midnight(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return (int) (c.getTimeInMillis() / 1000);
    }

    static void tap(android.view.View view) {
        long t = SystemClock.uptimeMillis();
        // A lone ACTION_UP at (10, 10) is dispatched, then the looper is idled so whatever the
        // chart does in response has run before the asserts.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawerOpensStepsWithHourAndDayCharts() {
        // 2 minutes ago falls in the last hour, 2 hours ago only in the last day, and 3 days ago
        // in neither.
        Charts.addSteps(now - 120, 30);
        Charts.addSteps(now - 2 * 3600, 100);
        Charts.addSteps(now - 3 * 86400, 500);
        MainService.deviceManager.steps = 5000;
        MainService.settings.stepsGoal = 8000;

        openSteps();

        assertEquals("5,000", StepsFragment.dayStepsView.getText().toString());
        // 5000 of 8000 is 62.5 percent, shown and set as 62.
        assertEquals("62", StepsFragment.goalPercentView.getText().toString());
        assertEquals(62, StepsFragment.goalProgressBar.getProgress());
        float[] hour = Charts.bars(StepsPeriodFragment2.chart);
        // The hour tab has 30 columns of two minutes each and holds only the 30 steps from 2
        // minutes ago.
        assertEquals(30, hour.length);
        assertEquals(30f, Charts.sum(hour), 0f);
        assertEquals("30", StepsPeriodFragment2.stepsView.getText().toString());
        float[] day = Charts.bars(StepsPeriodFragment.chart);
        assertEquals(24, day.length);
        // The 24 hourly columns hold 30 + 100; the row from 3 days ago lies outside.
        assertEquals(130f, Charts.sum(day), 0f);
        assertEquals("130", StepsPeriodFragment.stepsText.getText().toString());
        assertEquals(activity.getString(R.string.last_24h), StepsPeriodFragment.titleDateText.getText().toString());
    }

    @Test
    public void weekMonthAndYearTabsSumTheirPeriods() {
        Charts.addSteps(now - 3 * 86400, 500);
        Charts.addSteps(now - 20 * 86400, 700);
        Charts.addSteps(now - 200 * 86400, 900);
        openSteps();

        StepsFragment.viewPager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Tab 2 is the week: 7 daily columns holding only the row from 3 days ago.
        assertEquals(7, Charts.bars(StepsPeriodFragment4.chart).length);
        assertEquals("500", StepsPeriodFragment4.stepsView.getText().toString());
        assertEquals(activity.getString(R.string.last_7d), StepsPeriodFragment4.dateTitleView.getText().toString());

        StepsFragment.viewPager.setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        // With tab 4 selected, both the month chart and the year chart are read: 30 columns hold
        // 500 + 700 = 1,200, and the 12 months add the 200-day-old 900 to make 2100.
        assertEquals(30, Charts.bars(StepsPeriodFragment3.barChart).length);
        assertEquals("1,200", StepsPeriodFragment3.stepsView.getText().toString());
        float[] year = Charts.bars(StepsPeriodFragment5.chart);
        assertEquals(12, year.length);
        assertEquals(2100f, Charts.sum(year), 0f);
        assertEquals(activity.getString(R.string.last_12m), StepsPeriodFragment5.titleDateText.getText().toString());
    }

    @Test
    public void settingsMenuOpensStepsSettings() {
        // Seed values for the summaries checked below: goal 9000, reminder off, and realtime mode
        // index 2.
        MainService.settings.stepsGoal = 9000;
        MainService.settings.goalRemind = 0;
        MainService.settings.realtimeSteps = 2;
        openSteps();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        MenuItem shown = null;
        // The loop keeps the last visible toolbar item, and the asserts require it to be settings.
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).isVisible())
                shown = menu.getItem(i);
        assertNotNull(shown);
        assertEquals(R.id.toolbar_action_settings, shown.getItemId());

        // The item goes through the activity's menu callback with the options-panel feature id.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shown);

        // The started intent is read from the application's record of started activities.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StepsSettingsActivity.class.getName(), next.getComponent().getClassName());
        StepsSettingsActivity settings = Robolectric.buildActivity(StepsSettingsActivity.class, next).setup().get();
        assertEquals(activity.getString(R.string.steps_settings), settings.getSupportActionBar().getTitle().toString());
        SettingsFragment prefs = settings.getSettingsFragment();
        IntEditTextPreference goal = (IntEditTextPreference) prefs.findPreference("steps_goal");
        assertEquals("9000", goal.getSummary().toString());
        assertFalse(((CheckBoxPreference) prefs.findPreference("goal_remind")).isChecked());
        // The realtime summary is the label at index 2 of the realtime_steps array, which matches
        // the stored 2.
        assertEquals(activity.getResources().getStringArray(R.array.realtime_steps)[2],
                prefs.findPreference("realtime_steps").getSummary().toString());

        // the mode is the app's own and is stored at once
        ((ListPreference) prefs.findPreference("realtime_steps")).setValue("0");
        assertEquals(0, SettingsDatabase.getSettings().realtimeSteps);

        // the goal goes to the band first: without it the stored goal stays, here and on the Steps screen
        goal.setText("12000");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("9000", goal.getText());
        assertEquals(9000, SettingsDatabase.getSettings().stepsGoal);
        assertEquals("9,000 " + activity.getString(R.string.steps_count), StepsFragment.goalView.getText().toString());
    }

    @Test
    public void tapOnChartTogglesFinerColumns() {
        openSteps();
        // A tap on the hour chart sets the shared showValuesAsPercent flag, so the day chart
        // changes as well.
        tap(StepsPeriodFragment2.chart);

        assertTrue(StepsFragment.showValuesAsPercent);
        // Finer columns: the hour chart goes from 30 to 60 and the day chart from 24 to 144, one
        // per 10 minutes, with its left axis enabled.
        assertEquals(60, Charts.bars(StepsPeriodFragment2.chart).length);
        assertEquals(144, Charts.bars(StepsPeriodFragment.chart).length);
        assertTrue(StepsPeriodFragment.chart.getAxisLeft().isEnabled());

        // A tap on the day chart clears the shared flag again and restores 24 columns.
        tap(StepsPeriodFragment.chart);
        assertFalse(StepsFragment.showValuesAsPercent);
        assertEquals(24, Charts.bars(StepsPeriodFragment.chart).length);
    }

    @Test
    public void timeModeButtonSwitchesToCalendarDays() {
        openSteps();
        // The button sets useCalendarPeriods; the day tab then titles today's date with a today
        // marker, and its first column starts at today's local midnight.
        StepsPeriodFragment.timeModeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(StepsFragment.useCalendarPeriods);
        assertEquals(AppUtils.formatDate(now) + " " + activity.getString(R.string.today_brackets),
                StepsPeriodFragment.titleDateText.getText().toString());
        // timestamps holds milliseconds, so midnight's seconds are scaled by 1000.
        assertEquals(midnight(0) * 1000L, (long) StepsPeriodFragment.timestamps.get(0));

        // A second press returns to rolling mode and the last-24h title.
        StepsPeriodFragment.timeModeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.last_24h), StepsPeriodFragment.titleDateText.getText().toString());
    }

    @Test
    public void datePickerShowsTheChosenDay() {
        // Both rows are an hour after midnight on different days, so only the chosen day's 500 may
        // show.
        Charts.addSteps(midnight(3) + 3600, 500);
        Charts.addSteps(midnight(2) + 3600, 40);
        openSteps();
        StepsPeriodFragment.chooseDateButton.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(midnight(3) * 1000L);

        // The date-set callback is called directly with the date of three days ago; the picker
        // view argument is null.
        shadowOf(dialog).getOnDateSetListenerCallback().onDateSet(null,
                day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));

        assertTrue(StepsFragment.useCalendarPeriods);
        assertEquals(AppUtils.formatDate(midnight(3)), StepsPeriodFragment.titleDateText.getText().toString());
        assertEquals("500", StepsPeriodFragment.stepsText.getText().toString());
    }

    /**
     * Opens a tab's date picker and answers it with the given date, then idles the looper so the
     * chosen period is loaded.
     */
    static void pick(android.view.View chooseDate, int year, int month, int day) {
        chooseDate.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).getOnDateSetListenerCallback().onDateSet(null, year, month, day);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void otherTabsDatePickersShowTheChosenPeriod() {
        // Rows around one calendar week: the Sunday before it, its Monday and its Sunday, plus the
        // first day of the following month.
        Charts.addSteps(StepsRulesTest.time(2024, Calendar.MAY, 12, 12, 0), 7);
        Charts.addSteps(StepsRulesTest.time(2024, Calendar.MAY, 13, 12, 0), 500);
        Charts.addSteps(StepsRulesTest.time(2024, Calendar.MAY, 19, 12, 0), 3);
        Charts.addSteps(StepsRulesTest.time(2024, Calendar.JUNE, 1, 12, 0), 90);
        openSteps();

        pick(StepsPeriodFragment2.chooseDateButton, 2024, Calendar.MAY, 13);
        // Picking a day on the hour tab moves the pager to item 1, the day tab, which shows that
        // day's 500.
        assertEquals(1, StepsFragment.viewPager.getCurrentItem());
        assertEquals("500", StepsPeriodFragment.stepsText.getText().toString());

        StepsFragment.viewPager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        pick(StepsPeriodFragment4.chooseDateButton, 2024, Calendar.MAY, 15);
        // The picked day's week runs Monday to Sunday, so it holds 500 + 3 and not the 7 from the
        // Sunday before.
        assertEquals("503", StepsPeriodFragment4.stepsView.getText().toString());

        StepsFragment.viewPager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        pick(StepsPeriodFragment3.chooseDateButton, 2024, Calendar.MAY, 15);
        // The month tab shows the picked day's whole month: 31 columns holding 7 + 500 + 3 = 510,
        // with the next month's 90 left out.
        assertEquals(31, Charts.bars(StepsPeriodFragment3.barChart).length);
        assertEquals("510", StepsPeriodFragment3.stepsView.getText().toString());
        // The title spans the month's first and last day in dd.MM.yy form.
        assertEquals("01.05.24 — 31.05.24", StepsPeriodFragment3.titleDateView.getText().toString());

        StepsFragment.viewPager.setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        pick(StepsPeriodFragment5.chooseDateButton, 2024, Calendar.MAY, 15);
        // The year tab sums the picked year, 7 + 500 + 3 + 90 = 600, and its title is the year
        // alone.
        assertEquals("600", StepsPeriodFragment5.stepsText.getText().toString());
        assertEquals("2024", StepsPeriodFragment5.titleDateText.getText().toString());
    }
}
