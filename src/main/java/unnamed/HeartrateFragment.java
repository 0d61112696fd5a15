/*
 * Shows the heart-rate screen: a five-tab pager of period views, a menu of floating buttons that
 * start and stop measurements on the connected device, and static helpers that the tabs call to
 * bucket stored readings and chart them. Each build*Stats method aligns a start time and cuts the
 * span into fixed-length or month-long buckets. It asks HeartrateDb for each bucket's average,
 * appends one bar per bucket to caller-supplied lists, and returns min, average and max for the
 * whole span. updateCharts turns those bars into a shaded bar chart and a pie of readings per
 * zone, using the bounds from calcHeartrateZones. context, the FAB references and zoneBounds are
 * static and are only set by onCreateView, so the helpers that read them depend on that having
 * run.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.heartrate.HeartrateSettingsActivity;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Most members are static so the tab fragments and background code can reach the charts' helpers
 * and the FABs without holding a reference to this fragment.
 */
public class HeartrateFragment extends Fragment {

    /**
     * Application context, assigned in onCreateView; setupBarChart, setupPieChart, updateFabLabels
     * and updateCharts read it and need that to have happened first.
     */
    public static Context context;
    public static ViewPager viewPager;
    public static Snackbar snackbar;
    /**
     * Built lazily by setupPieChart in zone order 1..6 and handed to every pie data set in
     * updateCharts.
     */
    public static ArrayList<Integer> pieColors;
    /**
     * Kept static so updateFabLabels can retitle the buttons from any thread; null until
     * onCreateView has run, and updateFabLabels checks for that.
     */
    public static FloatingActionButton continuousFab;
    public static FloatingActionButton manualFab;
    public static FloatingActionButton intervalFab;

    /**
     * Flipped by tapping the chart tagged 14. When true, the left axis shows and no values print
     * over the bars (the tabs pass !showValues to updateCharts).
     */
    public static boolean showValues = false;
    public static boolean fixedPeriod; // режим просмотра фиксированных периодов (строго с начала дня, недели, месяца)
    public static int currentPeriod;
    /**
     * Period type codes compared against the periodType argument of the build methods: 1 hour, 2
     * week, 3 month.
     */
    public static int periodHour = 1;
    public static int periodWeek = 2;
    public static int periodMonth = 3;


    /**
     * Five ascending lower bounds of zones 1..5, filled by calcHeartrateZones; readings below
     * zoneBounds[0] fall into zone 0. All zero until the first calculation.
     */
    public static int[] zoneBounds = new int[5];
    /**
     * zoneColor1 is applied to the highest zone and zoneColor6 to the lowest, because updateCharts
     * adds pie entries from zone 5 down to zone 0 while pieColors lists the colours in ascending
     * order.
     */
    public static int zoneColor1 = Color.rgb(221, 141, 140);
    public static int zoneColor2 = Color.rgb(239, 166,  87);
    public static int zoneColor3 = Color.rgb(237, 197,  86);
    public static int zoneColor4 = Color.rgb(111, 153, 107);
    public static int zoneColor5 = Color.rgb(127, 136, 191);
    public static int zoneColor6 = Color.rgb(183, 183, 183);

    /**
     * Recomputes zoneBounds from the rest and maximum rates in settings; it returns without change
     * when settings are not loaded yet, leaving the previous bounds, or zeros.
     */
    public static void calcHeartrateZones() {

        if (MainService.settings == null) {
            AppUtils.log("HeartrateFragment.CalcZones MainService.mSettingsInfo == null");
            return;
        }

        // границы зон: 50..90% между пульсом покоя и максимальным
        int n = 0;
        for (int i = 6; i <= 10; i++) {
            // Integer division runs before Math.round, so each bound is truncated. Example with
            // hrRest 60 and hrMax 190: the range is 130, and i = 6..10 gives 60+65, 60+78, 60+91,
            // 60+104 and 60+117, that is 125, 138, 151, 164 and 177.
            zoneBounds[n] = Math.round(MainService.settings.hrRest + (i-1) * (MainService.settings.hrMax - MainService.settings.hrRest) / 10);
            n++;
        }
    }

    public TabLayout tabLayout;

