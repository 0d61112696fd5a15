/*
 * Shows one day of step data as a bar chart with step, distance and calorie totals, plus controls
 * to pick a date, switch calendar-period mode and swipe to sync. Views, chart data and the
 * selected time are static, so the static updateView redraws whichever view was inflated last.
 * updateView fills timestamps and dataItems through StepsFragment helpers, sets the labels and
 * passes the entries to the chart, whose x-axis formatter reads timestamps back by bar position.
 * onCreateView binds everything and draws the current day; onDestroyView clears chart, which makes
 * updateView do nothing until the next onCreateView.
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

public class StepsPeriodFragment extends  Fragment{

    /**
     * Static, so it outlives the view; onDestroyView sets it to null, and updateView checks it
     * before drawing.
     */
    public static BarChart chart;
    public static TextView stepsText;
    public static TextView distanceText;
    public static TextView distanceUnitText;
    public static TextView caloriesText;
    public static TextView caloriesLabelText;
    public static TextView titleDateText;
    public static TextView columnTimeText;

    public static ImageView chooseDateButton;
    public static ImageView timeModeButton;
    public static CustomSwipeToRefresh swipeRefresh;

    /**
     * Application context rather than the activity, kept for string lookups from static code.
     */
    public static Context appContext;

    /**
     * Refilled by updateView through the StepsFragment helpers after both lists are cleared; the
     * x-axis formatter reads each value as milliseconds for its hour label.
     */
    public static ArrayList<Long> timestamps = new ArrayList<>();
    public static ArrayList<BarEntry> dataItems = new ArrayList<>();

    /**
     * Last displayed time in seconds; the date picker opens on it.
     */
    public static int selectedTime = 0;

    /**
     * Set as the chart's tag and copied to AlertUtil.sequenceStep by clearCache.
     */
    public static int visibleCount = 14;

    /**
     * Empties the shared chart data; AlertUtil.sequenceStep is reset only when a device manager
     * with an alertUtil exists.
     */
    public static void clearCache() {
        if (timestamps != null && dataItems != null) {
            timestamps.clear();
            dataItems.clear();
        }
        if (MainService.deviceManager == null || MainService.deviceManager.alertUtil == null) {
            return;
        }
        AlertUtil.sequenceStep = visibleCount;
    }

    public static void updateView(int data) {

        // Does nothing until onCreateView has set chart and appContext and settings is available;
        // data is a time in seconds, and 0 means now.
        if (MainService.settings != null && chart != null && appContext != null) {
            if (data == 0) {
                data = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
            }
            selectedTime = data;
            timestamps.clear();
            dataItems.clear();

            int totalSteps = 0;
            String columnTimeHelp = "";

            // Percent mode uses 10-minute columns across 24*60 minutes, otherwise 24 one-hour
            // columns; the helper's return value becomes the step total shown in the text views.
            if (StepsFragment.showValuesAsPercent) {
                totalSteps = StepsFragment.fillMinuteBuckets(timestamps, dataItems, data, 24 * 60, 10, StepsFragment.PERIOD_DAY);
                columnTimeHelp = appContext.getString(R.string.column_time_10_minutes);

            } else {
                totalSteps = StepsFragment.fillHourBuckets(timestamps, dataItems, data, 24, 1, StepsFragment.PERIOD_DAY);
                columnTimeHelp = appContext.getString(R.string.column_time_1_hour);
            }

            columnTimeText.setText(appContext.getString(R.string.column_time) + " = " + columnTimeHelp);

            String dateStr = "";
            if (StepsFragment.useCalendarPeriods) {
                Calendar now = Calendar.getInstance();
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis((long) data * 1000L);

                String dateString = "";
                boolean today = false;

                // A time on the same calendar day and year as now gets the today marker; a time
                // from this morning shows its date plus the marker, while one from yesterday shows
                // the date alone.
                if (cal.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) && cal.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                    today = true;
                }
                if (today) {
                    dateString = " " + appContext.getString(R.string.today_brackets);
                }

                dateStr = AppUtils.formatDate(data) + dateString;
            } else {
                // Outside calendar mode the title is a fixed label, and data does not appear in
                // it.
                dateStr = appContext.getString(R.string.last_24h);
            }
            titleDateText.setText(dateStr);

            StepsFragment.updateStepViews(totalSteps, stepsText, distanceText, distanceUnitText, caloriesText, caloriesLabelText);
            StepsFragment.populateChart(chart, dataItems, true, !StepsFragment.showValuesAsPercent);
        }

    }

    /**
     * Inflates the layout, stores every view in the static fields, sets up the chart and the three
     * controls, and then draws the current day with updateView(0).
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.steps_period_fragment, container, false);

        // Must be set before updateView runs, since its guard requires it.
        appContext = getActivity().getApplicationContext();
        stepsText = rootView.findViewById(R.id.steps);
        distanceText = rootView.findViewById(R.id.distance);
        distanceUnitText = rootView.findViewById(R.id.distance_unit);
        caloriesText = rootView.findViewById(R.id.calories);
        caloriesLabelText = rootView.findViewById(R.id.calories_label);
        titleDateText = rootView.findViewById(R.id.title_date);
        columnTimeText = rootView.findViewById(R.id.column_time);

        chart = rootView.findViewById(R.id.chart1);
        chart.setTag(visibleCount);
        StepsFragment.styleBarChart(chart);

        // Labels bar position value with the hour (HH) of timestamps[value]; positions outside the
        // list get an empty label, and the float is truncated to an index.
        chart.getXAxis().setValueFormatter(new IAxisValueFormatter() {

            public SimpleDateFormat dateFormat = new SimpleDateFormat("HH");

            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                String str = "";

                if (value >= 0 && value < timestamps.size()) {
                    Date date = new Date(timestamps.get((int) value));
                    str = dateFormat.format(date);
                }

                return str;
            }
        });

        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Stops the spinner at once; the sync then runs only when MainService has
                        // a device manager.
                        swipeRefresh.setRefreshing(false);
                        if (MainService.deviceManager != null) {
                            MainService.deviceManager.syncManually(true);
                        }
                    }
                }
        );

        chooseDateButton = rootView.findViewById(R.id.choose_date);
        chooseDateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // Opens the picker on the date currently shown; selectedTime is in seconds.
                calendar.setTimeInMillis(selectedTime * 1000L);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                int theme = R.style.AppThemeLightCalendarTheme;

                if (!MainActivity.lightTheme) {
                    theme = R.style.AppThemeDarkCalendarTheme;
                }

                // DatePicker months are 0-based like Calendar.MONTH, so they are passed through
                // unchanged.
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), theme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {

                        Calendar calendar = Calendar.getInstance();

                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, day);
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);

                        // Local midnight of the picked date, in seconds.
                        int setTimestamp = (int) (calendar.getTimeInMillis() / 1000);

                        // When refreshState returns false, a date a week or more in the past is
                        // refused with a message and the view is left unchanged; a date 8 days
                        // back gives days = 8 and returns, while yesterday gives 1.
                        boolean showWeeks = CommandHelper.refreshState();

                        if (!showWeeks) {
                            int buttonClickTimestamp = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
                            // Whole days since that midnight, truncated, so today's date gives 0.
                            int days = (buttonClickTimestamp - setTimestamp) / 24 / 60 / 60;

                            if (days >= 7) {
                                CommandHelper.notifyUser(appContext, R.string.pro_week_limit);
                                return;
                            }
                        }

                        // Picking a date switches to calendar mode before redrawing.
                        StepsFragment.useCalendarPeriods = true;
                        updateView(setTimestamp);
                    }
                }, year, month, day);

                // Neither a touch outside the dialog nor the back key closes it.
                datePickerDialog.setCanceledOnTouchOutside(false);
                datePickerDialog.setCancelable(false);
                datePickerDialog.show();
            }

        });


        timeModeButton = rootView.findViewById(R.id.time_mode);
        timeModeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Flips the shared mode flag and has StepsFragment redraw its pages.
                StepsFragment.useCalendarPeriods = !StepsFragment.useCalendarPeriods;
                StepsFragment.refreshAllPages();
            }

        });

        updateView(0);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Later updateView calls skip drawing until the view is created again; the other static
        // views keep their old references.
        chart = null;
    }

}
