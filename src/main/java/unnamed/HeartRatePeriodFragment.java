/*
 * Shows one day of heart-rate data as a bar chart and a pie chart, with min, average and max
 * labels. onCreateView inflates the layout, stores the views, charts and application context in
 * static fields, wires the refresh, date, time-mode and manage buttons, then calls refreshDay(0).
 * refreshDay is static and public, so it can run without this instance; it refills the shared
 * timestamps and entries lists through HeartrateFragment, sets the titles and posts the stat
 * labels to the main thread. It does nothing while chart1 or appContext is null, and the x-axis
 * formatter reads the same timestamps list that refreshDay fills.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import evmero.amazfitmaster.heartrate.ManageHeartrateActivity;
import evmero.amazfitmaster.view.CustomSwipeToRefresh;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HeartRatePeriodFragment extends Fragment {

    /**
     * Static so that refreshDay can reach it; onDestroyView sets it back to null, which makes
     * refreshDay return early until the view is created again.
     */
    public static BarChart chart1;
    public static PieChart chart2;

    /**
     * Filled by the HeartrateFragment stats builders along with entries; the x-axis formatter
     * treats the value at each index as epoch milliseconds for the column at that position.
     */
    public static ArrayList<Long> timestamps = new ArrayList<>();
    public static ArrayList<BarEntry> entries = new ArrayList<>();

    public static TextView minHeartrateView;
    public static TextView avgHeartrateView;
    public static TextView maxHeartrateView;

    /**
     * The shown day in epoch seconds, not milliseconds; it stays 0 until the first refreshDay,
     * which replaces a 0 argument with the current time.
     */
    public static int selectedTime = 0;

    public static TextView titleDate;
    public static TextView columnTime;

    public static CustomSwipeToRefresh swipeRefreshLayout;

    public static ImageView timeMode;
    public static ImageView manageHeartrate;
    public static ImageView chooseDate;

    /**
     * The application context rather than the activity, kept statically so the static refreshDay
     * and the listeners can load strings and notify the user.
     */
    public static Context appContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.heartrate_period_fragment, container, false);
        // Must be set before the refreshDay(0) call at the end of this method, since refreshDay
        // returns early while appContext is null.
        appContext = getActivity().getApplicationContext();
        minHeartrateView = view.findViewById(R.id.min_heartrate);
        avgHeartrateView = view.findViewById(R.id.avg_heartrate);
        maxHeartrateView = view.findViewById(R.id.max_heartrate);

        titleDate = view.findViewById(R.id.title_date);
        columnTime = view.findViewById(R.id.column_time);

        chart1 = view.findViewById(R.id.chart1);

        chart1.setTag(14);
        HeartrateFragment.setupBarChart(chart1);

        AxisBase xAxis = chart1.getXAxis();
        xAxis.setLabelCount(12);

        // Axis labels show the hour of the column's timestamp
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            // The pattern HH gives a two-digit 24-hour hour, e.g. 09 or 17.
            public SimpleDateFormat hourFormat = new SimpleDateFormat("HH");

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The chart passes float positions, and only positions inside the list get a
                // label: with 24 timestamps, 23.0 formats the hour of the last one and 24.0 or
                // -1.0 give an empty string.
                if (value >= 0.0F && value < timestamps.size()) {
                    return hourFormat.format(new Date(timestamps.get((int) value)));
                }
                return "";
            }
        });

        chart2 = view.findViewById(R.id.chart2);
        HeartrateFragment.setupPieChart(chart2);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once instead of waiting for the sync; when
                // deviceManager is null the pull only hides the spinner.
                swipeRefreshLayout.setRefreshing(false);

                if (MainService.deviceManager != null) {
                    MainService.deviceManager.syncManually(true);
                }
            }
        });

        chooseDate = view.findViewById(R.id.choose_date);
        chooseDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker on the day now shown; selectedTime is in seconds, and the 1000L
                // factor makes the product a long so it cannot overflow int.
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(selectedTime * 1000L);
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                int theme = MainActivity.lightTheme ? R.style.AppThemeLightCalendarTheme : R.style.AppThemeDarkCalendarTheme;

                DatePickerDialog datepickerdialog = new DatePickerDialog(getActivity(), theme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {

                        // Moves the picked date to local midnight so that newTime is the first
                        // second of that day.
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.YEAR, year);
                        c.set(Calendar.MONTH, month);
                        c.set(Calendar.DAY_OF_MONTH, day);
                        c.set(Calendar.HOUR_OF_DAY, 0);
                        c.set(Calendar.MINUTE, 0);
                        c.set(Calendar.SECOND, 0);
                        c.set(Calendar.MILLISECOND, 0);

                        int newTime = (int) (c.getTimeInMillis() / 1000);
                        // Unless refreshState returns true, only days less than 7 whole days back
                        // are allowed. At 10:00, midnight six days ago gives diff = 6*86400 +
                        // 36000 and days = 6, so it loads; seven days ago gives days = 7, so the
                        // user is notified and nothing changes. Future dates give a negative diff
                        // and pass.
                        if (!CommandHelper.refreshState()) {
                            int todayTime = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
                            int diff = todayTime - newTime;
                            int days = diff / 24 / 60 / 60;

                            if (days >= 7) {
                                CommandHelper.notifyUser(appContext, R.string.pro_week_limit);
                                return;
                            }
                        }

                        // Picking a date switches to fixed-period mode, so refreshDay titles the
                        // chart with that date instead of the last-24h text.
                        HeartrateFragment.fixedPeriod = true;
                        refreshDay(newTime);
                    }
                }, year, month, day);

                // The dialog can be closed only through its own buttons, not by touching outside
                // it or by pressing back.
                datepickerdialog.setCanceledOnTouchOutside(false);
                datepickerdialog.setCancelable(false);

                datepickerdialog.show();
            }
        });

        timeMode = view.findViewById(R.id.time_mode);
        timeMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag lives in HeartrateFragment and is shared with it; refreshDay reads it
                // both for the stats builders and for the title.
                HeartrateFragment.fixedPeriod = !HeartrateFragment.fixedPeriod;
                HeartrateFragment.refreshPeriodTabs();
            }
        });

        manageHeartrate = view.findViewById(R.id.manage_heartrate);
        manageHeartrate.setVisibility(View.VISIBLE);
        manageHeartrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same refreshState check as the week limit. When it passes, the activity
                // is started with the selected day in seconds and the type day.
                if (!CommandHelper.refreshState()) {
                    CommandHelper.notifyUser(appContext, R.string.func_limit);
                } else {
                    Intent intentHeartrate1 = new Intent(MainActivity.context, ManageHeartrateActivity.class);
                    intentHeartrate1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentHeartrate1.putExtra("time", selectedTime);
                    intentHeartrate1.putExtra("type", "day");
                    MainActivity.context.startActivity(intentHeartrate1);
                }
            }
        });

        // Loads the current day once all the views and appContext are assigned.
        refreshDay(0);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only chart1 is cleared here; because refreshDay checks it, calls made after the view is
        // destroyed return early.
        chart1 = null;
    }

    /**
     * Reloads both charts and the labels for targetTime in epoch seconds, or for the current time
     * when targetTime is 0; it can be called from other classes.
     */
    public static void refreshDay(int targetTime) {
        // Returns without change while settings, the chart or the context is missing, e.g. before
        // onCreateView or after onDestroyView.
        if (MainService.settings == null || chart1 == null || appContext == null) {
            return;
        }

        if (targetTime == 0) {
            Calendar calendar = Calendar.getInstance();
            selectedTime = (int) (calendar.getTimeInMillis() / 1000);
        } else {
            selectedTime = targetTime;
        }

        // Both lists are emptied before the builders refill them, so the axis labels always belong
        // to the current entries.
        timestamps.clear();
        entries.clear();

        HeartrateFragment.HeartrateStats heartrateStats;

        // When showValues is set, the arguments 24*60 and 10 go with the 10-minute caption;
        // otherwise 24 and 1 go with the 1-hour caption. The stats returned feed the min, average
        // and max labels.
        if (HeartrateFragment.showValues) {
            heartrateStats = HeartrateFragment.buildMinuteStats(timestamps, entries, selectedTime, 24 * 60, 10, HeartrateFragment.periodHour, HeartrateFragment.fixedPeriod);
            columnTime.setText(appContext.getString(R.string.column_time) + " = " + appContext.getString(R.string.column_time_10_minutes));
        } else {
            heartrateStats = HeartrateFragment.buildHourStats(timestamps, entries, selectedTime, 24, 1, HeartrateFragment.periodHour, HeartrateFragment.fixedPeriod);
            columnTime.setText(appContext.getString(R.string.column_time) + " = " + appContext.getString(R.string.column_time_1_hour));
        }

        String titleDateText = "";

        // In fixed mode the title is the formatted selected date, plus a today marker when it is
        // today; otherwise it is the last-24h string.
        if (HeartrateFragment.fixedPeriod) {
            Calendar today = Calendar.getInstance();
            Calendar selectedDay = Calendar.getInstance();
            selectedDay.setTimeInMillis(selectedTime * 1000L);

            // The year is compared as well because day of year alone repeats every year, e.g. day
            // 40 of last year is not today.
            boolean todaySelected = selectedDay.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR) &&
                    selectedDay.get(Calendar.YEAR) == today.get(Calendar.YEAR);

            titleDateText = AppUtils.formatDate(selectedTime) + (todaySelected ? (" " + appContext.getString(R.string.today_brackets)) : "");
        } else {
            titleDateText = appContext.getString(R.string.last_24h);
        }

        titleDate.setText(titleDateText);

        // A final copy so the anonymous Runnable can capture the stats.
        final HeartrateFragment.HeartrateStats finalHeartrateStats = heartrateStats;
        // The labels are set from a Handler on the main looper, so they update even when
        // refreshDay runs on another thread; each view is checked for null when the post runs.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (minHeartrateView != null) {
                    minHeartrateView.setText(String.valueOf(finalHeartrateStats.min));
                }

                if (avgHeartrateView != null) {
                    avgHeartrateView.setText(String.valueOf(finalHeartrateStats.average));
                }

                if (maxHeartrateView != null) {
                    maxHeartrateView.setText(String.valueOf(finalHeartrateStats.max));
                }
            }
        });

        // Hands the refilled entries to HeartrateFragment; the last argument is the inverse of
        // showValues, so it is true in the hourly view.
        HeartrateFragment.updateCharts(chart1, chart2, entries, true, !HeartrateFragment.showValues);
    }
}
