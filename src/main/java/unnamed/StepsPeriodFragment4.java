/*
 * Shows one week of step counts as a bar chart with totals. Its views are kept in static fields so
 * that the static reloadData can refresh them from elsewhere, such as the date picker or
 * StepsFragment's page refresh. onCreateView inflates the layout, wires the chart's axis labels,
 * swipe-to-refresh, date picker and mode toggle, then loads the week ending now. reloadData
 * refills the shared timestamps and stepRecords lists through StepsFragment helpers, either in
 * two-hour or in daily buckets, then updates the title, totals and chart. onDestroyView clears the
 * chart reference, which makes reloadData do nothing until the view is created again.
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
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class StepsPeriodFragment4 extends Fragment {
    public static Context appContext;
    /**
     * Entry i holds the start time of bar i in milliseconds; the axis formatter reads it by bar
     * index, so both lists must be filled together.
     */
    public static ArrayList<Long> timestamps = new ArrayList<>();
    public static ArrayList<BarEntry> stepRecords = new ArrayList<>();
    public static TextView stepsView;
    public static TextView distanceView;
    public static TextView distanceUnitView;
    public static TextView caloriesView;
    public static TextView caloriesLabelView;
    public static TextView dateTitleView;
    public static TextView columnTimeView;
    public static ImageView chooseDateButton;
    public static ImageView timeModeButton;
    public static CustomSwipeToRefresh swipeRefreshLayout;

    public static BarChart chart;
    /**
     * End of the shown period in seconds since the epoch; 0 before the first load. The date picker
     * opens on this value.
     */
    public static int selectedTime = 0;

    /**
     * Fill the chart with: Week
     */
    public static void reloadData(int selection) {
        // A selection of 0 means now; any other value is a time in seconds that is also stored in
        // selectedTime. Nothing happens until settings are loaded and the chart view exists.
        if( MainService.settings != null && chart != null ) {
            // Milliseconds are divided down to seconds so the value fits an int, which holds up to
            // 2,147,483,647 seconds.
            int currentTime = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
            if( selection == 0 ) {
                selectedTime = currentTime;
            } else {
                selectedTime = selection;
                currentTime = selection;
            }

            // Both lists are cleared before refilling so the chart and its labels never mix
            // entries from two periods.
            timestamps.clear();
            stepRecords.clear();
            int stepSum = 0;
            if( StepsFragment.showValuesAsPercent ) {
                // Percent mode spreads the week's 168 hours (24*7) over columns, with the label
                // reporting two hours per column.
                stepSum = StepsFragment.fillHourBuckets(timestamps, stepRecords, currentTime, 24*7, 2, StepsFragment.PERIOD_WEEK);
                columnTimeView.setText(appContext.getString(R.string.column_time) + " = " + appContext.getString(R.string.column_time_2_hours));
            } else {
                // Otherwise seven daily columns ending at currentTime, labelled one day per
                // column.
                stepSum = StepsFragment.fillDayBuckets(timestamps, stepRecords, currentTime, 7, StepsFragment.PERIOD_WEEK);
                columnTimeView.setText(appContext.getString(R.string.column_time) + " = " + appContext.getString(R.string.column_time_1_day));
            }

            String periodName = "";
            if( StepsFragment.useCalendarPeriods ) {
                SimpleDateFormat monthFormat = new SimpleDateFormat("");
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis((long) currentTime*1000);
                // Moves to the Monday of the same calendar week, as the default locale defines the
                // week, and adding 6 days gives the Sunday that ends the range.
                cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                Date weekBegin = cal.getTime();
                cal.add(Calendar.DAY_OF_YEAR, 6);
                Date weekEnd = cal.getTime();

                periodName = monthFormat.format(weekBegin) + "" + monthFormat.format(weekEnd);

            } else {
                // In rolling mode the title is the fixed last-7-days string rather than a date
                // range.
                periodName = appContext.getString(R.string.last_7d);
            }
            dateTitleView.setText(periodName);

            // Steps, distance and calories are all derived from the same bucket sum.
            StepsFragment.updateStepViews(stepSum, stepsView, distanceView, distanceUnitView, caloriesView, caloriesLabelView);
            StepsFragment.populateChart(chart, stepRecords, false, !StepsFragment.showValuesAsPercent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.steps_period_fragment, container, false);
        // The application context is kept because it outlives this fragment and is used by static
        // code after the view is gone.
        appContext = getActivity().getApplicationContext();
        stepsView = v.findViewById(R.id.steps);
        distanceView = v.findViewById(R.id.distance);
        distanceUnitView = v.findViewById(R.id.distance_unit);
        caloriesView = v.findViewById(R.id.calories);
        caloriesLabelView = v.findViewById(R.id.calories_label);
        dateTitleView = v.findViewById(R.id.title_date);
        columnTimeView = v.findViewById(R.id.column_time);

        chart = v.findViewById(R.id.chart1);
        chart.setTag(14);
        StepsFragment.styleBarChart(chart);

        chart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            SimpleDateFormat dayFormat = new SimpleDateFormat("EEE");

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Values outside the filled range get an empty label; e.g. with 7 entries, value 7
                // maps to "". Fractional values are truncated to an index by the cast.
                if( value < 0 || value >= timestamps.size() ) {
                    return "";
                }
                long timestamp = timestamps.get((int) value);
                return dayFormat.format(new Date(timestamp));
            }
        });

        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once; the sync is requested without waiting for it to
                // finish.
                swipeRefreshLayout.setRefreshing(false);
                MiBandApi deviceSupport = MainService.deviceManager;
                if (deviceSupport != null) {
                    deviceSupport.syncManually(true);
                }
            }
        });

        chooseDateButton = v.findViewById(R.id.choose_date);
        chooseDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens only when CommandHelper.refreshState() returns true; otherwise
                // the user gets the pro_week_limit message.
                if( CommandHelper.refreshState() ) {
                    Calendar selectedDateCal = Calendar.getInstance();
                    // The picker starts on the date of the period currently shown.
                    selectedDateCal.setTimeInMillis((long) selectedTime * 1000);

                    int year = selectedDateCal.get(Calendar.YEAR);
                    int month = selectedDateCal.get(Calendar.MONTH);
                    int day = selectedDateCal.get(Calendar.DAY_OF_MONTH);

                    int theme = MainActivity.lightTheme ? R.style.AppThemeLightCalendarTheme : R.style.AppThemeDarkCalendarTheme;
                    DatePickerDialog datePicker = new DatePickerDialog(getActivity(), theme, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // The picked date is set to local midnight and switches to calendar
                            // periods, so the title shows a week range. Only this page is reloaded
                            // here.
                            Calendar cal = Calendar.getInstance();
                            cal.set(Calendar.YEAR, year);
                            cal.set(Calendar.MONTH, monthOfYear);
                            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            cal.set(Calendar.HOUR_OF_DAY, 0);
                            cal.set(Calendar.MINUTE, 0);
                            cal.set(Calendar.SECOND, 0);
                            cal.set(Calendar.MILLISECOND, 0);
                            StepsFragment.useCalendarPeriods = true;
                            StepsPeriodFragment4.reloadData((int) (cal.getTimeInMillis() / 1000));
                        }
                    }, year, month, day);

                    // The dialog can be closed only through its own buttons, not by tapping
                    // outside or pressing back.
                    datePicker.setCanceledOnTouchOutside(false);
                    datePicker.setCancelable(false);
                    datePicker.show();
                } else {
                    CommandHelper.notifyUser(appContext, R.string.pro_week_limit);
                }
            }
        });

        timeModeButton = v.findViewById(R.id.time_mode);
        timeModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode flag is shared through StepsFragment, so toggling it and refreshing
                // every page keeps all period pages in the same mode.
                StepsFragment.useCalendarPeriods = !StepsFragment.useCalendarPeriods;
                StepsFragment.refreshAllPages();
            }
        });

        // A newly created view always starts at the current time, replacing any date chosen
        // earlier.
        reloadData(0);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the chart makes reloadData skip its work while the view is gone; the other
        // static view fields still point at the old views.
        chart = null;
    }
}
