/*
 * Shows heart-rate data for an hour as a bar chart, a pie chart and min, average and max figures,
 * and lets the user pick another hour, switch period mode, refresh or open a management screen.
 * onCreateView binds every view into public static fields and then draws the current hour.
 * updateChart is static, so other code can redraw without a fragment reference, and it does
 * nothing until MainService.settings and heartRateChart are both set. Mode comes from
 * HeartrateFragment's static showValues and fixedPeriod flags.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class HeartRateChartFragment extends Fragment
{
    public static Context appContext;
    public static CustomSwipeToRefresh swipeRefreshLayout;
    public static ImageView chooseDateButton;
    public static PieChart heartRatePieChart;
    public static ImageView timeModeButton;
    public static ImageView manageHeartrateButton;
    public static TextView minHeartRateView;
    public static TextView avgHeartRateView;
    public static TextView maxHeartRateView;
    public static TextView titleDateView;
    public static BarChart heartRateChart;
    public static TextView columnTimeView;
    /**
     * Shared with the x-axis formatter, which indexes it by bar position and formats each entry as
     * epoch milliseconds; updateChart clears it and hands it to buildMinuteStats on every redraw.
     */
    public static ArrayList<Long> timestamps = new ArrayList<>();
    public static ArrayList<BarEntry> heartRateEntries = new ArrayList<>();
    /**
     * Epoch seconds of the hour last drawn; 0 until the first updateChart. Seeds the date picker
     * and is sent as the "time" extra.
     */
    public static int currentTimestamp = 0;

    /**
     * timestamp is in epoch seconds; 0 means now.
     */
    public static void updateChart(int timestamp) {
        if (MainService.settings != null && heartRateChart != null) {
            if (timestamp == 0) {
                timestamp = (int) (Calendar.getInstance().getTimeInMillis() / 1000L);
            }

            currentTimestamp = timestamp;
            // Cleared before the rebuild so bars and axis labels from the previous hour do not mix
            // with the new ones.
            timestamps.clear();
            heartRateEntries.clear();
            final HeartrateFragment.HeartrateStats stats;
            // showValues picks the column width: 1 with the one-minute label, 2 with the
            // two-minute label; the 60 is the same in both cases.
            if(HeartrateFragment.showValues) {
                stats = HeartrateFragment.buildMinuteStats(timestamps, heartRateEntries, timestamp, 60, 1, HeartrateFragment.currentPeriod, HeartrateFragment.fixedPeriod);
                columnTimeView.setText(appContext.getString(R.string.column_time) + " = " + appContext.getString(R.string.column_time_1_minute));
            }
            else {
                stats = HeartrateFragment.buildMinuteStats(timestamps, heartRateEntries, timestamp, 60, 2, HeartrateFragment.currentPeriod, HeartrateFragment.fixedPeriod);
                columnTimeView.setText(appContext.getString(R.string.column_time) + " = " + appContext.getString(R.string.column_time_2_minutes));
            }
            String dateLabel;
            if(HeartrateFragment.fixedPeriod) {
                // From 14:37 the range is 14:00 to 15:00, with the end shown as HH:mm only; from
                // 23:20 the end 00:00 falls on another day, so both ends get the full date.
                // Seconds are not zeroed, but neither format shows them.
                final SimpleDateFormat fmt = new SimpleDateFormat("dd.MM.yy HH:mm");
                final SimpleDateFormat andMinutes = new SimpleDateFormat("HH:mm");
                final Calendar c1 = Calendar.getInstance();
                // 1000L makes the product a long; as an int, a seconds value near 1.7e9 times 1000
                // would overflow.
                c1.setTimeInMillis(timestamp * 1000L);
                c1.set(Calendar.MINUTE, 0);
                dateLabel = fmt.format(c1.getTime());
                final Calendar c2 = Calendar.getInstance();
                c2.setTimeInMillis(c1.getTimeInMillis());
                c2.add(Calendar.HOUR_OF_DAY, 1);
                final Date d2 = c2.getTime();
                // Comparing only the day of month is enough, because the end is exactly one hour
                // after the start.
                dateLabel += " — " + (c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH) ? andMinutes.format(d2) : fmt.format(d2));
            } else
                dateLabel = appContext.getString(R.string.last_hour);
            titleDateView.setText(dateLabel);
            // The three figures are set on the main thread by a posted Runnable, so they change
            // after updateChart returns; stats is final so the Runnable can capture it.
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (minHeartRateView != null)
                        minHeartRateView.setText(String.valueOf(stats.min));
                    if (avgHeartRateView != null)
                        avgHeartRateView.setText(String.valueOf(stats.average));
                    if (maxHeartRateView != null)
                        maxHeartRateView.setText(String.valueOf(stats.max));
                }
            });
            // The last argument is the inverse of showValues, so two-minute mode passes true.
            HeartrateFragment.updateCharts(heartRateChart, heartRatePieChart, heartRateEntries, true, !HeartrateFragment.showValues);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.heartrate_period_fragment, container, false);
        // The application context, not the Activity, goes into the static field.
        appContext = this.getActivity().getApplicationContext();
        minHeartRateView = rootView.findViewById(R.id.min_heartrate);
        avgHeartRateView = rootView.findViewById(R.id.avg_heartrate);
        maxHeartRateView = rootView.findViewById(R.id.max_heartrate);
        titleDateView = rootView.findViewById(R.id.title_date);
        columnTimeView = rootView.findViewById(R.id.column_time);
        heartRateChart = rootView.findViewById(R.id.chart1);
        heartRateChart.setTag(Integer.valueOf(14));
        HeartrateFragment.setupBarChart(heartRateChart);
        AxisBase x = heartRateChart.getXAxis();
        x.setLabelCount(8);
        x.setValueFormatter(new IAxisValueFormatter()
        {
            public SimpleDateFormat format = new SimpleDateFormat("HH:mm");

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // value is a bar index: 3.7 truncates to index 3 and shows timestamps[3] as HH:mm;
                // a negative value or one past the end gives an empty label.
                return value >= 0.0f && value < (float)timestamps.size() ? this.format.format(new Date(((Long)timestamps.get((int) value)).longValue())) : "";
            }
        });
        heartRatePieChart = rootView.findViewById(R.id.chart2);
        HeartrateFragment.setupPieChart(heartRatePieChart);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stops at once; this only starts a manual sync, and the chart is not
                // redrawn here.
                swipeRefreshLayout.setRefreshing(false);
                if (MainService.deviceManager != null) {
                    MainService.deviceManager.syncManually(true);
                }
            }
        });
        chooseDateButton = rootView.findViewById(R.id.choose_date);
        chooseDateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(currentTimestamp * 1000L);
                TimePickerDialogFragment.Builder builder = new TimePickerDialogFragment.Builder();
                builder.setType(DatePickerType.YEAR_MONTH_DAY_HOUR);
                builder.setListener(new OnDateTimeSetListener()
                {
                    @Override
                    public void onDateTimeSet(TimePickerDialogFragment fragment, long timeInMillis) {
                        int timestamp = (int)(timeInMillis / 1000L);
                        // This local shadows the static currentTimestamp and holds the current
                        // time, not the hour on screen.
                        int currentTimestamp = (int)(Calendar.getInstance().getTimeInMillis() / 1000L);
                        // Whole days back from now, truncated, so 7.9 days gives 7; a future pick
                        // gives a negative count and always passes.
                        int days = (int) ((currentTimestamp - timestamp) / 24 / 60 / 60);
                        // When refreshState() is false, a pick 7 or more days back only shows
                        // pro_week_limit; otherwise the view switches to a fixed period and
                        // redraws at the picked time.
                        if (!CommandHelper.refreshState() && days >= 7) {
                            CommandHelper.notifyUser(appContext, R.string.pro_week_limit);
                        } else {
                            HeartrateFragment.fixedPeriod = true;
                            updateChart(timestamp);
                        }

                    }
                });
                builder.setTitle(getString(R.string.close));
                builder.setSubtitle("OK");
                builder.setTimestamp(cal.getTimeInMillis());
                builder.setTheme(16);
                PickerDialog mDialogFragment = builder.build();
                FragmentManager fragmentManager = getFragmentManager();
                // The fragment manager is null while the fragment is not attached, and the dialog
                // is then not shown.
                if (fragmentManager != null) {
                    mDialogFragment.show(fragmentManager, "day_month_yeay_hour");
                }

            }
        });
        timeModeButton = rootView.findViewById(R.id.time_mode);
        timeModeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // Only flips the flag and refreshes HeartrateFragment's tabs; no redraw starts
                // here.
                HeartrateFragment.fixedPeriod = !HeartrateFragment.fixedPeriod;
                HeartrateFragment.refreshPeriodTabs();
            }
        });
        manageHeartrateButton = rootView.findViewById(R.id.manage_heartrate);
        manageHeartrateButton.setVisibility(View.VISIBLE);
        manageHeartrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Intent intent = new Intent(MainActivity.context, ManageHeartrateActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("time", currentTimestamp);
                intent.putExtra("type", "hour");
                MainActivity.context.startActivity(intent);
            }
        });
        // Runs after heartRateChart is bound, because updateChart returns early while the chart is
        // null.
        updateChart(0);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Later updateChart calls now return early; the other static view fields still point at
        // the old views.
        heartRateChart = null;
    }
}
