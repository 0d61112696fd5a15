/*
 * Fragment that shows twelve monthly step totals as a bar chart, with totals for steps, distance
 * and calories. loadYearData sets selectedDate and clears the static timestamps and entries lists,
 * which StepsFragment.fillMonthBuckets then refills. The X-axis formatter reads timestamps to
 * label each bar with a month name. The views sit in static fields set by onCreateView;
 * loadYearData does nothing until MainService.settings and chart exist, and onDestroyView clears
 * chart. The shared StepsFragment.useCalendarPeriods flag chooses between a year title and the
 * last-12-months text.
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
import android.widget.TextView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.view.CustomSwipeToRefresh;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class StepsPeriodFragment5 extends Fragment {
    public static CustomSwipeToRefresh swipeRefreshLayout;
    public static BarChart chart;
    public static TextView stepsText;
    public static TextView distanceText;
    public static TextView distanceUnitText;
    public static TextView caloriesText;
    public static TextView caloriesLabel;
    public static TextView titleDateText;
    public static TextView columnTimeText;
    public static ImageView chooseDateButton;
    public static ImageView timeModeButton;
    public static Context context;
    /**
     * One timestamp per bar, in milliseconds, at the same index as its entry. The axis formatter
     * reads this list, and each load clears and refills it.
     */
    public static ArrayList<Long> timestamps = new ArrayList();
    public static ArrayList<BarEntry> entries = new ArrayList();
    /**
     * Unix seconds of the date last loaded; the date picker opens on it.
     */
    public static int selectedDate = 0;

    public StepsPeriodFragment5() {
    }

    /**
     * requestedDate is in Unix seconds; 0 means the current time.
     */
    public static void loadYearData(int requestedDate) {
        // Returns without doing anything until settings exist and onCreateView has set the chart,
        // or after onDestroyView has cleared it.
        if (MainService.settings != null && chart != null) {
            int date;
            if (requestedDate == 0) {
                date = (int)(Calendar.getInstance().getTimeInMillis() / 1000L);
            } else {
                date = requestedDate;
            }

            selectedDate = date;
            timestamps.clear();
            entries.clear();
            // Asks for 12 month buckets ending around date; the int it returns is passed to
            // updateStepViews as the step total.
            int totalSteps = StepsFragment.fillMonthBuckets(timestamps, entries, date, 12);
            columnTimeText.setText(context.getString(R.string.column_time) + " = " + context.getString(R.string.column_time_1_month));
            String title;
            // In calendar mode the title is the four-digit year of date, formatted with the
            // default locale. Otherwise it is the last_12m string.
            if (StepsFragment.useCalendarPeriods) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy");
                Calendar calendar = Calendar.getInstance();
                // Seconds are widened to long before the multiply by 1000, so the millisecond
                // value cannot overflow.
                calendar.setTimeInMillis((long)date * 1000L);
                title = format.format(calendar.getTime());
            } else {
                title = context.getString(R.string.last_12m);
            }

            titleDateText.setText(title);
            StepsFragment.updateStepViews(totalSteps, stepsText, distanceText, distanceUnitText, caloriesText, caloriesLabel);
            StepsFragment.populateChart(chart, entries, true, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.steps_period_fragment, container, false);
        context = this.getActivity().getApplicationContext();
        stepsText = rootView.findViewById(R.id.steps);
        distanceText = rootView.findViewById(R.id.distance);
        distanceUnitText = rootView.findViewById(R.id.distance_unit);
        caloriesText = rootView.findViewById(R.id.calories);
        caloriesLabel = rootView.findViewById(R.id.calories_label);
        titleDateText = rootView.findViewById(R.id.title_date);
        columnTimeText = rootView.findViewById(R.id.column_time);
        chart = rootView.findViewById(R.id.chart1);
        chart.setTag(Integer.valueOf(1413));
        StepsFragment.styleBarChart(chart);
        XAxis xAxis = chart.getXAxis();
        // Twelve labels, one for each monthly bar.
        xAxis.setLabelCount(12);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Bars are indexed from 0, and a fractional value is truncated, so 2.7 reads
                // timestamps[2]. Values below 0 or at or past the list size get an empty label.
                if (value >= 0.0F && value < timestamps.size()) {
                    long timeMs = timestamps.get((int)value);
                    Calendar calendar = Calendar.getInstance();
                    // timestamps already hold milliseconds, so no multiply by 1000 is needed here.
                    calendar.setTimeInMillis(timeMs);
                    return AppUtils.formatMonthName(StepsPeriodFragment5.context, calendar.get(Calendar.MONTH));
                } else {
                    return "";
                }
            }
        });
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once, and a manual sync runs only when a device
                // manager exists; the chart is not reloaded here.
                swipeRefreshLayout.setRefreshing(false);
                MiBandApi deviceManager = MainService.deviceManager;
                if (deviceManager != null) {
                    deviceManager.syncManually(true);
                }

            }
        });
        chooseDateButton = rootView.findViewById(R.id.choose_date);
        chooseDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                // The date picker opens only when refreshState is true; otherwise the
                // pro_year_limit message is shown.
                if (!CommandHelper.refreshState()) {
                    CommandHelper.notifyUser(context, R.string.pro_year_limit);
                } else {
                    Calendar currentDate = Calendar.getInstance();
                    // The picker starts on the date that is loaded now.
                    currentDate.setTimeInMillis((long)selectedDate * 1000L);
                    int year = currentDate.get(Calendar.YEAR);
                    int month = currentDate.get(Calendar.MONTH);
                    int day = currentDate.get(Calendar.DAY_OF_MONTH);
                    DatePickerDialog dialog = new DatePickerDialog(StepsPeriodFragment5.this.getActivity(), MainActivity.lightTheme ? R.style.AppThemeLightCalendarTheme : R.style.AppThemeDarkCalendarTheme, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int day) {
                            Calendar date = Calendar.getInstance();
                            date.set(Calendar.YEAR, year);
                            date.set(Calendar.MONTH, month);
                            date.set(Calendar.DAY_OF_MONTH, day);
                            // The picked day is loaded at local midnight, with no day added.
                            date.set(Calendar.HOUR_OF_DAY, 0);
                            date.set(Calendar.MINUTE, 0);
                            date.set(Calendar.SECOND, 0);
                            date.set(Calendar.MILLISECOND, 0);
                            // Picking a date turns on calendar mode, so the title shows the picked
                            // year and not the last-12-months text.
                            StepsFragment.useCalendarPeriods = true;
                            loadYearData((int)(date.getTimeInMillis() / 1000L));
                        }
                    }, year, month, day);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }

            }
        });
        timeModeButton = rootView.findViewById(R.id.time_mode);
        timeModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the shared mode flag and leaves the redraw to
                // StepsFragment.refreshAllPages.
                StepsFragment.useCalendarPeriods = !StepsFragment.useCalendarPeriods;
                StepsFragment.refreshAllPages();
            }
        });
        // The first load passes 0, so the twelve months are built around the current time.
        loadYearData(0);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the static chart makes later loadYearData calls return early while there is no
        // view.
        chart = null;
    }
}
