/*
 * Shows heart rate over a year, one bar per month, plus a pie chart. onCreateView stores its views
 * in static fields, sets up both charts with HeartrateFragment's helpers and draws the page with
 * refreshChart(0). refreshChart has HeartrateFragment.buildMonthStats fill timestamps and
 * heartRateItems for 12 columns, sets the title and column label, posts min, average and max to
 * the main thread, then redraws both charts. HeartrateFragment.fixedPeriod, shared with the other
 * period pages, picks between a calendar year and the last 12 months. The date picker switches to
 * fixed mode at the chosen day, and the mode button flips the flag and refreshes the tabs.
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
 * Yearly heart rate page, one column per month. Views sit in static fields so the static
 * refreshChart can reach them; they refer to the most recently created view.
 */
public class HeartRatePeriodFragment2 extends Fragment {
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
     * One entry in milliseconds per column, filled by buildMonthStats; the x-axis formatter reads
     * it by column index.
     */
    public static ArrayList<Long> timestamps = new ArrayList<>();
    public static ArrayList<BarEntry> heartRateItems = new ArrayList<>();

    /**
     * Epoch seconds of the shown period's reference time. It stays 0 until the first refresh.
     */
    public static int selectedTime = 0;

    /**
     * calendarTime is in epoch seconds, and 0 means now. Returns early before settings or the
     * chart exist, and after onDestroyView clears the chart.
     */
    public static void refreshChart(int calendarTime) {
        if (MainService.settings == null || heartRateChart == null) return;

        // 0 means now, so the current time in epoch seconds is used instead.
        if (calendarTime == 0) calendarTime = (int) (Calendar.getInstance().getTimeInMillis() / 1000L);
        // Kept so the date picker opens at the period being shown.
        selectedTime = calendarTime;
        // Both lists are cleared first because buildMonthStats adds to them; without this, columns
        // would pile up over refreshes.
        timestamps.clear();
        heartRateItems.clear();

        // 12 month columns: the calendar year in fixed mode, otherwise the last 12 months.
        final HeartrateFragment.HeartrateStats stats = HeartrateFragment.buildMonthStats(timestamps, heartRateItems, calendarTime, 12);
        columnTimeText.setText(appContext.getString(R.string.column_time) + " = " + appContext.getString(R.string.column_time_1_month));

        String title;
        // In fixed mode the title is the four-digit year of the reference time; otherwise it is
        // the fixed "last 12 months" text.
        if (HeartrateFragment.fixedPeriod) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(calendarTime * 1000L);
            title = new SimpleDateFormat("yyyy").format(cal.getTime());
        } else {
            title = appContext.getString(R.string.last_12m);
        }
        titleDateText.setText(title);

        // The stats texts are set inside a post to the main looper. Each view is checked for null
        // when the post runs.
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

        // Both charts are redrawn from the new heartRateItems by the helper the other period pages
        // share, with the value-label flag taken from showValues.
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
        // Asks for 12 labels, one per month column.
        xAxis.setLabelCount(12);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            // "MMM" gives the short month name in the default locale; each formatter has its own
            // SimpleDateFormat.
            SimpleDateFormat format = new SimpleDateFormat("MMM");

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
                        // The spinner stops at once; the sync is handed to the device manager, if
                        // there is one.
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
                // If refreshState returns false, the user sees the pro_year_limit message and the
                // picker does not open.
                if (!CommandHelper.refreshState()) {
                    CommandHelper.notifyUser(appContext, R.string.pro_year_limit);
                    return;
                }

                Calendar calendar = Calendar.getInstance();
                // selectedTime was set by the refreshChart(0) call in onCreateView, so the picker
                // starts at the date shown.
                calendar.setTimeInMillis(selectedTime * 1000L);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datepickerdialog = new DatePickerDialog(getActivity(),
                        MainActivity.lightTheme ? R.style.AppThemeLightCalendarTheme : R.style.AppThemeDarkCalendarTheme,
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker datepicker, int year, int month, int day) {
                                // The chosen day at local midnight; fixedPeriod shows its calendar year.
                                Calendar c = Calendar.getInstance();
                                // DatePicker's month counts from 0, as Calendar.MONTH does, so it
                                // is passed on unchanged.
                                c.set(Calendar.YEAR, year);
                                c.set(Calendar.MONTH, month);
                                c.set(Calendar.DATE, day);
                                c.set(Calendar.HOUR_OF_DAY, 0);
                                c.set(Calendar.MINUTE, 0);
                                c.set(Calendar.SECOND, 0);
                                c.set(Calendar.MILLISECOND, 0);
                                // Fixed mode is set before the refresh, so the title and columns
                                // follow the chosen day's calendar year.
                                HeartrateFragment.fixedPeriod = true;
                                refreshChart((int) (c.getTimeInMillis() / 1000L));
                            }
                        }, year, month, day);

                // The dialog cannot be closed by a touch outside it or by the back key.
                datepickerdialog.setCanceledOnTouchOutside(false);
                datepickerdialog.setCancelable(false);
                datepickerdialog.show();
            }
        });
        timeModeButton = view.findViewById(R.id.time_mode);
        timeModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared flag is flipped and HeartrateFragment is asked to refresh the period
                // tabs.
                HeartrateFragment.fixedPeriod = !HeartrateFragment.fixedPeriod;
                HeartrateFragment.refreshPeriodTabs();
            }
        });

        manageHeartRateButton = view.findViewById(R.id.manage_heartrate);
        // This page has no manage button, so it is hidden.
        manageHeartRateButton.setVisibility(View.GONE);

        refreshChart(0);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the chart is cleared; refreshChart checks this field, so later calls return without
        // touching the other static views.
        heartRateChart = null;
    }
}
