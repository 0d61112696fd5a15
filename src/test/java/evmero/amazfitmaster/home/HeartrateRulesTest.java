/*
 * Robolectric tests of the heart-rate rules in HeartrateFragment's static methods and in
 * HeartrateDb, run against fixed May 2024 local times instead of the clock. Readings go in as
 * (epoch second, bpm) pairs. The build*Stats methods fill column start times and bar entries for a
 * period and return its min/avg/max, and assertPeriod checks the first column's start and the
 * column count. Other tests cover the zones derived from resting and maximum rate, the pie and bar
 * charts built from them, and the manage screen's readings for one fixed hour.
 */
package evmero.amazfitmaster.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.TestApp;
import evmero.amazfitmaster.heartrate.ManageHeartrateActivity;
import unnamed.HeartrateDb;
import unnamed.HeartrateFragment;
import unnamed.HeartrateFragment.HeartrateStats;
import unnamed.IntPair;

@RunWith(RobolectricTestRunner.class)
public class HeartrateRulesTest {
    @Before
    public void setUp() {
        TestApp.startService();
        MainService.settings.hrAvg = 0;
        HeartrateFragment.fixedPeriod = false;
        // Gives the static methods called here a context without the screen being built first.
        HeartrateFragment.context = RuntimeEnvironment.getApplication();
    }

    /** Epoch seconds of 2024-05-DD hh:mm:ss local time (15 May 2024 is a Wednesday). */
    private static int may(int day, int hour, int minute, int second) {
        // clear() zeroes every field, milliseconds included, so the result is an exact second of
        // the given local time.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.MAY, day, hour, minute, second);
        return (int) (c.getTimeInMillis() / 1000);
    }

    /**
     * Arguments are read as time, bpm pairs, so their count must be even.
     */
    private static void insert(int... timeAndValue) {
        ArrayList<IntPair> rows = new ArrayList<>();
        for (int i = 0; i < timeAndValue.length; i += 2)
            rows.add(new IntPair(timeAndValue[i], timeAndValue[i + 1]));
        HeartrateDb.insertData(rows);
    }

    /**
     * Compared as one array so a failure shows all three numbers.
     */
    private static void assertStats(int min, int average, int max, HeartrateStats stats) {
        assertArrayEquals(new int[]{min, average, max}, new int[]{stats.min, stats.average, stats.max});
    }

    @Test
    public void storingDropsNonReadingsAndKeepsTheLastValue() {
        // The 15 bpm reading is not stored, and it does not replace 75 as the device's current
        // rate or as the last stored value.
        insert(may(15, 10, 0, 0), 75, may(15, 10, 5, 0), 15);
        assertEquals(1, HeartrateDb.getCount());
        assertEquals(75, MainService.deviceManager.heartRate);
        assertEquals(75, HeartrateDb.getLastValue());
    }

    @Test
    public void periodStatsAverageBucketsOrTheWholeRange() {
        insert(may(14, 10, 0, 0), 60, may(14, 12, 0, 0), 80, may(15, 10, 0, 0), 100);
        ArrayList<Long> times = new ArrayList<>();
        ArrayList<BarEntry> values = new ArrayList<>();
        // mode 0: min/avg/max of the day averages 70 and 100
        assertStats(70, 85, 100, HeartrateFragment.buildDayStats(times, values, may(15, 12, 0, 0), 7, HeartrateFragment.periodWeek));
        // Seven day columns end on the date's day: index 5 is 14 May with (60 + 80) / 2 = 70, and
        // index 6 is 15 May with 100.
        assertEquals(7, values.size());
        assertEquals(70f, values.get(5).getY(), 0f);
        assertEquals(100f, values.get(6).getY(), 0f);
        // hrAvg 1 takes min, average and max over the raw readings: 60, (60 + 80 + 100) / 3 = 80
        // and 100.
        MainService.settings.hrAvg = 1;
        assertStats(60, 80, 100, HeartrateFragment.buildDayStats(times, values, may(15, 12, 0, 0), 7, HeartrateFragment.periodWeek));
        MainService.settings.hrAvg = 0;
        // A week ending 1 May holds no readings and yields 0 for all three.
        assertStats(0, 0, 0, HeartrateFragment.buildDayStats(times, values, may(1, 12, 0, 0), 7, HeartrateFragment.periodWeek));
    }

    /** Start (ms) and column count of a period built around Wednesday 15 May 2024 14:20. */
    private interface Build {
        void run(ArrayList<Long> times, ArrayList<BarEntry> values, int date);
    }

    /**
     * Column times are in milliseconds, so the expected start in seconds is scaled by 1000.
     */
    private static void assertPeriod(int start, int columns, Build build) {
        ArrayList<Long> times = new ArrayList<>();
        ArrayList<BarEntry> values = new ArrayList<>();
        build.run(times, values, may(15, 14, 20, 0));
        assertEquals(start * 1000L, (long) times.get(0));
        assertEquals(columns, values.size());
    }

