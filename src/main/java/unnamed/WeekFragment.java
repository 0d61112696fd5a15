/*
 * Shows one week of heart rate. reloadData refills the shared timestamps and heartRateItems lists
 * through HeartrateFragment's builders, sets the title and column-time texts, posts min, average
 * and max to the main thread, and redraws the bar and pie charts. onCreateView binds every view
 * into static fields, sets up the charts and buttons, then loads the current week with
 * reloadData(0). The date picker pins a fixed period around the chosen day, and the mode button
 * toggles between fixed and rolling periods. onDestroyView clears the chart, so any later
 * reloadData returns at once.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.content.Context;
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

public class WeekFragment extends Fragment {
    public static Context appContext;
    public static TextView minHeartRateText;
    public static TextView avgHeartRateText;
    public static TextView maxHeartRateText;
    public static TextView titleDateText;
    public static TextView columnTimeText;
    public static ImageView chooseDateButton;
    public static ImageView timeModeButton;
    public static ImageView manageHeartRateButton;
    public static BarChart heartRateChart;
    public static PieChart heartRatePieChart;
    public static CustomSwipeToRefresh swipeRefreshLayout;
    /**
     * Bar x positions index into timestamps: the axis formatter reads entry i as a time in epoch
     * milliseconds for bar i. Both lists are static, cleared and refilled by every reloadData.
     */
    public static ArrayList<Long> timestamps = new ArrayList<>();
    public static ArrayList<BarEntry> heartRateItems = new ArrayList<>();

    /**
     * The last week anchor in epoch seconds, kept so the date picker can open on the day currently
     * shown; 0 until the first reload.
     */
    public static int currentDate = 0;

    /**
     * calendarTime is in epoch seconds, and 0 means now. Returns early before settings or the
     * chart exist, and after onDestroyView clears the chart.
     */
    public static void reloadData(int calendarTime) {
        if (MainService.settings == null || heartRateChart == null) return;

        // 0 is replaced by the current time in seconds, and that value, not 0, is stored in
        // currentDate.
        if (calendarTime == 0) calendarTime = (int) (Calendar.getInstance().getTimeInMillis() / 1000L);
        currentDate = calendarTime;
        timestamps.clear();
        heartRateItems.clear();

        final HeartrateFragment.HeartrateStats stats;

        // Each branch pairs a builder with its matching column label (two-hour columns for the
        // hourly builder, one-day columns for the seven-day builder), so the label always agrees
        // with the bars built.
        if (HeartrateFragment.showValues) {
            stats = HeartrateFragment.buildHourStats(timestamps, heartRateItems, calendarTime, 168, 2, HeartrateFragment.periodWeek, HeartrateFragment.fixedPeriod);
            columnTimeText.setText(appContext.getString(R.string.column_time) + " = " + appContext.getString(R.string.column_time_2_hours));
        } else {
            stats = HeartrateFragment.buildDayStats(timestamps, heartRateItems, calendarTime, 7, HeartrateFragment.periodWeek);
            columnTimeText.setText(appContext.getString(R.string.column_time) + " = " + appContext.getString(R.string.column_time_1_day));
        }

        String title;
        if (HeartrateFragment.fixedPeriod) {
            SimpleDateFormat mDateFormat = new SimpleDateFormat("dd.MM.yy");
            Date startDate, endDate;
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(calendarTime * 1000L);
            // The Monday of the default locale's calendar week, as the data uses, and the sixth day
            // after it. The time of day is kept.
            cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            startDate = cal.getTime();
            // Six days after the Monday gives the last day of the seven-day range, so the title
            // shows both ends inclusively.
            cal.add(Calendar.DAY_OF_YEAR, 6);
            endDate = cal.getTime();
            title = mDateFormat.format(startDate) + " — " + mDateFormat.format(endDate);
        } else {
            title = appContext.getString(R.string.last_7d);
        }
        titleDateText.setText(title);

        // setText runs on the main looper whatever thread calls reloadData; stats is final so the
        // runnable can capture it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (minHeartRateText != null)
                    minHeartRateText.setText(String.valueOf(stats.min));
                if (avgHeartRateText != null)
                    avgHeartRateText.setText(String.valueOf(stats.average));
                if (maxHeartRateText != null)
                    maxHeartRateText.setText(String.valueOf(stats.max));
            }
        });

        // The last argument is true only in the daily mode.
        HeartrateFragment.updateCharts(heartRateChart, heartRatePieChart, heartRateItems, false, !HeartrateFragment.showValues);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.heartrate_period_fragment, container, false);
        appContext = getActivity().getApplicationContext();

        minHeartRateText = view.findViewById(R.id.min_heartrate);
        avgHeartRateText = view.findViewById(R.id.avg_heartrate);
        maxHeartRateText = view.findViewById(R.id.max_heartrate);

        titleDateText = view.findViewById(R.id.title_date);
        columnTimeText = view.findViewById(R.id.column_time);

        heartRateChart = view.findViewById(R.id.chart1);
        heartRateChart.setTag(14);
        HeartrateFragment.setupBarChart(heartRateChart);

        AxisBase xAxis = heartRateChart.getXAxis();
        // Seven labels, one per column in the daily mode.
        xAxis.setLabelCount(7);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            SimpleDateFormat format = new SimpleDateFormat("EEE");

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The float x value is truncated to an index; negative or past-the-end values get
                // an empty label instead of an exception. "EEE" gives the short weekday name in
                // the default locale.
                if (value >= 0 && value < timestamps.size())
                    return format.format(new Date(timestamps.get((int) value)));
                return "";
            }
        });

        heartRatePieChart = view.findViewById(R.id.chart2);
        HeartrateFragment.setupPieChart(heartRatePieChart);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The spinner is stopped at once rather than when syncing ends; nothing is
                        // synced when deviceManager does not exist yet.
                        swipeRefreshLayout.setRefreshing(false);
                        if (MainService.deviceManager != null)
                            MainService.deviceManager.syncManually(true);
                    }
                }
        );

        chooseDateButton = view.findViewById(R.id.choose_date);
        chooseDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When refreshState returns false the user is told of the limit and the picker is
                // not shown.
                if (!CommandHelper.refreshState()) {
                    CommandHelper.notifyUser(appContext, R.string.pro_week_limit);
                    return;
                }

                Calendar calendar = Calendar.getInstance();
                // Opens on the day of currentDate, so the picker starts at the week being viewed.
                calendar.setTimeInMillis(currentDate * 1000L);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datepickerdialog;

                datepickerdialog = new DatePickerDialog(getActivity(),
                        MainActivity.lightTheme ? R.style.AppThemeLightCalendarTheme : R.style.AppThemeDarkCalendarTheme,
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker datepicker, int year, int month, int day) {
                                Calendar c = Calendar.getInstance();
                                c.set(Calendar.YEAR, year);
                                c.set(Calendar.MONTH, month);
                                c.set(Calendar.DATE, day);
                                // The chosen day at local midnight; setting fixedPeriod first
                                // makes reloadData title the calendar week that contains this day.
                                c.set(Calendar.HOUR_OF_DAY, 0);
                                c.set(Calendar.MINUTE, 0);
                                c.set(Calendar.SECOND, 0);
                                c.set(Calendar.MILLISECOND, 0);
                                HeartrateFragment.fixedPeriod = true;
                                reloadData((int) (c.getTimeInMillis() / 1000L));
                            }
                        }, year, month, day);

                // The picker can only be left by choosing or its own buttons, not by touching
                // outside it or pressing back.
                datepickerdialog.setCanceledOnTouchOutside(false);
                datepickerdialog.setCancelable(false);
                datepickerdialog.show();
            }
        });
        timeModeButton = view.findViewById(R.id.time_mode);
        timeModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag and the tabs change here; the week is reloaded only if
                // refreshPeriodTabs does so.
                HeartrateFragment.fixedPeriod = !HeartrateFragment.fixedPeriod;
                HeartrateFragment.refreshPeriodTabs();
            }
        });

        manageHeartRateButton = view.findViewById(R.id.manage_heartrate);
        manageHeartRateButton.setVisibility(View.GONE);

        // Runs last because reloadData writes appContext-based strings into columnTimeText and
        // titleDateText without null checks; calling it before they are bound would throw.
        reloadData(0);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the chart is cleared; the other static views keep pointing at the old layout, but
        // reloadData's chart check keeps them from being written.
        heartRateChart = null;
    }
}
