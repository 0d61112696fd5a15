/*
 * Fragment page that charts step counts for the hour up to now as bar columns and shows that
 * hour's totals and a title. Its views and data live in static fields, so the static updateChart
 * can redraw the page from elsewhere without a fragment instance. onCreateView fills those fields
 * and draws once. onDestroyView clears the chart, so later updateChart calls return early. Bucket
 * filling, the totals display and chart drawing are delegated to StepsFragment, whose percent and
 * calendar-period flags choose the column width and the title style.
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
import java.util.Date;

public class StepsPeriodFragment2 extends Fragment {
    /**
     * The application context is kept statically so static code can read string resources after
     * onCreateView has run.
     */
    public static Context appContext = null;
    public static BarChart chart = null;
    /**
     * The x-axis formatter uses chart x values as indexes into this list while the chart draws.
     * updateChart clears and refills it together with dataItems.
     */
    public static ArrayList<Long> timestamps = new ArrayList<>();
    public static ArrayList<BarEntry> dataItems = new ArrayList<>();
    public static TextView stepsView = null;
    public static TextView distanceView = null;
    public static TextView distanceUnitView = null;
    public static TextView caloriesView = null;
    public static TextView caloriesLabelView = null;
    public static TextView dateTitleView = null;
    public static TextView columnTimeView = null;
    public static CustomSwipeToRefresh swipeRefresh = null;
    public static ImageView chooseDateButton = null;
    public static ImageView timeModeButton = null;

    /**
     * Seconds since the epoch for the period shown. updateChart sets it to the current time, and
     * the date picker opens on it.
     */
    public static int selectedTime = 0;

    public static void updateChart() {
        // Returns early before onCreateView has set the chart, after onDestroyView has cleared it,
        // and while no settings are loaded.
        if (MainService.settings == null || chart == null) return;

        selectedTime = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        timestamps.clear();
        dataItems.clear();
        int totalSteps = 0;

        if (StepsFragment.showValuesAsPercent) {
            // Both branches ask for 60 columns. They differ only in the argument 1 or 2 and in the
            // column-time label, which reads one minute or two minutes respectively.
            totalSteps = StepsFragment.fillMinuteBuckets(timestamps, dataItems, selectedTime, 60, 1, StepsFragment.PERIOD_HOUR);
            columnTimeView.setText(appContext.getString(R.string.column_time) + " = " + appContext.getString(R.string.column_time_1_minute));
        } else {
            totalSteps = StepsFragment.fillMinuteBuckets(timestamps, dataItems, selectedTime, 60, 2, StepsFragment.PERIOD_HOUR);
            columnTimeView.setText(appContext.getString(R.string.column_time) + " = " + appContext.getString(R.string.column_time_2_minutes));
        }

        String title;
        // In calendar mode the title spans the clock hour that contains selectedTime: minutes are
        // zeroed and the end is one hour later. The end uses the shorter dateFormat only when it
        // falls on the same day of the month. So a start at 23:00 ends at 00:00 the next day, and
        // that end uses dateTimeFormat.
        if (StepsFragment.useCalendarPeriods) {
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("");
            SimpleDateFormat dateFormat = new SimpleDateFormat("");
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis((long) selectedTime * 1000L);
            start.set(Calendar.MINUTE, 0);
            String startText = dateTimeFormat.format(start.getTime());
            Calendar endCal = Calendar.getInstance();
            endCal.setTimeInMillis(start.getTimeInMillis());
            endCal.add(Calendar.HOUR_OF_DAY, 1);
            Date endDate = endCal.getTime();
            title = startText + "" + (start.get(Calendar.DAY_OF_MONTH) == endCal.get(Calendar.DAY_OF_MONTH) ? dateFormat.format(endDate) : dateTimeFormat.format(endDate));
        } else {
            title = appContext.getString(R.string.last_hour);
        }

        dateTitleView.setText(title);
        // Totals and chart are refreshed only after the title is set. The last argument to
        // populateChart is true whenever values are not shown as percent.
        StepsFragment.updateStepViews(totalSteps, stepsView, distanceView, distanceUnitView, caloriesView, caloriesLabelView);
        StepsFragment.populateChart(chart, dataItems, true, !StepsFragment.showValuesAsPercent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.steps_period_fragment, viewGroup, false);
        appContext = getActivity().getApplicationContext();

        stepsView = rootView.findViewById(R.id.steps);
        distanceView = rootView.findViewById(R.id.distance);
        distanceUnitView = rootView.findViewById(R.id.distance_unit);
        caloriesView = rootView.findViewById(R.id.calories);
        caloriesLabelView = rootView.findViewById(R.id.calories_label);

        dateTitleView = rootView.findViewById(R.id.title_date);
        columnTimeView = rootView.findViewById(R.id.column_time);
        chart = rootView.findViewById(R.id.chart1);
        chart.setTag(14);
        StepsFragment.styleBarChart(chart);

        XAxis xAxis = chart.getXAxis();
        xAxis.setLabelCount(8);

        xAxis.setValueFormatter(new IAxisValueFormatter() {
            public SimpleDateFormat dateFormat = new SimpleDateFormat("");

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Chart x values are positions in timestamps. A value of 5.7 reads index 5, and
                // anything below 0 or at or beyond the list size, such as 60 for a 60-entry list,
                // gets an empty label. Each stored value is passed to Date, which reads it as
                // milliseconds.
                return (value >= 0.0f && value < ((float) timestamps.size()))
                        ? dateFormat.format(new Date(timestamps.get((int) value)))
                        : "";
            }
        });

        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stops at once rather than when syncing ends, and a manual sync
                // starts only if a device manager exists.
                swipeRefresh.setRefreshing(false);
                MiBandApi deviceManager = MainService.deviceManager;
                if (deviceManager != null) {
                    deviceManager.syncManually(true);
                }
            }
        });

        chooseDateButton = rootView.findViewById(R.id.choose_date);
        chooseDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                // The picker opens on the date of the period currently shown.
                calendar.setTimeInMillis((long) selectedTime * 1000L);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                FragmentActivity activity = StepsPeriodFragment2.this.getActivity();
                int theme = MainActivity.lightTheme ? R.style.AppThemeLightCalendarTheme : R.style.AppThemeDarkCalendarTheme;
                DatePickerDialog dialog = new DatePickerDialog(activity,
                        theme,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                                Calendar cal = Calendar.getInstance();
                                cal.set(Calendar.YEAR, y);
                                cal.set(Calendar.MONTH, m);
                                cal.set(Calendar.DAY_OF_MONTH, d);
                                // The time of day is cleared so the chosen date maps to its
                                // midnight.
                                cal.set(Calendar.HOUR_OF_DAY, 0);
                                cal.set(Calendar.MINUTE, 0);
                                cal.set(Calendar.SECOND, 0);
                                cal.set(Calendar.MILLISECOND, 0);

                                int newSelectedTime = (int) (cal.getTimeInMillis() / 1000L);
                                int todayTime = (int) (Calendar.getInstance().getTimeInMillis() / 1000L);
                                // Integer division rounds toward zero. Picking the date seven days
                                // back at noon gives 7.5 days, which counts as 7. A future date
                                // gives a negative count and always passes the check below.
                                int daysAgo = (todayTime - newSelectedTime) / 24 / 60 / 60;

                                // Dates seven or more days back are refused with a notice unless
                                // CommandHelper.refreshState returns true.
                                if (!CommandHelper.refreshState() && daysAgo >= 7) {
                                    CommandHelper.notifyUser(appContext, R.string.pro_week_limit);
                                } else {
                                    // Calendar mode is switched on first. Then the pager moves to
                                    // page 1, and StepsPeriodFragment redraws for the chosen time.
                                    StepsFragment.useCalendarPeriods = true;

                                    StepsFragment.viewPager.setCurrentItem(1, true);

                                    StepsPeriodFragment.updateView(newSelectedTime);
                                }
                            }
                        },
                        year, month, day
                );

                // Touching outside the dialog or pressing back does not dismiss it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }
        });

        timeModeButton = rootView.findViewById(R.id.time_mode);
        timeModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggling the mode redraws every page, not just this one.
                StepsFragment.useCalendarPeriods = !StepsFragment.useCalendarPeriods;
                StepsFragment.refreshAllPages();
            }
        });

        // Draws once, now that every static view this method sets is in place.
        updateChart();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing chart makes updateChart do nothing until the view is created again. The other
        // static views keep their references.
        chart = null;
    }
}
