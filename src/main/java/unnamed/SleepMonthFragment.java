/*
 * Shows a 30-day stacked bar chart of deep and light sleep minutes, along with average and total
 * figures, backed by static views and lists that updateChart refills. onCreateView binds the
 * views, configures the chart and charts the 30 days ending today by passing the next midnight to
 * updateChart. Picking a date passes the midnight after that date, so the chosen day becomes the
 * last bar. The axis and value formatters read chartDates and dailyTotals by bar index, so those
 * lists and barEntries are rebuilt together and stay aligned. Because the views are static,
 * updateChart draws into whichever instance created its views last.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.view.CustomSwipeToRefresh;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SleepMonthFragment extends Fragment {

    /**
     * Set in onCreateView before setupChart, which reads it for the no-data text.
     */
    public static Context appContext;

    public CustomSwipeToRefresh swipeRefreshLayout;

    public static ListView listView;

    public static TextView titleDateView;

    public static TextView avgSleepTimeView;
    public static TextView sleepPercentView;
    public static TextView totalSleepHoursView;
    public static TextView totalSleepMinutesView;
    public static TextView avgDeepTimeView;
    public static TextView avgLightTimeView;

    public static ImageView chooseDateView;

    /**
     * Seconds timestamp of the last charted day; the date picker opens on it.
     */
    public static int selectedTimestamp;

    /**
     * Millisecond start of each charted day, indexed by bar x value, for the axis labels.
     */
    public static ArrayList<Long> chartDates = new ArrayList<>();
    public static BarChart sleepChart;
    public static ArrayList<BarEntry> barEntries = new ArrayList<>();
    /**
     * Deep plus light minutes per bar, index-aligned with barEntries, for the value labels.
     */
    public static ArrayList<Integer> dailyTotals = new ArrayList<>();

    /**
     * Sets the chart's fixed look; it must run before updateChart so the date axis formatter is in
     * place.
     */
    public static void setupChart(BarChart chart) {
        // disable description text
        chart.getDescription().setEnabled(false);

        // disable touch gestures
        chart.setTouchEnabled(false);

        // set spaces top
        chart.setExtraTopOffset(20f);

        chart.setNoDataText(appContext.getString(R.string.no_data));

        Legend l = chart.getLegend();
        l.setEnabled(false);
        l.setTextColor(MainActivity.textColor);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(MainActivity.textColor);
        xAxis.setGridColor(MainActivity.colorLine);
        xAxis.setDrawLabels(true);
        // Asks for about 15 labels across the 30 bars, so roughly every other day is labelled.
        xAxis.setLabelCount(15);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            public SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
            @Override
            public String getFormattedValue(float v, AxisBase axisBase) {
                // Axis values are bar indexes; for example, v = 3.0 prints the day of month of
                // chartDates.get(3), and anything outside the list prints blank.
                if(v >= 0 && v < chartDates.size())
                {
                    return dateFormat.format(new Date(chartDates.get((int)v)));
                }
                return "";
            }
        });

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        // The hidden axis still starts at zero so that bars grow from the baseline.
        leftAxis.setAxisMinimum(0f);
        leftAxis.setEnabled(false);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setEnabled(false);
    }

    // Shows the 30 days before the given timestamp (in seconds).
    public static void updateChart(int date) {
        // Returns quietly if no view has been created yet.
        if(SleepMonthFragment.sleepChart == null)
            return;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date * 1000L);
        // If date is the midnight that opens day N+1, the bars start at day N-29, the end
        // timestamp is day N's midnight, and 30 bars cover days N-29 through N.
        calendar.add(Calendar.DAY_OF_YEAR, -30);
        int startTimestamp = (int)(calendar.getTimeInMillis() / 1000L);
        Calendar lastDay = Calendar.getInstance();
        lastDay.setTimeInMillis(date * 1000L);
        lastDay.add(Calendar.DAY_OF_YEAR, -1);
        int endTimestamp = (int) (lastDay.getTimeInMillis() / 1000L);
        selectedTimestamp = endTimestamp;
        titleDateView.setText(AppUtils.formatDateRange(startTimestamp, endTimestamp));
        // The query begins one day before the first bar; the loop below keeps only periods whose
        // end falls on a charted day.
        ArrayList<SleepPeriod> sleepPeriods = SleepDatabase.getData(startTimestamp - 24*60*60, date);
        // On a null result, the lists and chart keep their previous data.
        if (sleepPeriods == null) {
            AppUtils.logError("SleepMonthFragment.UpdateSleepChart sleepPeriods == null");
            return;
        }

        // All three lists are cleared together so bar indexes stay aligned.
        dailyTotals.clear();
        chartDates.clear();
        barEntries.clear();
        int totalDays = 0;
        int resultSum = 0;
        int resultsDeep = 0;
        int resultsLight = 0;

        // Each pass builds one day's bar by scanning every period, then moves calendar forward one
        // day.
        for(int i = 0; i < 30; i++)
        {
            int light = 0;
            int day = 0;
            int deep = 0;

            for(int k = 0; k < sleepPeriods.size(); k++) {
                SleepPeriod sleepPeriod = sleepPeriods.get(k);
                // Periods with a nonzero deleted flag are skipped.
                if(sleepPeriod.deleted == 0) {
                    Calendar from = Calendar.getInstance();
                    from.setTimeInMillis(sleepPeriod.startTime * 1000L);

                    Calendar to = Calendar.getInstance();
                    to.setTimeInMillis(sleepPeriod.endTime * 1000L);

                    // A period counts for the day its end time falls on, matched by DAY_OF_YEAR
                    // alone, so a night from 23:00 to 07:00 goes to the morning's day.
                    if (to.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
                        // day restarts at 0 each pass and DAY_OF_YEAR is never 0, so totalDays
                        // rises once per day with at least one period, however many periods end
                        // that day.
                        if(day != to.get(Calendar.DAY_OF_YEAR)) {
                            day = to.get(Calendar.DAY_OF_YEAR);
                            totalDays++;
                        }
                        deep += sleepPeriod.deepMinutes;
                        light += sleepPeriod.lightMinutes;
                    }
                }
            }

            chartDates.add(calendar.getTimeInMillis());
            dailyTotals.add(deep + light);
            // x equals the current size, so it runs from 0 to 29 in step with chartDates and
            // dailyTotals; the stack holds deep then light, colored in that order below.
            barEntries.add(new BarEntry(barEntries.size(), new float[]{deep, light}));
            calendar.add(Calendar.DAY_OF_YEAR, 1);

            resultSum += deep + light;
            resultsDeep += deep;
            resultsLight += light;
        }

        // Averages cover only days that had sleep and use integer division; for example, 1300
        // minutes over 3 days gives 433.
        int avgResultsSum = 0;
        int avgResultsDeep = 0;
        int avgResultsLight = 0;
        if(totalDays != 0)
        {
            avgResultsSum = resultSum / totalDays;
            avgResultsDeep = resultsDeep / totalDays;
            avgResultsLight = resultsLight / totalDays;
        }

        // Each stat view is optional and is skipped when its id was not found in the layout.
        if(avgSleepTimeView != null)
            avgSleepTimeView.setText(
                (String.format("", (avgResultsSum / 60))) + ":" +
                (String.format("", (avgResultsSum % 60))));

        // A day has 1440 minutes, so dividing by 14.4 gives the percent of the day asleep; for
        // example, 480 minutes gives 33.
        if(sleepPercentView != null)
            sleepPercentView.setText(String.valueOf((int)((float)avgResultsSum / 14.4f)));

        // The total is split into whole hours and leftover minutes; for example, 1300 gives 21 and
        // 40.
        if(totalSleepHoursView != null)
            totalSleepHoursView.setText(String.valueOf(resultSum / 60));

        if(totalSleepMinutesView != null)
            totalSleepMinutesView.setText(String.valueOf(resultSum % 60));

        if(avgDeepTimeView != null)
            avgDeepTimeView.setText(
            (String.format("", (avgResultsDeep / 60))) + ":" +
            (String.format("", (avgResultsDeep % 60))));

        if(avgLightTimeView != null)
            avgLightTimeView.setText(
            (String.format("", (avgResultsLight / 60))) + ":" +
            (String.format("", (avgResultsLight % 60))));

        BarDataSet set1 = new BarDataSet(barEntries, "DataSet 1");
        set1.setColors(MainActivity.moduleSleepDark, MainActivity.moduleSleep);
        set1.setDrawValues(true);
        set1.setValueTextColor(MainActivity.textColor);
        // Value labels are drawn rotated to run vertically along the bars.
        set1.setValueTextRotation(-90f);
        set1.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // The label uses the bar's x index to show the whole day's total instead of the
                // segment value; days with a zero total get no label.
                int i = (int)entry.getX();
                if(i >= 0 && i < dailyTotals.size()) {
                    int v = dailyTotals.get(i);
                    if (v != 0) {
                        int sH = v / 60;
                        int sM = v % 60;
                        return String.format("", (sH)) + ":" + String.format("", (sM));
                    }
                }
                return "";
            }
        });

        BarData data = new BarData(set1);
        data.setValueTextSize(10);
        sleepChart.setData(data);
        sleepChart.invalidate();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(
                R.layout.sleep_month_year_fragment, container, false);

        // The application context is stored so the static methods can use it after this call.
        appContext = this.getActivity().getApplicationContext();

        titleDateView = view.findViewById(R.id.title_date);

        avgSleepTimeView = view.findViewById(R.id.avg_sleep_time);
        sleepPercentView = view.findViewById(R.id.sleep_percent);
        totalSleepHoursView = view.findViewById(R.id.total_sleep_time_h);
        totalSleepMinutesView = view.findViewById(R.id.total_sleep_time_m);

        avgDeepTimeView = view.findViewById(R.id.avg_deep_time);
        avgLightTimeView = view.findViewById(R.id.avg_light_time);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // Refreshing only stops the spinner and asks MainPageFragment to reload; the chart is not
        // redrawn here.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        swipeRefreshLayout.setRefreshing(false);
                        MainPageFragment.refreshData(true);
                    }
                }
        );

        listView = view.findViewById(R.id.list);

        chooseDateView = view.findViewById(R.id.choose_date);
        chooseDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When CommandHelper.refreshState() is false, the user is notified and no picker
                // opens.
                if (!CommandHelper.refreshState()) {
                    CommandHelper.notifyUser(appContext,R.string.pro_month_limit);
                    return;
                }

                final Calendar c = Calendar.getInstance();
                // The picker opens on the last charted day.
                c.setTimeInMillis(selectedTimestamp * 1000L);
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog.OnDateSetListener dpickerListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month,
                                          int day) {

                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, day);
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        // The midnight after the chosen day is passed, so that day becomes the
                        // last bar.
                        calendar.add(Calendar.DAY_OF_YEAR, 1);
                        updateChart((int)(calendar.getTimeInMillis() / 1000L));
                    }
                };

                int style;
                if(MainActivity.lightTheme)
                    style = R.style.AppThemeLightCalendarTheme;
                else
                    style = R.style.AppThemeDarkCalendarTheme;

                FragmentActivity activity = getActivity();
                DatePickerDialog dpDialog = new DatePickerDialog(activity, style, dpickerListener, year, month, day);
                // The dialog can be closed only through its own buttons.
                dpDialog.setCanceledOnTouchOutside(false);
                dpDialog.setCancelable(false);
                dpDialog.show();
            }
        });

        sleepChart = view.findViewById(R.id.sleep_chart);

        TextView columnTimeView = view.findViewById(R.id.column_time);
        columnTimeView.setText(appContext.getString(R.string.column_time) + " = " + appContext.getString(R.string.column_time_1_day));

        setupChart(sleepChart);

        // Next midnight, so today is the last of the 30 bars.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        updateChart((int)(calendar.getTimeInMillis() / 1000L));

        return view;
    }


}
