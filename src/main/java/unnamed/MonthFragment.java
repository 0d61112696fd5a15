/*
 * Draws the heart rate chart for a 30-day or calendar-month window, one bar per day. onCreateView
 * binds the layout's views into static fields, sets up the charts, the date picker and the mode
 * button, then calls refreshMonth(0) to draw the current period. refreshMonth clears the shared
 * timestamps and heartRateItems lists and has HeartrateFragment.buildDayStats refill them. It then
 * writes the title and min/avg/max labels and hands the bars to HeartrateFragment.updateCharts.
 * The x-axis formatter reads timestamps later, while the chart renders. onDestroyView nulls
 * heartRateChart, which makes later refreshMonth calls return at once.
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

/**
 * Monthly heart rate page, one column per day. Views sit in static fields so the static
 * refreshMonth can reach them; they refer to the most recently created view.
 */
public class MonthFragment extends Fragment {
    /**
     * Application context, set in onCreateView; refreshMonth and the click handlers use it for
     * strings and notices.
     */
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
     * One start time per column, in the same order as heartRateItems. The axis formatter reads it
     * by column index, so it must hold exactly the columns drawn last.
     */
    public static ArrayList<Long> timestamps = new ArrayList<>();
    public static ArrayList<BarEntry> heartRateItems = new ArrayList<>();

    /**
     * Epoch seconds of the shown period's reference time. It stays 0 until the first refresh.
     */
    public static int currentDate = 0;

    /**
     * calendarTime is in epoch seconds, and 0 means now. Returns early before settings or the
     * chart exist, and after onDestroyView clears the chart.
     */
    public static void refreshMonth(int calendarTime) {
        if (MainService.settings == null || heartRateChart == null) return;

        // Converts "now" to epoch seconds so that the rest of the method and currentDate always
        // work in seconds.
        if (calendarTime == 0) calendarTime = (int) (Calendar.getInstance().getTimeInMillis() / 1000L);
        currentDate = calendarTime;
        // Both lists are shared with the chart and formatter, so they are emptied before
        // buildDayStats refills them; otherwise each refresh would append a second set of columns.
        timestamps.clear();
        heartRateItems.clear();

        Calendar cal = Calendar.getInstance();
        // The long literal makes the product a long; as an int, seconds times 1000 would overflow.
        cal.setTimeInMillis(calendarTime * 1000L);

        // 30 rolling days, or the real length of the calendar month in fixed mode.
        int days = HeartrateFragment.fixedPeriod ? cal.getActualMaximum(Calendar.DAY_OF_MONTH) : 30;
        // Fills timestamps and heartRateItems with days columns for the window at calendarTime and
        // returns the min, average and max shown below. A date in a 31-day month in fixed mode
        // gives 31 columns.
        final HeartrateFragment.HeartrateStats stats = HeartrateFragment.buildDayStats(timestamps, heartRateItems, calendarTime, days, HeartrateFragment.periodMonth);
        columnTimeText.setText(appContext.getString(R.string.column_time) + " = " + appContext.getString(R.string.column_time_1_day));

        String title;
        if (HeartrateFragment.fixedPeriod) {
            // Fixed mode titles the whole calendar month holding calendarTime. The day is set to 1
            // first, so getActualMaximum reads that same month's length before the last day is
            // set. Only the date part is printed.
            SimpleDateFormat mDateFormat = new SimpleDateFormat("dd.MM.yy");
            cal.set(Calendar.DAY_OF_MONTH, 1);
            Date startDate = cal.getTime();
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
            Date endDate = cal.getTime();
            title = mDateFormat.format(startDate) + " — " + mDateFormat.format(endDate);
        } else {
            title = appContext.getString(R.string.last_30d);
        }
        titleDateText.setText(title);

        // The three labels are written through a main-looper Handler, so they are set on the UI
        // thread even when refreshMonth is called from another thread.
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

        // Passes the list just built and the inverse of showValues as the last flag.
        // heartRatePieChart gets the same items.
        HeartrateFragment.updateCharts(heartRateChart, heartRatePieChart, heartRateItems, true, !HeartrateFragment.showValues);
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
        // Asks for about ten x labels, so the 28 to 31 day columns are not each labelled.
        xAxis.setLabelCount(10);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            SimpleDateFormat format = new SimpleDateFormat("dd");

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // value is a column index into timestamps (milliseconds); out of range gives "".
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
                        // The spinner is stopped at once; the chart is not redrawn here, only a
                        // device sync is requested when deviceManager exists.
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
                // When CommandHelper.refreshState() is false, a notice is shown instead of the
                // picker.
                if (!CommandHelper.refreshState()) {
                    CommandHelper.notifyUser(appContext, R.string.pro_month_limit);
                    return;
                }

                Calendar calendar = Calendar.getInstance();
                // The picker opens on the period currently shown; currentDate is in seconds.
                calendar.setTimeInMillis(currentDate * 1000L);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datepickerdialog = new DatePickerDialog(getActivity(),
                        MainActivity.lightTheme ? R.style.AppThemeLightCalendarTheme : R.style.AppThemeDarkCalendarTheme,
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker datepicker, int year, int month, int day) {
                                // The chosen day at local midnight; fixedPeriod shows its calendar month.
                                Calendar c = Calendar.getInstance();
                                c.set(Calendar.YEAR, year);
                                c.set(Calendar.MONTH, month);
                                c.set(Calendar.DATE, day);
                                c.set(Calendar.HOUR_OF_DAY, 0);
                                c.set(Calendar.MINUTE, 0);
                                c.set(Calendar.SECOND, 0);
                                c.set(Calendar.MILLISECOND, 0);
                                // Set before refreshMonth, so the refresh uses the chosen month's
                                // length and the date-range title rather than the 30-day window.
                                HeartrateFragment.fixedPeriod = true;
                                refreshMonth((int) (c.getTimeInMillis() / 1000L));
                            }
                        }, year, month, day);

                // The dialog can only be closed with its own buttons, not by touching outside or
                // pressing back.
                datepickerdialog.setCanceledOnTouchOutside(false);
                datepickerdialog.setCancelable(false);
                datepickerdialog.show();
            }
        });
        timeModeButton = view.findViewById(R.id.time_mode);
        timeModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between the 30-day and calendar-month windows and leaves the redraw to
                // HeartrateFragment.refreshPeriodTabs.
                HeartrateFragment.fixedPeriod = !HeartrateFragment.fixedPeriod;
                HeartrateFragment.refreshPeriodTabs();
            }
        });

        manageHeartRateButton = view.findViewById(R.id.manage_heartrate);
        // This page does not offer the manage button.
        manageHeartRateButton.setVisibility(View.GONE);

        // First draw uses the current time; currentDate is still 0 before this.
        refreshMonth(0);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the chart is cleared; refreshMonth checks it and skips all of its work while no
        // view exists.
        heartRateChart = null;
    }
}
