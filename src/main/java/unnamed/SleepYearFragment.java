/*
 * Fragment that charts twelve months of sleep, one stacked bar per month showing average deep and
 * light minutes per night, with yearly averages and totals in text views. onCreateView stores the
 * views and application context in static fields, styles the chart, then calls updateChart for the
 * window ending in the current month. updateChart reads sleep periods from SleepDatabase, fills
 * three parallel lists indexed by month, and the chart's axis and value formatters read those
 * lists back. The date button reruns updateChart for another month, and a pull to refresh is
 * passed to MainPageFragment.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import java.util.ArrayList;
import java.util.Calendar;

public class SleepYearFragment extends Fragment {

    public static BarChart sleepChart;
    public static TextView titleDate;
    public CustomSwipeToRefresh swipeRefresh;
    public static ListView listView;
    /**
     * chartDates, chartEntries and chartLabels always hold one element per month in the same
     * order, index 0 being the oldest, so a bar's x value indexes all three.
     */
    public static ArrayList<Long> chartDates = new ArrayList<>();
    public static ArrayList<BarEntry> chartEntries = new ArrayList<>();
    public static ArrayList<Integer> chartLabels = new ArrayList<>();
    public static TextView avgSleepTime;
    public static TextView sleepPercent;
    public static TextView totalSleepHours;
    public static TextView totalSleepMinutes;
    public static TextView avgDeepTime;
    public static TextView avgLightTime;
    public static ImageView chooseDateButton;
    /**
     * Seconds since the epoch of the chosen day, stored as an int; it is cast to long before
     * multiplying by 1000 so the millisecond value does not overflow.
     */
    public static int selectedTime;
    /**
     * Must be set before styleChart or updateChart runs, since both read strings through it.
     */
    public static Context context;

    public static void styleChart(BarChart chart) {
        chart.getDescription().setEnabled(false);
        chart.setTouchEnabled(false);
        chart.setExtraTopOffset(20f);
        chart.setNoDataText(context.getString(R.string.no_data));
        Legend legend = chart.getLegend();
        legend.setEnabled(false);
        legend.setTextColor(MainActivity.textColor);
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(MainActivity.textColor);
        xAxis.setAxisLineColor(MainActivity.colorLine);
        xAxis.setDrawAxisLine(true);
        xAxis.setLabelCount(12);
        // Labels each bar with the month of the matching chartDates entry; x values outside the
        // list, such as axis padding, get an empty label.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if (value < 0 || value >= chartDates.size())
                    return "";
                long date = chartDates.get((int) value);
                Calendar monthCal = Calendar.getInstance();
                monthCal.setTimeInMillis(date);
                return AppUtils.getMonthName(context, monthCal.get(Calendar.MONTH));
            }
        });
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setEnabled(false);
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setEnabled(false);
    }

    /**
     * The time argument is midnight at the start of the day after the chosen day, in seconds, and
     * nothing happens until the chart view exists.
     */
    public static void updateChart(int time) {
        if (sleepChart == null)
            return;
        // Taking off 86400 seconds moves back to the chosen day itself, undoing the extra day
        // callers add.
        selectedTime = time - 3600 * 24;
        Calendar selectedCalendar = Calendar.getInstance();
        selectedCalendar.setTimeInMillis((long) selectedTime * 1000);
        // Moving to the last day of the chosen month gives the window end; with a chosen month M,
        // the window starts on the first day of month M-11.
        selectedCalendar.set(Calendar.DAY_OF_MONTH, selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        int midnight = (int) (selectedCalendar.getTimeInMillis() / 1000);
        selectedCalendar.add(Calendar.MONTH, -11);
        selectedCalendar.set(Calendar.DAY_OF_MONTH, 1);
        int startTime = (int) (selectedCalendar.getTimeInMillis() / 1000);
        titleDate.setText(AppUtils.formatDateRange(startTime, midnight));
        // The query is padded by one day on each side so that periods near the window edges are
        // returned; the month check below decides which ones count.
        ArrayList<SleepPeriod> sleepPeriods = SleepDatabase.getData(startTime - 3600 * 24, midnight + 3600 * 24);
        if (sleepPeriods == null){
            AppUtils.log("SleepYearFragment.UpdateSleepChart sleepPeriods == null");
            return;
        }
        chartLabels.clear();
        chartDates.clear();
        chartEntries.clear();
        int currentDay, totalDeep, totalLight, totalDays, totalSleep, currentDeepMinutes, currentLightMinutes;
        totalDays = totalSleep = totalDeep = totalLight = currentLightMinutes = currentDeepMinutes = currentDay = 0;
        // Each pass scans every period for the month in selectedCalendar, which starts at the
        // window's first month and moves forward one month at the end of the pass.
        for (int monthCount = 0; monthCount < 12; monthCount++) {
            // totalSleep counts the nights in this month; currentDay is reset to 0, which is never
            // a DAY_OF_YEAR, so the first matching period always starts a new night.
            currentDay = currentDeepMinutes = currentLightMinutes = totalSleep = 0;
            for (int i = 0; i < sleepPeriods.size(); i++) {
                SleepPeriod item = sleepPeriods.get(i);
                if (item.deleted == 0) {
                    Calendar startItem = Calendar.getInstance();
                    startItem.setTimeInMillis((long) item.startTime * 1000);
                    Calendar endItem = Calendar.getInstance();
                    endItem.setTimeInMillis((long) item.endTime * 1000);
                    // A period belongs to the month and year in which it ends, so a night that
                    // starts on the last evening of a month counts toward the next one.
                    if (endItem.get(Calendar.MONTH) == selectedCalendar.get(Calendar.MONTH) &&
                            endItem.get(Calendar.YEAR) == selectedCalendar.get(Calendar.YEAR)) {
                        // A night is counted when the end day differs from the last counted one,
                        // so periods of the same night are counted once only when they sit next to
                        // each other in the list.
                        if (currentDay != endItem.get(Calendar.DAY_OF_YEAR)) {
                            currentDay = endItem.get(Calendar.DAY_OF_YEAR);
                            totalSleep++;
                        }
                        currentDeepMinutes += item.deepMinutes;
                        currentLightMinutes += item.lightMinutes;
                    }
                }
            }
            chartDates.add(selectedCalendar.getTimeInMillis());
            totalDeep += currentDeepMinutes;
            totalLight += currentLightMinutes;
            totalDays += totalSleep;
            // Month totals become per-night averages; for example 300 deep minutes over 3 nights
            // gives a 100 minute bar segment, and a month with no nights gets 0.
            currentDeepMinutes = totalSleep == 0 ? 0 : (currentDeepMinutes / totalSleep);
            currentLightMinutes = totalSleep == 0 ? 0 : (currentLightMinutes / totalSleep);
            int currentSleep = currentDeepMinutes + currentLightMinutes;
            chartLabels.add(currentSleep);
            // The x value is the list size before adding, 0 to 11, and the stack holds deep
            // minutes first and light minutes second, matching the two colors set below.
            chartEntries.add(new BarEntry(chartEntries.size(), new float[]{currentDeepMinutes, currentLightMinutes}));
            selectedCalendar.add(Calendar.MONTH, 1);
        }
        int currentSleep;
        currentDeepMinutes = currentLightMinutes = currentSleep = 0;
        // Yearly averages divide all deep and light minutes by all counted nights and stay 0 when
        // no night was found.
        if (totalDays != 0) {
            currentSleep = (totalDeep + totalLight) / totalDays;
            currentDeepMinutes = totalDeep / totalDays;
            currentLightMinutes = totalLight / totalDays;
        }
        if (avgSleepTime != null) {
            String avg_hours = String.format("", currentSleep / 60),
                    avg_minutes = String.format("", currentSleep % 60);
            avgSleepTime.setText(avg_hours + ":" + avg_minutes);
        }
        // Dividing by 14.4 turns minutes into a percent of a 1440 minute day; for example 480
        // minutes gives 33.
        if (sleepPercent != null) sleepPercent.setText(String.valueOf((int) (currentSleep / 14.4f)));
        // Totals are in minutes and are shown as whole hours plus the remaining minutes.
        if (totalSleepHours != null) totalSleepHours.setText(String.valueOf((totalDeep + totalLight) / 60));
        if (totalSleepMinutes != null) totalSleepMinutes.setText(String.valueOf((totalDeep + totalLight) % 60));
        if (avgDeepTime != null) {
            String avg_hours = String.format("", currentDeepMinutes / 60),
                    avg_minutes = String.format("", currentDeepMinutes % 60);
            avgDeepTime.setText(avg_hours + ":" + avg_minutes);
        }
        if (avgLightTime != null) {
            String avg_hours = String.format("", currentLightMinutes / 60),
                    avg_minutes = String.format("", currentLightMinutes % 60);
            avgLightTime.setText(avg_hours + ":" + avg_minutes);
        }
        BarDataSet set1 = new BarDataSet(chartEntries, "DataSet 1");
        set1.setColors(MainActivity.moduleSleepDark, MainActivity.moduleSleep);
        set1.setDrawValues(true);
        set1.setValueTextColor(MainActivity.textColor);
        set1.setValueTextRotation(-90F);
        set1.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // The label comes from chartLabels at the entry's x value, the month's total
                // average minutes, not from the stacked segment value passed in.
                int index = (int) entry.getX();
                if (index < 0 || index >= chartLabels.size())
                    return "";
                int count = chartLabels.get(index);
                // Months with no sleep show no label above their empty bar.
                if (count == 0) return "";
                String avg_hours = String.format("", count / 60),
                        avg_minutes = String.format("", count % 60);
                return avg_hours + ":" + avg_minutes;
            }
        });
        BarData data = new BarData(set1);
        data.setValueTextSize(10f);
        sleepChart.setData(data);
        sleepChart.invalidate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sleep_month_year_fragment, container, false);
        // The application context is stored in the static field before styleChart, which reads it.
        context = getActivity().getApplicationContext();
        titleDate = rootView.findViewById(R.id.title_date);
        avgSleepTime = rootView.findViewById(R.id.avg_sleep_time);
        sleepPercent = rootView.findViewById(R.id.sleep_percent);
        totalSleepHours = rootView.findViewById(R.id.total_sleep_time_h);
        totalSleepMinutes = rootView.findViewById(R.id.total_sleep_time_m);
        avgDeepTime = rootView.findViewById(R.id.avg_deep_time);
        avgLightTime = rootView.findViewById(R.id.avg_light_time);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once and the reload is left to
                // MainPageFragment.refresh.
                swipeRefresh.setRefreshing(false);
                MainPageFragment.refresh(true);
            }
        });
        listView = rootView.findViewById(R.id.list);
        chooseDateButton = rootView.findViewById(R.id.choose_date);
        chooseDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When CommandHelper.refreshState returns false the user gets the pro_year_limit
                // notice and no picker opens.
                if (!CommandHelper.refreshState()) {
                    CommandHelper.notifyUser(context, R.string.pro_year_limit);
                    return;
                }
                Calendar calendar = Calendar.getInstance();
                // The picker opens on the day last passed to updateChart, since selectedTime
                // already has the extra day removed.
                calendar.setTimeInMillis( (long) selectedTime * 1000 );
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                        (MainActivity.lightTheme ? R.style.AppThemeLightCalendarTheme : R.style.AppThemeDarkCalendarTheme),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, monthOfYear);
                                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                calendar.set(Calendar.HOUR_OF_DAY, 0);
                                calendar.set(Calendar.MINUTE, 0);
                                calendar.set(Calendar.SECOND, 0);
                                calendar.set(Calendar.MILLISECOND, 0);
                                // One day is added to the picked midnight so that updateChart's
                                // one day subtraction lands back on the picked day.
                                calendar.add(Calendar.DAY_OF_YEAR, 1);
                                updateChart((int) (calendar.getTimeInMillis() / 1000));
                            }
                        }, year, month, selectedDay);
                // Touching outside or pressing back cannot dismiss the dialog, so it closes only
                // through its buttons.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }
        });
        sleepChart = rootView.findViewById(R.id.sleep_chart);
        TextView columnTime = rootView.findViewById(R.id.column_time);
        columnTime.setText(context.getString(R.string.column_time) + " = " + context.getString(R.string.column_time_1_month));
        styleChart(sleepChart);
        // The first load uses midnight at the start of tomorrow, which makes today the chosen day
        // and the current month the last bar.
        Calendar currentDateTime = Calendar.getInstance();
        currentDateTime.set(Calendar.HOUR_OF_DAY, 0);
        currentDateTime.set(Calendar.MINUTE, 0);
        currentDateTime.set(Calendar.SECOND, 0);
        currentDateTime.set(Calendar.MILLISECOND, 0);
        currentDateTime.add(Calendar.DAY_OF_YEAR, 1);
        updateChart((int) (currentDateTime.getTimeInMillis() / 1000));
        return rootView;
    }
}
