/*
 * Tests StepsFragment's static bucket builders directly, with no screen. Each fill call appends
 * column starts in milliseconds and bar entries to the shared lists starts and bars. range then
 * reads the first and the last start in seconds and empties both lists, so the next call in the
 * same test starts clean. useCalendarPeriods chooses between columns aligned to whole calendar
 * periods and a rolling window ending around REF. time builds local seconds, so every expectation
 * follows the default time zone.
 */
package evmero.amazfitmaster.charts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.mikephil.charting.data.BarEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.TestApp;
import unnamed.StepsDB;
import unnamed.StepsFragment;

@RunWith(RobolectricTestRunner.class)
public class StepsRulesTest {
    /** Wednesday 15 May 2024, 14:37:20 local time. */
    static final int REF = time(2024, Calendar.MAY, 15, 14, 37) + 20;

    ArrayList<Long> starts = new ArrayList<>();
    ArrayList<BarEntry> bars = new ArrayList<>();

    @Before
    public void setUp() {
        TestApp.startService();
        StepsDB.mDB.delete(StepsDB.tableName, null, null);
        // No fragment is created in these tests, so the static context the builders use is
        // assigned here.
        StepsFragment.appContext = RuntimeEnvironment.getApplication();
    }

    static int time(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // clear() resets every field, milliseconds included, so the result is whole seconds of
        // local time with nothing carried over from now.
        c.clear();
        c.set(year, month, day, hour, minute, 0);
        return (int) (c.getTimeInMillis() / 1000);
    }

    /** The start of the first and the last column, in seconds. */
    int[] range() {
        // Starts are stored in milliseconds; dividing by 1000 makes them comparable with time().
        int[] r = {(int) (starts.get(0) / 1000), (int) (starts.get(starts.size() - 1) / 1000)};
        starts.clear();
        bars.clear();
        return r;
    }

    @Test
    public void calendarPeriodsStartAtTheirFirstDayOrHour() {
        StepsFragment.useCalendarPeriods = true;
        // A calendar week runs Monday to Sunday: REF is a Wednesday, so the 7 columns start two
        // days before it and end four days after it.
        StepsFragment.fillDayBuckets(starts, bars, REF, 7, StepsFragment.PERIOD_WEEK);
        assertArrayEquals(new int[]{time(2024, Calendar.MAY, 13, 0, 0), time(2024, Calendar.MAY, 19, 0, 0)}, range());
        // A calendar month's 31 columns cover the whole month, from the 1st to the 31st.
        StepsFragment.fillDayBuckets(starts, bars, REF, 31, StepsFragment.PERIOD_MONTH);
        assertArrayEquals(new int[]{time(2024, Calendar.MAY, 1, 0, 0), time(2024, Calendar.MAY, 31, 0, 0)}, range());
        // Calendar year: 12 columns from January to December of REF's year.
        StepsFragment.fillMonthBuckets(starts, bars, REF, 12);
        assertArrayEquals(new int[]{time(2024, Calendar.JANUARY, 1, 0, 0), time(2024, Calendar.DECEMBER, 1, 0, 0)}, range());
        // Calendar day: hourly columns from 0:00 to 23:00 of REF's day.
        StepsFragment.fillHourBuckets(starts, bars, REF, 24, 1, StepsFragment.PERIOD_DAY);
        assertArrayEquals(new int[]{time(2024, Calendar.MAY, 15, 0, 0), time(2024, Calendar.MAY, 15, 23, 0)}, range());
        // Calendar hour at 2-minute steps: 60 / 2 = 30 columns from the top of REF's hour to
        // 14:58.
        StepsFragment.fillMinuteBuckets(starts, bars, REF, 60, 2, StepsFragment.PERIOD_HOUR);
        assertArrayEquals(new int[]{time(2024, Calendar.MAY, 15, 14, 0), time(2024, Calendar.MAY, 15, 14, 58)}, range());
    }

    @Test
    public void rollingPeriodsEndWithTheCurrentColumn() {
        StepsFragment.useCalendarPeriods = false;
        // A rolling week is the 7 whole days ending with REF's day, so it starts at midnight six
        // days earlier.
        StepsFragment.fillDayBuckets(starts, bars, REF, 7, StepsFragment.PERIOD_WEEK);
        assertArrayEquals(new int[]{time(2024, Calendar.MAY, 9, 0, 0), time(2024, Calendar.MAY, 15, 0, 0)}, range());
        // At 2-hour steps the rolling week still ends with REF's whole day: the last column starts
        // at 22:00 rather than at the column holding 14:37, giving 168 / 2 = 84 columns.
        StepsFragment.fillHourBuckets(starts, bars, REF, 24 * 7, 2, StepsFragment.PERIOD_WEEK);
        assertArrayEquals(new int[]{time(2024, Calendar.MAY, 9, 0, 0), time(2024, Calendar.MAY, 15, 22, 0)}, range());
        // Rolling year: the 12 months ending with REF's month, starting on the 1st eleven months
        // back.
        StepsFragment.fillMonthBuckets(starts, bars, REF, 12);
        assertArrayEquals(new int[]{time(2023, Calendar.JUNE, 1, 0, 0), time(2024, Calendar.MAY, 1, 0, 0)}, range());
        // Rolling day at 1-hour steps: 24 columns ending with the hour that holds REF, so the
        // first starts at 15:00 on the day before.
        StepsFragment.fillHourBuckets(starts, bars, REF, 24, 1, StepsFragment.PERIOD_DAY);
        assertArrayEquals(new int[]{time(2024, Calendar.MAY, 14, 15, 0), time(2024, Calendar.MAY, 15, 14, 0)}, range());
        // At 10-minute steps the rolling day keeps the same hour-aligned window: 144 columns from
        // 15:00 the day before up to 14:50, past REF's own 14:30 column.
        StepsFragment.fillMinuteBuckets(starts, bars, REF, 24 * 60, 10, StepsFragment.PERIOD_DAY);
        assertArrayEquals(new int[]{time(2024, Calendar.MAY, 14, 15, 0), time(2024, Calendar.MAY, 15, 14, 50)}, range());
        // A rolling hour at 2-minute steps ends with 14:36, the column holding 14:37:20, and its
        // 30 columns start 58 minutes earlier, at 13:38.
        StepsFragment.fillMinuteBuckets(starts, bars, REF, 60, 2, StepsFragment.PERIOD_HOUR);
        assertArrayEquals(new int[]{time(2024, Calendar.MAY, 15, 13, 38), time(2024, Calendar.MAY, 15, 14, 36)}, range());
    }