    /**
     * Fills one bar per day into the two caller-supplied lists, which must be non-null, and
     * returns span statistics. It reads the static fixedPeriod, not a parameter. In fixed mode a
     * periodType of periodWeek starts on Monday and every other value starts on day 1 of the
     * month.
     */
    public static HeartrateStats buildDayStats(ArrayList<Long> xAxisValues, ArrayList<BarEntry> values, int date, int maxDaysNum, int periodType) {

        Calendar firstDate = Calendar.getInstance();

        // The date is Unix seconds; multiplying by 1000L makes it a long first, so it cannot
        // overflow int.
        firstDate.setTimeInMillis(date * 1000L);
        if (fixedPeriod) {
            if (periodType == HeartrateFragment.periodWeek) { // начало недели
                firstDate.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            } else { // начало месяца
                firstDate.set(Calendar.DAY_OF_MONTH, 1);
            }
        } else {
            // Steps back maxDaysNum - 1 days so that the last bar is the day containing date.
            // Example: maxDaysNum 7 on a Wednesday starts at the previous Thursday 00:00.
            firstDate.add(Calendar.DATE, - maxDaysNum + 1);
        }
        firstDate.set(Calendar.HOUR_OF_DAY, 0);  // сбрасываем часы/минуты/секунды
        firstDate.set(Calendar.MINUTE, 0);
        firstDate.set(Calendar.SECOND, 0);
        firstDate.set(Calendar.MILLISECOND, 0);

        // Start of the span in whole seconds, used both as the first bucket start and as the lower
        // bound of the span-wide queries when hrAvg is 1.
        int startDate = (int) (firstDate.getTimeInMillis()/DateUtils.SECOND_IN_MILLIS);
        int endDate = 0;

        // для min и max
        int minHeartrate = Integer.MAX_VALUE;
        int maxHeartrate = 0;
        int avgHeartrate = 0;
        int validEntriesNum = 0;

        int iStart = startDate;
        int iEnd = 0;

        int dayInSeconds = 86400;

        Calendar cfirst = Calendar.getInstance();
        Calendar cend = Calendar.getInstance();
        cfirst.setTimeInMillis(iStart*1000L);

        // Each bucket is a fixed 86400 seconds added to the previous end, not a calendar step.
        // endDate ends up as the end of the last bucket, because iEnd only grows.
        for (int i = 0; i < maxDaysNum; i++) {

            iEnd = iStart + dayInSeconds;
            if (iEnd > endDate) {
                endDate = iEnd;
            }

            // A bucket with no readings is expected to yield 0; such bars are still added so the x
            // positions stay one per day.
            int val = HeartrateDb.getAverageHeartrate(iStart, iEnd);
            xAxisValues.add(iStart * 1000L);
            // The x value is the entry's index in values, so it lines up with the matching
            // timestamp in xAxisValues when both lists start empty.
            values.add(new BarEntry(values.size(), val));

            iStart = iEnd;

            // считаем только не нулевые
            if (val != 0) {
                // Bucket min, max and sum are gathered only when hrAvg is 0. Example: buckets 70,
                // 0 and 81 give count 2, average 151/2 = 75 after truncation, min 70 and max 81.
                validEntriesNum++;
                if (MainService.settings.hrAvg == 0) {
                    avgHeartrate += val;
                    if (val > maxHeartrate) maxHeartrate = val;
                    if (val < minHeartrate) minHeartrate = val;
                }
            }
        }

        cend.setTimeInMillis(iStart*1000L);

        // With hrAvg 1 the statistics come from raw readings across the whole span instead of from
        // the bucket averages, so a busy day weighs more than a quiet one.
        if (MainService.settings.hrAvg == 1) {
            avgHeartrate = HeartrateDb.getAverageHeartrate(startDate, endDate);
            minHeartrate = HeartrateDb.getMinHeartrate(startDate, endDate);
            maxHeartrate = HeartrateDb.getMaxHeartrate(startDate, endDate);
        } else {
            // With no non-zero bucket, min would otherwise stay Integer.MAX_VALUE; setting it to 0
            // makes an empty span report 0/0/0, since max never rose above 0.
            if (validEntriesNum == 0) {
                avgHeartrate = 0;
                minHeartrate = 0;
            } else
                avgHeartrate = avgHeartrate / validEntriesNum;
        }
        return new HeartrateStats(minHeartrate, avgHeartrate, maxHeartrate);
    }