    @Test
    public void periodsStartWhereTheTabsSay() {
        final int hour = HeartrateFragment.periodHour, week = HeartrateFragment.periodWeek;
        // rolling: last hour in 2-minute columns, last 24 hours, last 7 days in 2-hour columns
        assertPeriod(may(15, 13, 22, 0), 30, (t, v, d) -> HeartrateFragment.buildMinuteStats(t, v, d, 60, 2, 0, false));
        // 24 one-hour columns from 14 May 15:00 end with the date's 14:00 column; the 1440-minute
        // build in 10-minute columns gives 144 columns from the same hour.
        assertPeriod(may(14, 15, 0, 0), 24, (t, v, d) -> HeartrateFragment.buildHourStats(t, v, d, 24, 1, hour, false));
        assertPeriod(may(14, 15, 0, 0), 144, (t, v, d) -> HeartrateFragment.buildMinuteStats(t, v, d, 1440, 10, hour, false));
        // 168 hours in 2-hour columns gives 84 columns, and the 7 day columns start at the same
        // midnight, 9 May, so 15 May is the last day.
        assertPeriod(may(9, 0, 0, 0), 84, (t, v, d) -> HeartrateFragment.buildHourStats(t, v, d, 168, 2, week, false));
        assertPeriod(may(9, 0, 0, 0), 7, (t, v, d) -> HeartrateFragment.buildDayStats(t, v, d, 7, week));
        // 12 month columns run from June 2023 to May 2024.
        assertPeriod(june2023(), 12, (t, v, d) -> HeartrateFragment.buildMonthStats(t, v, d, 12));
        // fixed: the hour, day, week, month and year holding the date
        HeartrateFragment.fixedPeriod = true;
        // Fixed periods start at the boundary holding 14:20 on 15 May: 14:00, midnight, Monday 13
        // May, 1 May with 31 day columns, and 1 January.
        assertPeriod(may(15, 14, 0, 0), 30, (t, v, d) -> HeartrateFragment.buildMinuteStats(t, v, d, 60, 2, 0, true));
        assertPeriod(may(15, 0, 0, 0), 24, (t, v, d) -> HeartrateFragment.buildHourStats(t, v, d, 24, 1, hour, true));
        // buildDayStats and buildMonthStats take no fixed flag; they follow the static fixedPeriod
        // set above.
        assertPeriod(may(13, 0, 0, 0), 7, (t, v, d) -> HeartrateFragment.buildDayStats(t, v, d, 7, week));
        assertPeriod(may(1, 0, 0, 0), 31, (t, v, d) -> HeartrateFragment.buildDayStats(t, v, d, 31, HeartrateFragment.periodMonth));
        assertPeriod(january2024(), 12, (t, v, d) -> HeartrateFragment.buildMonthStats(t, v, d, 12));
    }

    private static int june2023() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2023, Calendar.JUNE, 1);
        return (int) (c.getTimeInMillis() / 1000);
    }

    private static int january2024() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.JANUARY, 1);
        return (int) (c.getTimeInMillis() / 1000);
    }

    @Test
    public void zonesSplitTheRangeAboveRestingRate() {
        MainService.settings.hrRest = 60;
        MainService.settings.hrMax = 190;
        HeartrateFragment.calcHeartrateZones();
        // Each bound is rest + (max − rest) × 50, 60, 70, 80 or 90 %. With 60 and 190 that runs
        // from 60 + 130 × 0.5 = 125 to 60 + 130 × 0.9 = 177.
        assertArrayEquals(new int[]{125, 138, 151, 164, 177}, HeartrateFragment.zoneBounds);

        BarChart bars = new BarChart(RuntimeEnvironment.getApplication());
        PieChart pie = new PieChart(RuntimeEnvironment.getApplication());
        HeartrateFragment.setupPieChart(pie);
        ArrayList<BarEntry> entries = new ArrayList<>();
        float[] values = {0, 100, 125, 150, 177, 200};
        for (int i = 0; i < values.length; i++)
            entries.add(new BarEntry(i, values[i]));
        MainActivity.moduleHeartrate = Color.RED;
        HeartrateFragment.updateCharts(bars, pie, entries, false, true);

        IPieDataSet zones = pie.getData().getDataSetByIndex(0);
        // top zone first: 177 and 200 are maximum, 150 light, 125 very light, 100 rest
        assertEquals("Maximum (\u2265 177)", zones.getEntryForIndex(0).getLabel());
        float[] counts = new float[6];
        for (int i = 0; i < 6; i++)
            counts[i] = zones.getEntryForIndex(i).getValue();
        // The counts add to five for six entries, because the 0 entry falls into no zone.
        assertArrayEquals(new float[]{2, 0, 0, 1, 1, 1}, counts, 0f);
        assertEquals("Rest (< 125)", zones.getEntryForIndex(5).getLabel());
        // bars are shaded by value: 100 of a maximum 200 is half opaque
        assertEquals(127, Color.alpha(bars.getData().getDataSetByIndex(0).getColor(1)));
    }

    @Test
    public void manageScreenListsTheFixedHourOfTheChart() {
        // Readings at 14:00:10, 14:59:50 and 15:00:10 on 15 May.
        insert(may(15, 14, 0, 10), 61, may(15, 14, 59, 50), 62, may(15, 15, 0, 10), 63);
        Robolectric.buildActivity(MainActivity.class).setup();
        HeartrateFragment.fixedPeriod = true;
        // Asking for the "hour" at 14:00:30 with fixed periods lists just the 14:00 hour, newest
        // first: 62 then 61, while 63 at 15:00:10 is left out.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManageHeartrateActivity.class)
                .putExtra("time", may(15, 14, 0, 30)).putExtra("type", "hour");
        ManageHeartrateActivity manage = Robolectric.buildActivity(ManageHeartrateActivity.class, intent).setup().get();
        ListView list = manage.findViewById(R.id.list);
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());
        assertEquals("62 bpm", ((TextView) list.getChildAt(0).findViewById(R.id.value)).getText().toString());
        assertEquals("61 bpm", ((TextView) list.getChildAt(1).findViewById(R.id.value)).getText().toString());
    }
}