    @Test
    public void columnsSumTheirStepsOverHalfOpenRanges() {
        StepsFragment.useCalendarPeriods = true;
        // Rows sit on both sides of the month boundaries: a leap day, the first second of REF's
        // month, its last minute, and the first second of the next month.
        Charts.addSteps(time(2024, Calendar.FEBRUARY, 29, 12, 0), 5);
        Charts.addSteps(time(2024, Calendar.MAY, 1, 0, 0), 10);
        Charts.addSteps(time(2024, Calendar.MAY, 31, 23, 59), 20);
        Charts.addSteps(time(2024, Calendar.JUNE, 1, 0, 0), 40);

        // The return value is the total of all columns: 5 + 10 + 20 + 40 = 75, since the calendar
        // year holds every row.
        assertEquals(75, StepsFragment.fillMonthBuckets(starts, bars, REF, 12));
        assertEquals(5f, bars.get(1).getY(), 0f);
        // Column 2 is the month after the leap day and has no rows.
        assertEquals(0f, bars.get(2).getY(), 0f);
        // Column 4 is REF's month and holds 10 + 20; the next month's first second goes to column
        // 5, because each column includes its start and excludes its end.
        assertEquals(30f, bars.get(4).getY(), 0f);
        assertEquals(40f, bars.get(5).getY(), 0f);
        // range is called here only to empty the lists before the next fill.
        range();
        // Days of REF's month: 10 on the 1st plus 20 on the 31st give 30, and the next month's 40
        // falls outside.
        assertEquals(30, StepsFragment.fillDayBuckets(starts, bars, REF, 31, StepsFragment.PERIOD_MONTH));
        assertEquals(10f, bars.get(0).getY(), 0f);
        assertEquals(20f, bars.get(30).getY(), 0f);
    }

    @Test
    public void summaryShowsGoalPercentDistanceAndCalories() {
        // updateSummary writes to these static fields; with no fragment laid out, plain views are
        // assigned.
        StepsFragment.dayStepsView = new TextView(StepsFragment.appContext);
        StepsFragment.goalView = new TextView(StepsFragment.appContext);
        StepsFragment.goalPercentView = new TextView(StepsFragment.appContext);
        StepsFragment.goalProgressBar = new ProgressBar(StepsFragment.appContext, null, android.R.attr.progressBarStyleHorizontal);
        MainService.deviceManager.steps = 12000;
        MainService.settings.stepsGoal = 8000;
        StepsFragment.updateSummary();
        // 12000 of 8000 is 150 percent: the text shows 150, while a progress bar with the default
        // maximum of 100 reads 100.
        assertEquals("150", StepsFragment.goalPercentView.getText().toString());
        assertEquals(100, StepsFragment.goalProgressBar.getProgress());
        assertEquals("8,000 " + StepsFragment.appContext.getString(R.string.steps_count), StepsFragment.goalView.getText().toString());

        TextView steps = new TextView(StepsFragment.appContext), distance = new TextView(StepsFragment.appContext),
                unit = new TextView(StepsFragment.appContext), calories = new TextView(StepsFragment.appContext),
                caloriesLabel = new TextView(StepsFragment.appContext);
        MainService.settings.userInfoHeight = 175;
        MainService.settings.userInfoWeight = 70f;
        MainService.settings.distanceUnit = 0;
        // Height 175, weight 70 and metric units: 1000 steps give 726 metres and 35 calories.
        StepsFragment.updateStepViews(1000, steps, distance, unit, calories, caloriesLabel);
        assertEquals("726", distance.getText().toString());
        assertEquals(StepsFragment.appContext.getString(R.string.unit_m), unit.getText().toString());
        assertEquals("35", calories.getText().toString());
        assertEquals(View.VISIBLE, caloriesLabel.getVisibility());

        MainService.settings.distanceUnit = 1;
        // With distanceUnit 1 the unit becomes miles; calories grow with the steps, 35 per 1000,
        // so 300,000 steps give 10500, and the calories label is hidden.
        StepsFragment.updateStepViews(300000, steps, distance, unit, calories, caloriesLabel);
        assertEquals("300,000", steps.getText().toString());
        assertEquals(StepsFragment.appContext.getString(R.string.unit_mi), unit.getText().toString());
        assertEquals("10500", calories.getText().toString());
        assertEquals(View.GONE, caloriesLabel.getVisibility());
    }
}