    /**
     * Hour-bucket variant; unlike buildDayStats it takes fixedPeriod as an argument. calcInterval
     * is the bucket length in hours and must be positive, because it is used with % and /.
     */
    public static HeartrateStats buildHourStats(ArrayList<Long> xAxisValues, ArrayList<BarEntry> values, int date, int maxHoursNum, int calcInterval, int periodType, boolean fixedPeriod) {

        Calendar firstDate = Calendar.getInstance();
        firstDate.setTimeInMillis(date * 1000L);

        // Fixed mode starts at midnight of date's day, or at midnight of that week's Monday when
        // periodType is periodWeek.
        if (fixedPeriod) {
            if (periodType == HeartrateFragment.periodWeek) { // начало недели
                firstDate.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            }
            firstDate.set(Calendar.HOUR_OF_DAY, 0);

        } else {
            // Rolling window ending at date's hour. For a week it then moves to the next midnight.
            // Example: Wednesday 15:20 with 168 hours goes back 167 hours to the previous
            // Wednesday 16:20, then to Thursday 00:20, and after the minutes are cleared to
            // Thursday 00:00.
            firstDate.add(Calendar.HOUR_OF_DAY, - maxHoursNum + 1);

            // для недели начинаем с начала следующего дня
            if (periodType == HeartrateFragment.periodWeek) {
                firstDate.add(Calendar.DAY_OF_WEEK, 1);
                firstDate.set(Calendar.HOUR_OF_DAY, 0);  // сбрасываем часы
            }
        }

        // Steps back one hour at a time to an hour that is a multiple of calcInterval, e.g. 14 →
        // 13 → 12 for an interval of 3. The loop always ends, at the latest at hour 0.
        while (! (firstDate.get(Calendar.HOUR_OF_DAY) % calcInterval == 0) ) {
            firstDate.add(Calendar.HOUR_OF_DAY, -1);
        }

        firstDate.set(Calendar.MINUTE, 0);  // сбрасываем минуты/секунды/милисекунды
        firstDate.set(Calendar.SECOND, 0);
        firstDate.set(Calendar.MILLISECOND, 0);

        int startDate = (int) (firstDate.getTimeInMillis()/DateUtils.SECOND_IN_MILLIS);
        int endDate = 0;


        // для min и max
        int minHeartrate = Integer.MAX_VALUE;
        int maxHeartrate = 0;
        int avgHeartrate = 0;
        int validEntriesNum = 0;

        int iStart = startDate;
        int iEnd;

        int calcIntervalInSeconds = calcInterval * 3600; // интервал расчета в секундах

        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy HH:mm:ss");
        Calendar cfirst = Calendar.getInstance();
        Calendar cend = Calendar.getInstance();
        cfirst.setTimeInMillis(iStart*1000L);

        // The bucket count is integer division, so a leftover part of an interval is dropped.
        // Example: 168 hours at 6 gives 28 buckets, exactly seven days from Thursday 00:00.
        for (int i = 0; i < maxHoursNum / calcInterval; i++) {

            iEnd = iStart + calcIntervalInSeconds;
            if (iEnd > endDate) {
                endDate = iEnd;
            }

            int val = HeartrateDb.getAverageHeartrate(iStart, iEnd);
            xAxisValues.add(iStart*1000L);
            values.add(new BarEntry(values.size(), val));

            iStart = iEnd;

            // считаем только не нулевые
            if (val != 0) {
                validEntriesNum++;
                if (MainService.settings.hrAvg == 0) {
                    avgHeartrate += val;
                    if (val > maxHeartrate) maxHeartrate = val;
                    if (val < minHeartrate) minHeartrate = val;
                }
            }
        }

        cend.setTimeInMillis(iStart*1000L);

        if (MainService.settings.hrAvg == 1) {
            avgHeartrate = HeartrateDb.getAverageHeartrate(startDate, endDate);
            minHeartrate = HeartrateDb.getMinHeartrate(startDate, endDate);
            maxHeartrate = HeartrateDb.getMaxHeartrate(startDate, endDate);
        } else {

            if (validEntriesNum == 0) {
                avgHeartrate = 0;
                minHeartrate = 0;
            } else
                avgHeartrate = avgHeartrate / validEntriesNum;
        }
        return new HeartrateStats(minHeartrate, avgHeartrate, maxHeartrate);
    }

    /**
     * Minute-bucket variant; calcInterval is the bucket length in minutes and must be positive.
     * Fixed mode starts at the top of date's hour, or at midnight when periodType is periodHour.
     */
    public static HeartrateStats buildMinuteStats(ArrayList<Long> xAxisValues, ArrayList<BarEntry> values, int date, int maxMinutes, int calcInterval, int periodType, boolean fixedPeriod) {

        Calendar firstDate = Calendar.getInstance();
        firstDate.setTimeInMillis(date * 1000L);

        if (fixedPeriod) {
            if (periodType == HeartrateFragment.periodHour) {
                firstDate.set(Calendar.HOUR_OF_DAY, 0);

            }
            firstDate.set(Calendar.MINUTE, 0);
        } else {
            // For the hour period the window is the hour containing date. Example: 14:37 with 60
            // minutes is set to 14:00, goes back 59 minutes to 13:01, and since the minute is
            // non-zero moves to 14:01 and then 14:00.
            if (periodType == HeartrateFragment.periodHour) firstDate.set(Calendar.MINUTE, 0);
            firstDate.add(Calendar.MINUTE, - maxMinutes + 1);

            // если не на круглом часу, переходим к началу следующего часа
            if (periodType == HeartrateFragment.periodHour && firstDate.get(Calendar.MINUTE) > 0) {
                firstDate.add(Calendar.HOUR_OF_DAY, 1);
                firstDate.set(Calendar.MINUTE, 0);  // сбрасываем минуты

            }
        }

        // Unlike the hour variant, alignment moves forward to the next multiple of calcInterval.
        // Example: 14:38 with interval 5 becomes 14:40.
        while (! (firstDate.get(Calendar.MINUTE) % calcInterval == 0) ) {
            firstDate.add(Calendar.MINUTE, 1);

        }

        firstDate.set(Calendar.SECOND, 0);  // сбрасываем секунды/милисекунды
        firstDate.set(Calendar.MILLISECOND, 0);

        int startDate = (int) (firstDate.getTimeInMillis()/DateUtils.SECOND_IN_MILLIS);
        int endDate = 0;


        // для min и max
        int minHeartrate = Integer.MAX_VALUE;
        int maxHeartrate = 0;
        int avgHeartrate = 0;
        int validEntriesNum = 0;

        int iStart = startDate;
        int iEnd;

        int calcIntervalInSeconds = calcInterval * 60; // интервал расчета в секундах

        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy HH:mm:ss");
        Calendar cfirst = Calendar.getInstance();
        Calendar cend = Calendar.getInstance();
        cfirst.setTimeInMillis(iStart*1000L);

        // The count is maxMinutes / calcInterval, so 60 minutes at 5 gives 12 buckets of 300
        // seconds.
        for (int i = 0; i < maxMinutes / calcInterval; i++) {

            iEnd = iStart + calcIntervalInSeconds;
            if (iEnd > endDate) {
                endDate = iEnd;
            }

            int val = HeartrateDb.getAverageHeartrate(iStart, iEnd);
            xAxisValues.add(iStart*1000L);
            values.add(new BarEntry(values.size(), val));

            iStart = iEnd;

            // считаем только не нулевые
            if (val != 0) {
                validEntriesNum++;
                if (MainService.settings.hrAvg == 0) {
                    avgHeartrate += val;
                    if (val > maxHeartrate) maxHeartrate = val;
                    if (val < minHeartrate) minHeartrate = val;
                }
            }
        }

        cend.setTimeInMillis(iStart*1000L);

        if (MainService.settings.hrAvg == 1) {
            avgHeartrate = HeartrateDb.getAverageHeartrate(startDate, endDate);
            minHeartrate = HeartrateDb.getMinHeartrate(startDate, endDate);
            maxHeartrate = HeartrateDb.getMaxHeartrate(startDate, endDate);
        } else {

            if (validEntriesNum == 0) {
                avgHeartrate = 0;
                minHeartrate = 0;
            } else
                avgHeartrate = avgHeartrate / validEntriesNum;
        }

        return new HeartrateStats(minHeartrate, avgHeartrate, maxHeartrate);
    }

    /**
     * Month-bucket variant, reading the static fixedPeriod. Fixed mode starts in January of date's
     * year; otherwise it goes back maxMonthNum - 1 months, so 12 months from mid-March starts on
     * April 1 of the year before.
     */
    public static HeartrateStats buildMonthStats(ArrayList<Long> xAxisValues, ArrayList<BarEntry> values, int date, int maxMonthNum) {

        Calendar firstDate = Calendar.getInstance();
        firstDate.setTimeInMillis(date * 1000L);
        if (fixedPeriod) {
            firstDate.set(Calendar.MONTH, 0);
        } else
            firstDate.add(Calendar.MONTH, - maxMonthNum + 1);

        // начинаем с 1 числа в любом случае
        firstDate.set(Calendar.DAY_OF_MONTH, 1);
        firstDate.set(Calendar.HOUR_OF_DAY, 0);  // сбрасываем часы/минуты/секунды
        firstDate.set(Calendar.MINUTE, 0);
        firstDate.set(Calendar.SECOND, 0);
        firstDate.set(Calendar.MILLISECOND, 0);

        int startDate = (int) (firstDate.getTimeInMillis()/DateUtils.SECOND_IN_MILLIS);
        int endDate = 0;


        // для min и max
        int minHeartrate = Integer.MAX_VALUE;
        int maxHeartrate = 0;
        int avgHeartrate = 0;
        int validEntriesNum = 0;

        int iStart = startDate;
        int iEnd = 0;


        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy HH:mm:ss");
        Calendar cfirst = Calendar.getInstance();
        Calendar cend = Calendar.getInstance();
        cfirst.setTimeInMillis(iStart*1000L);

        // Bucket lengths follow the calendar: each one spans the actual days of its month, and the
        // next start is read back from the Calendar rather than added.
        for (int i = 0; i < maxMonthNum; i++) {

            // Read before the month is advanced, so it measures the month this bucket covers.
            // February 2024 gives 29 days, 2505600 seconds.
            int daysInMonth = firstDate.getActualMaximum(Calendar.DAY_OF_MONTH);
            iEnd = iStart + 86400 * daysInMonth;
            if (iEnd > endDate) {
                endDate = iEnd;
            }

            int val = HeartrateDb.getAverageHeartrate(iStart, iEnd);
            xAxisValues.add(iStart*1000L);
            values.add(new BarEntry(values.size(), val));

            // считаем только не нулевые
            if (val != 0) {
                validEntriesNum++;
                if (MainService.settings.hrAvg == 0) {
                    avgHeartrate += val;
                    if (val > maxHeartrate) maxHeartrate = val;
                    if (val < minHeartrate) minHeartrate = val;
                }
            }

            // The day is already 1 here, so adding a month lands on the next month's first day
            // without day-of-month clamping.
            firstDate.add(Calendar.MONTH, 1); // переходим на начало след месяца
            iStart = (int) (firstDate.getTimeInMillis()/DateUtils.SECOND_IN_MILLIS);
        }

        cend.setTimeInMillis(iStart*1000L);

        if (MainService.settings.hrAvg == 1) {
            avgHeartrate = HeartrateDb.getAverageHeartrate(startDate, endDate);
            minHeartrate = HeartrateDb.getMinHeartrate(startDate, endDate);
            maxHeartrate = HeartrateDb.getMaxHeartrate(startDate, endDate);

        } else {

            if (validEntriesNum == 0) {
                avgHeartrate = 0;
                minHeartrate = 0;
            } else
                avgHeartrate = avgHeartrate / validEntriesNum;

        }


        return new HeartrateStats(minHeartrate, avgHeartrate, maxHeartrate);
    }

    /**
     * Sets up a bar chart as a non-interactive display. The chart must carry an Integer tag, since
     * the tag is cast and unboxed below, and context must already be set.
     */
    public static void setupBarChart(final BarChart chart) {

        chart.getDescription().setEnabled(false);
        chart.setHighlightPerDragEnabled(false);
        chart.setHighlightFullBarEnabled(false);
        chart.setHighlightPerTapEnabled(false);
        chart.setScaleEnabled(false); // запрет увеличения, растягивания
        chart.setPinchZoom(false);
        chart.setDragEnabled(false); // запрет перетаскивания
        chart.setTouchEnabled(true); // включает обработку касаний
        chart.setExtraTopOffset(0);
        // Shown by the chart while it has no data, for example before updateCharts has set any.
        chart.setNoDataText(context.getString(R.string.no_data));

        // Evaluated once here, so changing the tag later does not change whether taps toggle
        // values.
        final boolean toggleOnTag = (Integer)chart.getTag() == 14;
        chart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {

                final int action = ev.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP: {
                        // по отпусканию пальца включаем/выключаем показ значений
                        if (toggleOnTag) {
                            showValues = !showValues;
                            refreshPeriodTabs();
                         }
                         // Returning false leaves the event to the chart's own handling, so only
                         // the release of a tap changes showValues and reloads the tabs.
                         return false;
                    }
                }
                return false;
            }
        });

        ComponentBase legend = chart.getLegend();
        legend.setEnabled(false);
        legend.setTextColor(Color.WHITE);

        XAxis xl = chart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setDrawGridLines(false);
        xl.setTextColor(MainActivity.textColor);
        xl.setAxisLineColor(MainActivity.colorLine);
        xl.setDrawAxisLine(true);

        YAxis yl = chart.getAxisLeft();
        yl.setDrawGridLines(false);
        yl.setAxisMinimum(0f);
        yl.setAxisLineColor(MainActivity.colorLine);
        yl.setTextColor(MainActivity.textColor);

        // печатает целые значения по Y без дробной части, ноль не выводится
        yl.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String str = String.valueOf(Math.round(value));
                // A value below 0.5 also rounds to "0" and is blanked.
                if (str.equals("0")) return "";
                return str;
            }
        });

        // Follows the static flag as it stands at setup; updateCharts later sets the same axis
        // from its own argument.
        yl.setEnabled(showValues);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setEnabled(false);
    }

    public static void setupPieChart(PieChart chart) {
        chart.setUsePercentValues(true);
        chart.getDescription().setEnabled(false);
        chart.setNoDataText(context.getString(R.string.no_data));
        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(MainActivity.colorBackground);
        chart.setHoleRadius(30);
        chart.setTransparentCircleRadius(30f);
        chart.setDrawCenterText(false);
        chart.setRotationEnabled(false);
        chart.setHighlightPerTapEnabled(true); // реакция на нажатие на участок диаграммы
        chart.setDrawEntryLabels(false); // строковое название категории возле обруча
        chart.setMaxAngle(90f); // для показа четверти круга
        chart.setRotationAngle(270);
        chart.setPositionX(0);
        chart.setInLeftBottomCorner(true);

        Legend legend = chart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setTextColor(MainActivity.textColor);
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setDrawInside(true);
        legend.setXEntrySpace(7f);
        legend.setYEntrySpace(0f);
        legend.setYOffset(0f);

        if (pieColors == null) {
            pieColors = new ArrayList<Integer>();
            pieColors.add(zoneColor1);
            pieColors.add(zoneColor2);
            pieColors.add(zoneColor3);
            pieColors.add(zoneColor4);
            pieColors.add(zoneColor5);
            pieColors.add(zoneColor6);
        }
    }

    // столбцы с прозрачностью, пропорциональной значению
    public static class ValueShadedBarDataSet extends BarDataSet {
        /**
         * Only the red, green and blue bytes are used; any alpha in this colour is replaced by the
         * value-based alpha in getColor.
         */
        public int barColor;

        public ValueShadedBarDataSet(List<BarEntry> entries, String label) {
            super(entries, label);
        }

        @Override
        public int getColor(int index) {
            float val = getEntryForIndex(index).getY();
            float max = getYMax();
            // Alpha is linear in the bar value, with getYMax() as the divisor. For example 75 against
            // 150 gives alpha 127. A zero divisor gives fully transparent bars instead of a
            // division by zero.
            int alpha = (max == 0) ? 0 : (int)(255.0f / max * val);
            // The shifts and masks pull the three colour bytes out of the packed int and rebuild
            // it with the new alpha, so every bar shares one hue and only its opacity varies.
            return Color.argb(alpha, (barColor>>16) & 0xff, (barColor>>8) & 0xff, barColor & 0xff);
        }
    }

    /**
     * Posts to the main looper, so it may be called from any thread; the titles are set when that
     * message runs, not during the call. Each title shows stop while its measurement runs and run
     * otherwise.
     */
    public static void updateFabLabels() {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                if (MainService.deviceManager == null) {
                    AppUtils.log("HeartrateFragment.UpdateFABs MainService.mMiBandApi == null");
                    return;
                }

                if (MainService.settings == null) {
                    AppUtils.log("HeartrateFragment.UpdateFABs MainService.mSettingsInfo == null");
                    return;
                }

                /*
                 * проверка на null нужна, потому что перерисовка FAB на HeartrateFragment может проиходить в момент, когда фрагмент закрыт
                 */

                if (manualFab != null) {
                    // Reads heartrateUtil without a null check of its own, so it relies on
                    // heartrateUtil being set whenever deviceManager is.
                    if (MainService.deviceManager.heartrateUtil.manualMeasureRunning)
                        manualFab.setTitle(context.getString(R.string.manual_measure_stop));
                    else
                        manualFab.setTitle(context.getString(R.string.manual_measure_run));
                }
                if (continuousFab != null) {
                    if (MainService.deviceManager.heartrateUtil.continuousMeasureRunning)
                        continuousFab.setTitle(context.getString(R.string.continuous_measure_stop));
                    else
                        continuousFab.setTitle(context.getString(R.string.continuous_measure_run));
                }
                if (intervalFab != null) {
                    if (MainService.deviceManager.heartrateUtil.intervalMeasureRunning)
                        intervalFab.setTitle(context.getString(R.string.interval_measure_stop));
                    else
                        intervalFab.setTitle(context.getString(R.string.interval_measure_run));
                }
            }
        });
    }

    /**
     * Reloads all five tabs on the main thread. In rolling mode each tab is reloaded for the
     * current time in seconds; in fixed mode each keeps the date it already shows.
     */
    public static void refreshPeriodTabs() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                if (!fixedPeriod) {
                    int curr = (int) (Calendar.getInstance().getTimeInMillis() / DateUtils.SECOND_IN_MILLIS);
                    HeartRateChartFragment.updateChart(curr);
                    HeartRatePeriodFragment.refreshDay(curr);
                    WeekFragment.reloadData(curr);
                    MonthFragment.refreshMonth(curr);
                    HeartRatePeriodFragment2.refreshChart(curr);
                } else { // перезагружаем прежний период


                    // The hour tab reuses the day tab's selectedTime, so in fixed mode it follows
                    // the day the day tab shows.
                    HeartRateChartFragment.updateChart(HeartRatePeriodFragment.selectedTime);
                    HeartRatePeriodFragment.refreshDay(HeartRatePeriodFragment.selectedTime);
                    WeekFragment.reloadData(WeekFragment.currentDate);
                    MonthFragment.refreshMonth(MonthFragment.currentDate);
                    HeartRatePeriodFragment2.refreshChart(HeartRatePeriodFragment2.selectedTime);
                }
            }
        });
    }

    /**
     * Draws one set of bucket values into both charts. The showValues argument hides the static
     * field of the same name inside this method. Only barChart is checked, so pieChart must be
     * non-null whenever barChart is.
     */
    public static void updateCharts(BarChart barChart, PieChart pieChart, ArrayList<BarEntry> barEntries, boolean rotateValues, boolean showValues) {

        if (barChart == null) {
            return;
        }

        // ось Y показываем, только если значения не выводятся над столбцами
        barChart.getAxisLeft().setEnabled(!showValues);

        // Each call builds a new data set, so the chart never keeps bars from an earlier period.
        ValueShadedBarDataSet set1 = new ValueShadedBarDataSet(barEntries,"DataSet 1");
        set1.barColor = MainActivity.moduleHeartrate;

        set1.setDrawValues(showValues);
        set1.setValueTextColor(MainActivity.textColor);
        // Turning value labels by -90 degrees keeps them upright over narrow bars when many
        // buckets are shown.
        if (rotateValues) set1.setValueTextRotation(-90);

        set1.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            // Empty buckets get no label, matching the blank zero on the left axis.
            if (value == 0) return "";
            else
                return String.format("%d", (int) value);
            }

        });

        BarData data = new BarData(set1);
        data.setValueTextSize(10f);
        barChart.setData(data);
        barChart.invalidate();

            // Six counters: index 0 below zoneBounds[0], index k at least zoneBounds[k-1]. Zero
            // readings are skipped, so empty buckets count towards no zone.
            int[] zoneCounts = new int[]{0,0,0,0,0,0};
            int maxValue = 0;

            for (int i = 0; i < barEntries.size(); i++) {
                int val = (int) barEntries.get(i).getY();
                if (val == 0) continue;
                if (val > maxValue) maxValue = val;

                // The downward search finds the highest bound the value reaches. With bounds 125,
                // 138, 151, 164 and 177, a value of 140 stops at j = 1 and counts in zone 2. With
                // all-zero bounds every positive value lands in zone 5.
                if (val >= zoneBounds[0]) {
                    for (int j = 4; j >= 0; j--) {
                        if (val >= zoneBounds[j]) {
                            zoneCounts[j+1]++;
                            break;
                        }
                    }
                } else zoneCounts[0]++; // меньше первой нижней границы
            }

        // Hides axis labels when every bar is zero, so an empty period shows no scale.
        barChart.getAxisLeft().setDrawLabels(maxValue != 0);

                // заполняем данные по зонам
                ArrayList<PieEntry> pieEntries = new ArrayList<PieEntry>();
                String[] zones = context.getResources().getStringArray(R.array.hr_zones_names);
                String str;
                // Builds entries from the top zone down, so the legend lists the highest zone
                // first. The names array needs at least six items, and bounds are printed as whole
                // beats per minute.
                for (int i = 5; i >= 0; i--) {
                    if (i == 0) str = zones[0] + " (< " + zoneBounds[0] + ")";
                    else str = zones[i] + " (\u2265 " + zoneBounds[i-1] + ")";
                    pieEntries.add(new PieEntry(zoneCounts[i], str));
                }

                PieDataSet set2 = new PieDataSet(pieEntries, " ");
                set2.setSliceSpace(1f);
                set2.setSelectionShift(5f);
        set2.setValueFormatter(new IValueFormatter() {

                    @Override
                    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                        // Values arrive as percentages because setupPieChart turned on percent
                        // values. A zero share prints nothing, and a share such as 0.4 is
                        // truncated to 0 and printed as 1%.
                        if (value == 0) return "";
                        else {
                            int val = (int) value;
                            if (val == 0) val = 1; // доли меньше 1% показываем как 1%

                            return val + "%";
                        }
                    }

                });

                // Needs setupPieChart to have run first, since that is where pieColors is filled.
                set2.setColors(pieColors);
                PieData pieData = new PieData(set2);
                pieData.setDrawValues(true);
                pieData.setValueTextColor(Color.WHITE);
                pieData.setValueTextSize(8f);
                pieChart.setData(pieData);
                pieChart.invalidate();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem settingsItem = menu.findItem(R.id.toolbar_action_settings);
        // Hides the settings entry while this screen is shown; findItem must find it in the menu,
        // or the call on settingsItem fails.
        settingsItem.setVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (MainService.deviceManager == null) {
            return;
            }

        // Each time the screen comes back to the foreground a device sync starts; it is skipped
        // while no device manager exists.
        MainService.deviceManager.sync();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.toolbar_menu_heartrate, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.heartrate_fragment, container, false);

        // The application context outlives this fragment, so the static helpers can keep using it
        // after the view is destroyed.
        context = getActivity().getApplicationContext();

        if (!MainActivity.actionBar.isShowing())  MainActivity.actionBar.show();
        MainActivity.actionBar.setTitle(getString(R.string.heartrate));
        MainActivity.actionBar.setBackgroundDrawable(new ColorDrawable(MainActivity.moduleHeartrate));

        if (MainActivity.statusbarChangeColor) {
            MainActivity.drawerLayout.setStatusBarBackgroundColor(MainActivity.moduleHeartrate);
        }

        // -------------------------------------------------------------------------------------------------------

        tabLayout = rootView.findViewById(R.id.tabs);
        tabLayout.setBackgroundDrawable(new ColorDrawable(MainActivity.moduleHeartrate));
        tabLayout.setTabTextColors(context.getResources().getColor(R.color.inactiveTab), Color.WHITE);

        // Set up the ViewPager with the sections adapter.
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager());

        // Tab order is hour, day, week, month and year; refreshPeriodTabs reloads the same five
        // fragments.
        pagerAdapter.addFragment(new HeartRateChartFragment(), getString(R.string.hour));

        pagerAdapter.addFragment(new HeartRatePeriodFragment(), getString(R.string.day));
        pagerAdapter.addFragment(new WeekFragment(), getString(R.string.week));
        pagerAdapter.addFragment(new MonthFragment(), getString(R.string.month));
        pagerAdapter.addFragment(new HeartRatePeriodFragment2(), getString(R.string.year));

        viewPager = rootView.findViewById(R.id.viewpager);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.setAdapter(pagerAdapter);




        CoordinatorLayout mainLayout = rootView.findViewById(R.id.coordinator_layout);

        // Created once with empty text and a long duration; only its text view is styled here.
        snackbar = Snackbar.make(mainLayout, "", Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        // -------------------------------------------------------------------------------------------------------

        final FloatingActionsMenu multipleActions = rootView.findViewById(R.id.multiple_actions);

        manualFab = rootView.findViewById(R.id.action_a);
        manualFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (MainService.deviceManager == null) {
                    AppUtils.log("HeartrateFragment.mManualMeasureFAB MainService.mMiBandApi == null");
                    return;
                }
                // The manual button checks the connection before looking at heartrateUtil and
                // settings, so a disconnected device stops it at that point.
                if (!MainService.deviceManager.checkConnection()) return;

                if (MainService.deviceManager.heartrateUtil == null) {
                    AppUtils.log("HeartrateFragment.mManualMeasureFAB MainService.mMiBandApi.mHeartrateUtil == null");
                    return;
                }
                if (MainService.settings == null) {
                    AppUtils.log("HeartrateFragment.mManualMeasureFAB MainService.mSettingsInfo == null");
                    return;
                }

                // A manual measurement is refused with a toast while the configured constant mode
                // is continuous, and in that case neither start nor stop is called.
                if (MainService.settings.hrConstMeasureMode == HeartrateUtil.MODE_CONTINUOUS) {
                    AppUtils.showToast(context, context.getString(R.string.need_to_stop_continuous_measure), Toast.LENGTH_SHORT);
                    return;
                }

                // Toggles on the current running flag: the same button starts a manual measurement
                // or stops the one in progress.
                if (!MainService.deviceManager.heartrateUtil.manualMeasureRunning)
                    MainService.deviceManager.heartrateUtil.startManualMeasure();
                else
                    MainService.deviceManager.heartrateUtil.stopManualMeasure();

                // The menu collapses only after an action was taken; every early return above
                // leaves it open.
                multipleActions.collapse();
            }
        });

        intervalFab = rootView.findViewById(R.id.action_b);
        intervalFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (MainService.deviceManager == null) {
                    AppUtils.log("HeartrateFragment.mIntervalMeasureFAB MainService.mMiBandApi == null");
                    return;
                }
                if (MainService.deviceManager.heartrateUtil == null) {
                    AppUtils.log("HeartrateFragment.mIntervalMeasureFAB MainService.mMiBandApi.mHeartrateUtil == null");
                    return;
                }
                if (MainService.settings == null) {
                    AppUtils.log("HeartrateFragment.mIntervalMeasureFAB MainService.mSettingsInfo == null");
                    return;
                }

                // останавливаем, если интервальное измерение запущено
                if (MainService.deviceManager.heartrateUtil.intervalMeasureRunning)
                    MainService.deviceManager.heartrateUtil.stopIntervalMeasure();
                else {
                    // Only starting needs a connected device; stopping a running interval
                    // measurement goes ahead without the connection check.
                    if (!MainService.deviceManager.checkConnection()) return;
                    else
                        MainService.deviceManager.heartrateUtil.startIntervalMeasure();
                }

                multipleActions.collapse();
            }
        });

        continuousFab = rootView.findViewById(R.id.action_c);

        continuousFab.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (MainService.deviceManager == null) {
                    AppUtils.log("HeartrateFragment.mContinuousMeasureFAB MainService.mMiBandApi == null");
                    return;
                }

                // As with the manual button, the connection check runs before the null checks on
                // heartrateUtil and settings.
                if (!MainService.deviceManager.checkConnection()) return;

                if (MainService.deviceManager.heartrateUtil == null) {
                    AppUtils.log("HeartrateFragment.mContinuousMeasureFAB MainService.mMiBandApi.mHeartrateUtil == null");
                    return;
                }
                if (MainService.settings == null) {
                    AppUtils.log("HeartrateFragment.mContinuousMeasureFAB MainService.mSettingsInfo == null");
                    return;
                }
                if (!MainService.deviceManager.heartrateUtil.continuousMeasureRunning)
                    MainService.deviceManager.heartrateUtil.startContinuousMeasure();
                else
                   MainService.deviceManager.heartrateUtil.stopContinuousMeasure();

                multipleActions.collapse();
            }
        });

        // -------------------------------------------------------------------------------------------------------

        updateFabLabels();
        // Runs when the view is created, so zone bounds exist before the tabs build their pies,
        // provided settings are already loaded.
        calcHeartrateZones();


        return rootView;
    }



    /**
     * Returned by every build*Stats method. When hrAvg is 0 and no bucket had data, all three
     * values are 0.
     */
    public static class HeartrateStats {
        public int min;
        public int average;
        public int max;

        public HeartrateStats(int min, int average, int max) {
            this.min = min;
            this.average = average;
            this.max = max;
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id != R.id.toolbar_action_settings) return super.onOptionsItemSelected(item);
        Intent intentSettings;

        intentSettings = new Intent(HeartrateFragment.context, HeartrateSettingsActivity.class);
        // Starting an activity from the application context rather than an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intentSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        HeartrateFragment.context.startActivity(intentSettings);
        return true;
    }


}
